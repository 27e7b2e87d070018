package info.dalmeto.base.plugin.common;

import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.plugin.IPlugin;

import java.io.IOException;

/**
 * The routing plug-in: moves the bytes of a message to its target system. This one reaches only
 * this system and hands messages for it straight back to the broker. Plug-ins that reach other
 * systems extend it, override {@link #send(SystemID, byte[], boolean)} for other targets and hand
 * what they receive to {@link InvocationBroker#receive(byte[], boolean)}. The static property
 * {@link #PROPERTY_SYSTEM} names the system under which this one is reached.
 */
public class ProactiveRouting implements IPlugin {

	/**
	 * The ability of routing plug-ins.
	 */
	public static final short PLUGIN_ABILITY = 512;

	/**
	 * The extension of routing plug-ins.
	 */
	private static final short PLUGIN_EXTENSION = 16;

	/**
	 * Property: the system id (a SystemID) under which the system is reached.
	 */
	public static final String PROPERTY_SYSTEM = "system";

	/**
	 * The description of this plug-in.
	 */
	protected final PluginDescription description = new PluginDescription(PLUGIN_ABILITY, PLUGIN_EXTENSION);

	/**
	 * The broker this plug-in works for, set by {@link #start(InvocationBroker)}.
	 */
	protected InvocationBroker broker;

	/**
	 * @param forward whether this plug-in forwards messages for other systems (true in the gateway);
	 *            the plug-in itself does not use it
	 */
	public ProactiveRouting(boolean forward) {
		// Set as a static property naming this system. RmiSemantic.invoke sends to the system
		// named by this property in an invocation's plug-in descriptions.
		description.setProperty(PROPERTY_SYSTEM, SystemID.SYSTEM, false);
	}

	@Override
	public PluginDescription getPluginDescription() {
		return description;
	}

	@Override
	public void start(InvocationBroker b) {
		// Until start has run, broker is null, so send must not be called before start.
		this.broker = b;
	}

	@Override
	public void stop() {
		// Nothing to do
	}

	/**
	 * Sends the bytes of a message to a system.
	 * 
	 * @param target the system
	 * @param data the message
	 * @param gateway whether it may be sent through the gateway
	 * @throws IOException if there is no route to the system or sending fails
	 */
	public void send(SystemID target, byte[] data, boolean gateway) throws IOException {
		// Only this system is reachable here. Every other target is refused, whatever the gateway
		// flag says.
		if (!SystemID.SYSTEM.equals(target)) {
			throw new IOException("No route to " + target + ".");
		}
		// The bytes are handed back to the broker as if received, with true. Bytes read from the
		// gateway are passed with false instead.
		broker.receive(data, true);
	}

}
