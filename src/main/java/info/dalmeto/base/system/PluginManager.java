package info.dalmeto.base.system;

import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.event.ListenerBundle;
import info.dalmeto.base.system.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plug-ins of a broker. Adding a plug-in starts it and fires {@link #EVENT_PLUGIN_ADDED};
 * removing it fires {@link #EVENT_PLUGIN_REMOVED} and stops it. The event data is the plug-in's
 * description.
 */
public class PluginManager {

	/**
	 * Event type: a plug-in was added.
	 */
	public static final int EVENT_PLUGIN_ADDED = 1;

	/**
	 * Event type: a plug-in was removed.
	 */
	public static final int EVENT_PLUGIN_REMOVED = 2;

	private final InvocationBroker broker;

	private final List<IPlugin> plugins = new ArrayList<IPlugin>();

	private final ListenerBundle listeners = new ListenerBundle(this);

	/**
	 * @param broker the broker the plug-ins are started for
	 */
	PluginManager(InvocationBroker broker) {
		this.broker = broker;
	}

	/**
	 * Starts and adds a plug-in.
	 * 
	 * @param plugin the plug-in
	 */
	public void addPlugin(IPlugin plugin) {
		// The plug-in is started before it is listed, so getPlugins and listeners only see started
		// plug-ins. If start throws, nothing is added and no event is fired.
		plugin.start(broker);
		synchronized (this) {
			// The list accepts duplicates: adding the same plug-in twice starts it twice and lists
			// it twice.
			plugins.add(plugin);
		}
		listeners.fireEvent(EVENT_PLUGIN_ADDED, plugin.getPluginDescription());
	}

	/**
	 * Removes and stops a plug-in, if it was added.
	 * 
	 * @param plugin the plug-in
	 */
	public void removePlugin(IPlugin plugin) {
		synchronized (this) {
			// Only the first occurrence is removed. An unknown plug-in returns without an event
			// and is not stopped.
			if (!plugins.remove(plugin)) {
				return;
			}
		}
		// The event is fired before stop, so listeners still see a running plug-in.
		listeners.fireEvent(EVENT_PLUGIN_REMOVED, plugin.getPluginDescription());
		plugin.stop();
	}

	/**
	 * @return the added plug-ins, in the order they were added
	 */
	public synchronized IPlugin[] getPlugins() {
		return plugins.toArray(new IPlugin[plugins.size()]);
	}

	/**
	 * Adds a listener for added and removed plug-ins.
	 * 
	 * @param types the event types to listen for
	 * @param listener the listener
	 */
	public void addPluginListener(int types, IListener listener) {
		listeners.addListener(types, listener);
	}

	/**
	 * Removes a listener for added and removed plug-ins.
	 * 
	 * @param types the event types it was added for
	 * @param listener the listener
	 * @return whether the listener was removed
	 */
	public boolean removePluginListener(int types, IListener listener) {
		return listeners.removeListener(types, listener);
	}

}
