package info.dalmeto.base.system.plugin;

import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;

/**
 * A plug-in of the invocation broker. The plug-in manager starts it when it is added and stops it
 * when it is removed.
 */
public interface IPlugin {

	/**
	 * @return the live description of this plug-in
	 */
	public PluginDescription getPluginDescription();

	/**
	 * Starts the plug-in.
	 * 
	 * @param broker the broker the plug-in works for
	 */
	public void start(InvocationBroker broker);

	/**
	 * Stops the plug-in.
	 */
	public void stop();

}
