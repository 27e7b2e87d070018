package info.dalmeto.base.system;

import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.event.ListenerBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the skeletons of the objects this system exports. Registering an object adds it as a
 * service to this system's device description and fires {@link #EVENT_OBJECT_REGISTERED};
 * removing it does the reverse and fires {@link #EVENT_OBJECT_REMOVED}. The event data is the
 * object id.
 */
public class ObjectRegistry {

	/**
	 * Event type: an object was registered.
	 */
	public static final int EVENT_OBJECT_REGISTERED = 4;

	/**
	 * Event type: an object was removed.
	 */
	public static final int EVENT_OBJECT_REMOVED = 8;

	private final Map<ObjectID, Skeleton> objects = new HashMap<ObjectID, Skeleton>();

	private final DeviceRegistry devices;

	private final ListenerBundle listeners = new ListenerBundle(this);

	/**
	 * @param devices the device registry that holds this system's device description
	 */
	ObjectRegistry(DeviceRegistry devices) {
		this.devices = devices;
	}

	/**
	 * Exports an object, replacing an earlier one with the same id.
	 * 
	 * @param id the id under which the object is called
	 * @param skeleton the skeleton that dispatches calls to the object
	 * @param owner the local component behind the skeleton; the registry does not use it
	 */
	public void registerObject(ObjectID id, Skeleton skeleton, Object owner) {
		synchronized (this) {
			// An earlier skeleton with the same id is replaced without an event of its own.
			objects.put(id, skeleton);
		}
		// The device description synchronizes itself, so it is updated outside this registry's
		// lock. The event is fired outside the lock as well.
		DeviceDescription description = devices.getDeviceDescription(SystemID.SYSTEM);
		// Until this system's device is registered there is no description, and only the map and
		// the event change.
		if (description != null) {
			description.addService(id);
		}
		// The event is fired on a replacement as well as on a new registration.
		listeners.fireEvent(EVENT_OBJECT_REGISTERED, id);
	}

	/**
	 * Removes an exported object.
	 * 
	 * @param id the id of the object
	 * @return the removed skeleton, or null if no object had this id
	 */
	public Skeleton removeObject(ObjectID id) {
		Skeleton skeleton;
		synchronized (this) {
			skeleton = objects.remove(id);
		}
		// If the id is not registered, the description stays as it is and no event is fired.
		if (skeleton != null) {
			DeviceDescription description = devices.getDeviceDescription(SystemID.SYSTEM);
			if (description != null) {
				description.removeService(id);
			}
			listeners.fireEvent(EVENT_OBJECT_REMOVED, id);
		}
		return skeleton;
	}

	/**
	 * @param id the id of an object
	 * @return the skeleton of the object, or null
	 */
	public synchronized Skeleton getObject(ObjectID id) {
		return objects.get(id);
	}

	/**
	 * Adds a listener for registered and removed objects.
	 * 
	 * @param types the event types to listen for
	 * @param listener the listener
	 */
	public void addObjectListener(int types, IListener listener) {
		listeners.addListener(types, listener);
	}

}
