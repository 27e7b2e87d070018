package info.dalmeto.base.system;

import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.event.ListenerBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the devices that this system can reach and the plug-ins they use. Plug-ins are kept per
 * system id apart from the devices, because they may be registered before their device. Fires
 * {@link #EVENT_DEVICE_ADDED} and {@link #EVENT_DEVICE_REMOVED} with the device description as
 * data.
 */
public class DeviceRegistry {

	/**
	 * Event type: a device was registered.
	 */
	public static final int EVENT_DEVICE_ADDED = 1;

	/**
	 * Event type: a device was removed.
	 */
	public static final int EVENT_DEVICE_REMOVED = 2;

	private final Map<SystemID, DeviceDescription> devices = new HashMap<SystemID, DeviceDescription>();

	/**
	 * Plug-ins are kept apart from the devices, so they can be registered before their device.
	 */
	private final Map<SystemID, List<PluginDescription>> plugins = new HashMap<SystemID, List<PluginDescription>>();

	private final ListenerBundle listeners = new ListenerBundle(this);

	/**
	 * Adds a listener for added and removed devices.
	 * 
	 * @param types the event types to listen for
	 * @param listener the listener
	 */
	public void addDeviceListener(int types, IListener listener) {
		listeners.addListener(types, listener);
	}

	/**
	 * @param system a system id
	 * @return whether a device with this system id is registered
	 */
	public synchronized boolean containsDevice(SystemID system) {
		return devices.containsKey(system);
	}

	/**
	 * @param system a system id
	 * @return the description of the device, or null
	 */
	public synchronized DeviceDescription getDeviceDescription(SystemID system) {
		return devices.get(system);
	}

	/**
	 * Registers a device, replacing an earlier one with the same system id.
	 * 
	 * @param description the description of the device
	 */
	public void registerDevice(DeviceDescription description) {
		// The map is changed under the lock, but the event is fired outside it, so listeners never
		// run while holding this registry's monitor.
		synchronized (this) {
			devices.put(description.getSystemID(), description);
		}
		// EVENT_DEVICE_ADDED is fired when a device with a known system id is replaced as well.
		listeners.fireEvent(EVENT_DEVICE_ADDED, description);
	}

	/**
	 * Removes a device, if it is registered.
	 * 
	 * @param system the system id of the device
	 */
	public void removeDevice(SystemID system) {
		DeviceDescription description;
		synchronized (this) {
			description = devices.remove(system);
		}
		// Only a device that was actually removed fires EVENT_DEVICE_REMOVED.
		if (description != null) {
			listeners.fireEvent(EVENT_DEVICE_REMOVED, description);
		}
	}

	/**
	 * Registers a plug-in of a system.
	 * 
	 * @param system the system id
	 * @param description the description of the plug-in
	 */
	public synchronized void registerPlugin(SystemID system, PluginDescription description) {
		List<PluginDescription> list = plugins.get(system);
		if (list == null) {
			list = new ArrayList<PluginDescription>();
			plugins.put(system, list);
		}
		// A description equal to one already listed is not added again.
		if (!list.contains(description)) {
			list.add(description);
		}
	}

	/**
	 * Removes a plug-in of a system.
	 * 
	 * @param system the system id
	 * @param description the description that was registered
	 */
	public synchronized void removePlugin(SystemID system, PluginDescription description) {
		List<PluginDescription> list = plugins.get(system);
		if (list != null) {
			list.remove(description);
			// A system whose last plug-in is removed is dropped from the map. getPlugins then
			// returns a new empty array for it.
			if (list.isEmpty()) {
				plugins.remove(system);
			}
		}
	}

	/**
	 * @param system a system id
	 * @return the plug-ins registered for the system, empty if there are none
	 */
	public synchronized PluginDescription[] getPlugins(SystemID system) {
		List<PluginDescription> list = plugins.get(system);
		if (list == null) {
			return new PluginDescription[0];
		}
		// The result is a copy, so callers cannot change the registered list.
		return list.toArray(new PluginDescription[list.size()]);
	}

}
