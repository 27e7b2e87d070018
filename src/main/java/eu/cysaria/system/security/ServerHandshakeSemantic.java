package eu.cysaria.system.security;

import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.plugin.IPlugin;

/**
 * The semantic plug-in for the server side of the key agreement handshake, whose shared keys end
 * up in the key store. It only describes itself: nothing in this code starts a handshake.
 */
public class ServerHandshakeSemantic implements IPlugin {

	private static final short PLUGIN_ABILITY = 1284;

	private static final short PLUGIN_EXTENSION = 64;

	/**
	 * Built once, so every call to getPluginDescription returns the same object.
	 */
	private final PluginDescription description = new PluginDescription(PLUGIN_ABILITY, PLUGIN_EXTENSION);

	/**
	 * @param keyStore the key store that would hold the agreed keys
	 */
	public ServerHandshakeSemantic(IKeyStore keyStore) {
		// Nothing to do: no handshake is run
	}

	@Override
	public PluginDescription getPluginDescription() {
		return description;
	}

	/**
	 * Start and stop keep no state, so they may be called in any order and any number of times.
	 */
	@Override
	public void start(InvocationBroker broker) {
		// Nothing to do
	}

	@Override
	public void stop() {
		// Nothing to do
	}

}
