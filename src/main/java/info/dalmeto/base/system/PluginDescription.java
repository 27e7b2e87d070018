package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;
import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.event.ListenerBundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Describes a plug-in by its ability and its extension, with named properties. Dynamic properties
 * describe the current state of a plug-in and are not published. Listeners learn of property
 * changes: {@link #EVENT_PROPERTY_ADDED}, {@link #EVENT_PROPERTY_CHANGED} and
 * {@link #EVENT_PROPERTY_REMOVED}, with this description as source and the key as data. The
 * properties are written sorted by key, so a description gives the same bytes every time (it is
 * part of signed content).
 */
public class PluginDescription implements ISerializable {

	/**
	 * Event type: a property was set that did not exist before.
	 */
	public static final int EVENT_PROPERTY_ADDED = 1;

	/**
	 * Event type: an existing property was set again.
	 */
	public static final int EVENT_PROPERTY_CHANGED = 2;

	/**
	 * Event type: a property was removed.
	 */
	public static final int EVENT_PROPERTY_REMOVED = 4;

	private short ability;

	private short extension;

	private final TreeMap<String, Object> properties = new TreeMap<String, Object>();

	private final Set<String> dynamic = new HashSet<String>();

	private final ListenerBundle listeners = new ListenerBundle(this);

	/**
	 * Creates an empty description, needed for deserialization.
	 */
	public PluginDescription() {
		// Nothing to do
	}

	/**
	 * Creates a description without properties.
	 * 
	 * @param ability the ability of the plug-in
	 * @param extension the extension of the plug-in
	 */
	public PluginDescription(short ability, short extension) {
		this.ability = ability;
		this.extension = extension;
	}

	/**
	 * @return the ability of the plug-in
	 */
	public short getAbility() {
		return ability;
	}

	/**
	 * @return the extension of the plug-in
	 */
	public short getExtension() {
		return extension;
	}

	/**
	 * Sets a property and notifies the listeners.
	 * 
	 * @param key the name of the property
	 * @param value the value
	 * @param isDynamic whether the property describes the current state and is not published
	 */
	public void setProperty(String key, Object value, boolean isDynamic) {
		boolean existed;
		// Checking and storing happen under one lock, so of two threads setting the same new key
		// only one sees it as absent and fires ADDED.
		synchronized (this) {
			existed = properties.containsKey(key);
			properties.put(key, value);
			// The dynamic flag always follows the last call: setting a dynamic key again without
			// the flag makes it published.
			if (isDynamic) {
				dynamic.add(key);
			} else {
				dynamic.remove(key);
			}
		}
		// Listeners run outside the lock, so they may call back into this description. CHANGED is
		// fired even when the new value equals the old one.
		listeners.fireEvent(existed ? EVENT_PROPERTY_CHANGED : EVENT_PROPERTY_ADDED, key);
	}

	/**
	 * @param key the name of the property
	 * @return the value, or null if the property is not set
	 */
	public synchronized Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * @param key the name of the property
	 * @return whether the property is set
	 */
	public synchronized boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	/**
	 * Removes a property and notifies the listeners, if it was set.
	 * 
	 * @param key the name of the property
	 */
	public void unsetProperty(String key) {
		synchronized (this) {
			// An unknown key returns without firing an event.
			if (!properties.containsKey(key)) {
				return;
			}
			// The dynamic set only ever holds keys that are in the properties map, so both are
			// removed together.
			properties.remove(key);
			dynamic.remove(key);
		}
		listeners.fireEvent(EVENT_PROPERTY_REMOVED, key);
	}

	/**
	 * @param key the name of the property
	 * @return whether the property is set and dynamic
	 */
	public synchronized boolean isPropertyDynamic(String key) {
		return dynamic.contains(key);
	}

	/**
	 * @return the names of all properties, sorted
	 */
	public synchronized String[] getProperties() {
		// The keys of a TreeMap come in sorted order.
		return properties.keySet().toArray(new String[properties.size()]);
	}

	/**
	 * Adds a listener for property changes.
	 * 
	 * @param types the event types to listen for
	 * @param listener the listener
	 */
	public void addListener(int types, IListener listener) {
		listeners.addListener(types, listener);
	}

	/**
	 * Removes a listener for property changes.
	 * 
	 * @param types the event types it was added for
	 * @param listener the listener
	 * @return whether the listener was removed
	 */
	public boolean removeListener(int types, IListener listener) {
		return listeners.removeListener(types, listener);
	}

	@Override
	public String toString() {
		return "Plugin(" + ability + "," + extension + ")" + properties;
	}

	@Override
	public synchronized void readObject(IObjectInput input) throws IOException {
		// Ability and extension go on the wire as ints and are narrowed back to shorts; a value
		// written from a short reads back unchanged.
		ability = (short) input.readInt();
		extension = (short) input.readInt();
		// Clearing first makes a reused instance hold only what was read. No events are fired for
		// the loaded properties.
		properties.clear();
		dynamic.clear();
		int size = input.readInt();
		for (int i = 0; i < size; i++) {
			String key = input.readUTF();
			properties.put(key, input.readObject());
			// Any nonzero flag marks the key as dynamic; writeObject writes 1.
			if (input.readInt() != 0) {
				dynamic.add(key);
			}
		}
	}

	@Override
	public synchronized void writeObject(IObjectOutput output) throws IOException {
		output.writeInt(ability);
		output.writeInt(extension);
		output.writeInt(properties.size());
		// TreeMap iteration follows key order, which gives the fixed byte order that signing
		// relies on. Dynamic properties are written too, each with its flag.
		Iterator<Map.Entry<String, Object>> entries = properties.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Object> entry = entries.next();
			output.writeUTF(entry.getKey());
			output.writeObject(entry.getValue());
			output.writeInt(dynamic.contains(entry.getKey()) ? 1 : 0);
		}
	}

}
