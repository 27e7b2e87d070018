package info.dalmeto.base.plugin.common;

import info.dalmeto.base.system.DeviceRegistry;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.PluginManager;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.plugin.IPlugin;

/**
 * The discovery plug-in: keeps the plug-ins of this system in the device registry in step with
 * the plug-in manager. Other systems are learnt from the device registry service, not discovered,
 * so its extension (1) keeps it out of the published descriptions.
 */
public class ProactiveDiscovery implements IPlugin {

	/**
	 * The ability of this plug-in.
	 */
	private static final short PLUGIN_ABILITY = 256;

	/**
	 * The extension of discovery plug-ins.
	 */
	private static final short PLUGIN_EXTENSION = 1;

	private final PluginDescription description = new PluginDescription(PLUGIN_ABILITY, PLUGIN_EXTENSION);

	private InvocationBroker broker;

	private final IListener listener = new IListener() {
		public void handleEvent(Event event) {
			PluginDescription d = (PluginDescription) event.getData();
			// Any event other than an addition is taken as a removal, since only these two types
			// are subscribed.
			if (event.getType() == PluginManager.EVENT_PLUGIN_ADDED) {
				broker.getDeviceRegistry().registerPlugin(SystemID.SYSTEM, d);
			} else {
				broker.getDeviceRegistry().removePlugin(SystemID.SYSTEM, d);
			}
		}
	};

	@Override
	public PluginDescription getPluginDescription() {
		return description;
	}

	@Override
	public void start(InvocationBroker b) {
		// The broker is set before the listener is added, so the listener always finds it.
		this.broker = b;
		PluginManager manager = b.getPluginManager();
		// The listener is added before the current plug-ins are registered, so a plug-in added in
		// between is not missed. It may be registered by both the listener and the loop.
		manager.addPluginListener(PluginManager.EVENT_PLUGIN_ADDED | PluginManager.EVENT_PLUGIN_REMOVED, listener);
		IPlugin[] plugins = manager.getPlugins();
		for (int i = 0; i < plugins.length; i++) {
			b.getDeviceRegistry().registerPlugin(SystemID.SYSTEM, plugins[i].getPluginDescription());
		}
	}

	@Override
	public void stop() {
		// Stop must follow start, because the broker is set only there.
		PluginManager manager = broker.getPluginManager();
		// The listener is removed first, so no event registers a plug-in again while the loop
		// removes them.
		manager.removePluginListener(PluginManager.EVENT_PLUGIN_ADDED | PluginManager.EVENT_PLUGIN_REMOVED, listener);
		DeviceRegistry registry = broker.getDeviceRegistry();
		IPlugin[] plugins = manager.getPlugins();
		for (int i = 0; i < plugins.length; i++) {
			registry.removePlugin(SystemID.SYSTEM, plugins[i].getPluginDescription());
		}
	}

}
