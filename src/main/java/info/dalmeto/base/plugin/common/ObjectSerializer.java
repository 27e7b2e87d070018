package info.dalmeto.base.plugin.common;

import info.dalmeto.base.io.ObjectStreamTranslator;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.plugin.IPlugin;

import java.io.IOException;

/**
 * The serializer plug-in: turns invocations and results into bytes and back through the
 * {@link ObjectStreamTranslator}.
 */
public class ObjectSerializer implements IPlugin {

	/**
	 * The ability of this plug-in.
	 */
	private static final short PLUGIN_ABILITY = 1024;

	/**
	 * The extension of serializer plug-ins.
	 */
	private static final short PLUGIN_EXTENSION = 32;

	private final PluginDescription description = new PluginDescription(PLUGIN_ABILITY, PLUGIN_EXTENSION);

	@Override
	public PluginDescription getPluginDescription() {
		return description;
	}

	@Override
	public void start(InvocationBroker broker) {
		// Nothing to do
	}

	@Override
	public void stop() {
		// Nothing to do
	}

	/**
	 * @param message the object to serialize
	 * @return its bytes
	 * @throws IOException if the object or a part of it cannot be serialized
	 */
	public byte[] serialize(Object message) throws IOException {
		// The plug-in keeps no state, so this works without start. A null message becomes the
		// single byte 0.
		return ObjectStreamTranslator.toBytes(message);
	}

	/**
	 * @param data the bytes of an object
	 * @return the object
	 * @throws IOException if the bytes cannot be read
	 */
	public Object deserialize(byte[] data) throws IOException {
		// Only the first object is read; any bytes after it are ignored.
		return ObjectStreamTranslator.fromBytes(data);
	}

}
