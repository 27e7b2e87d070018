package info.dalmeto.base.system;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.plugin.common.ObjectSerializer;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.plugin.common.RmiSemantic;
import info.dalmeto.base.plugin.security.SecureModifier;
import info.dalmeto.base.system.plugin.IPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The middleware of one system (a singleton): its device, object and plug-in registries, and the
 * path of messages through the plug-ins. An outgoing invocation goes from the {@link RmiSemantic}
 * (ids, results, time-outs) to the {@link ObjectSerializer}, is signed by the
 * {@link SecureModifier} if its proxy asks for it, and is handed as bytes to the
 * {@link ProactiveRouting} plug-in for its target system. A routing plug-in hands the bytes it
 * receives to {@link #receive(byte[], boolean)}. A message on the wire is the length of the
 * serialized message, the serialized message and the signature block of the modifier (a single 0
 * when unsigned).
 */
public class InvocationBroker {

	// type of this device in its description
	private static final short DEVICE_TYPE = 1;

	/**
	 * The instance is guarded by the class lock, in getInstance and in shutdown.
	 */
	private static InvocationBroker instance;

	private final DeviceRegistry deviceRegistry = new DeviceRegistry();

	private final ObjectRegistry objectRegistry = new ObjectRegistry(deviceRegistry);

	private final PluginManager pluginManager = new PluginManager(this);

	private InvocationBroker() {
		// This system's device is registered here, so ObjectRegistry can add exported objects to
		// its description.
		deviceRegistry.registerDevice(new DeviceDescription(SystemID.SYSTEM, getHostName(), DEVICE_TYPE));
	}

	/**
	 * Returns the broker, creating it with this system's device registered if there is none.
	 * 
	 * @return the broker
	 */
	public static synchronized InvocationBroker getInstance() {
		if (instance == null) {
			instance = new InvocationBroker();
		}
		return instance;
	}

	/**
	 * @return the registry of the known devices and their plug-ins
	 */
	public DeviceRegistry getDeviceRegistry() {
		return deviceRegistry;
	}

	/**
	 * @return the registry of the exported objects
	 */
	public ObjectRegistry getObjectRegistry() {
		return objectRegistry;
	}

	/**
	 * @return the plug-ins of this broker
	 */
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Removes and stops all plug-ins and forgets this broker, so that the next
	 * {@link #getInstance()} starts a fresh one.
	 */
	public void shutdown() {
		IPlugin[] plugins = pluginManager.getPlugins();
		// The plug-ins are removed in the reverse order of getPlugins.
		for (int i = plugins.length - 1; i >= 0; i--) {
			pluginManager.removePlugin(plugins[i]);
		}
		synchronized (InvocationBroker.class) {
			// Only the current instance is cleared, so shutting down an older broker leaves a
			// newer one in place.
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * Sends an invocation through the semantic plug-in.
	 * 
	 * @param invocation the invocation
	 * @return its future result; it carries an InvocationException if the invocation fails
	 */
	public FutureResult invoke(Invocation invocation) {
		RmiSemantic semantic = getPlugin(RmiSemantic.class);
		if (semantic == null) {
			// Without a semantic plug-in, the caller gets a result that is already completed, so
			// getResult does not block.
			FutureResult result = new FutureResult();
			result.setResult(new Result(null, new InvocationException("No semantic plug-in installed.")));
			return result;
		}
		return semantic.invoke(invocation);
	}

	/**
	 * Serializes a message, signs it if asked and if the target is another system, and hands it to
	 * the routing plug-in.
	 * 
	 * @param message an invocation or a result
	 * @param target the system to send it to
	 * @param gateway whether it may be routed through the gateway
	 * @param secure whether to sign it
	 * @throws InvocationException if the message cannot be serialized or sent
	 */
	public void send(Object message, SystemID target, boolean gateway, boolean secure) throws InvocationException {
		ObjectSerializer serializer = getPlugin(ObjectSerializer.class);
		ProactiveRouting routing = getPlugin(ProactiveRouting.class);
		if (serializer == null || routing == null) {
			throw new InvocationException("No serializer or routing plug-in installed.");
		}
		try {
			byte[] payload = serializer.serialize(message);
			byte[] signature = null;
			SecureModifier modifier = getPlugin(SecureModifier.class);
			// Messages to this system are never signed. They are also not signed when no modifier
			// is installed, even if secure is true.
			if (secure && modifier != null && !SystemID.SYSTEM.equals(target)) {
				signature = modifier.sign(payload, target);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The message is framed as a length, the payload, then the signature block. For
			// example, a 20-byte unsigned payload gives 4 + 20 + 1 = 25 bytes.
			out.writeInt(payload.length);
			out.write(payload);
			if (signature == null) {
				out.writeByte(SecureModifier.UNSIGNED);
			} else {
				out.write(signature);
			}
			out.flush();
			routing.send(target, bytes.toByteArray(), gateway);
		} catch (IOException e) {
			throw new InvocationException("Cannot send to " + target + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Takes a message that a routing plug-in received and passes it to the semantic plug-in. A
	 * local message comes from this system and is secure; a remote invocation is secure if its
	 * signature verifies for its source system.
	 * 
	 * @param data the message as sent by {@link #send(Object, SystemID, boolean, boolean)}
	 * @param local whether the message was sent by this system
	 */
	public void receive(byte[] data, boolean local) {
		ObjectSerializer serializer = getPlugin(ObjectSerializer.class);
		RmiSemantic semantic = getPlugin(RmiSemantic.class);
		if (serializer == null || semantic == null) {
			Logging.error(getClass(), "Dropped a message: no serializer or semantic plug-in installed.", null);
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			// Everything after the payload is the signature block. On a ByteArrayInputStream,
			// available() is the number of remaining bytes.
			byte[] signature = new byte[in.available()];
			in.readFully(signature);
			Object message = serializer.deserialize(payload);
			// A local message is trusted as coming from this system without any check.
			SystemID source = SystemID.SYSTEM;
			boolean secure = true;
			if (!local) {
				// Only an invocation names its source. A remote result gets a null source and so
				// is never secure.
				source = (message instanceof Invocation) ? ((Invocation) message).getSource().getSystem() : null;
				SecureModifier modifier = getPlugin(SecureModifier.class);
				// The checks run in order, so verify is only called when a modifier exists and the
				// block does not start with UNSIGNED.
				secure = source != null && modifier != null && signature.length > 0
						&& signature[0] != SecureModifier.UNSIGNED && modifier.verify(payload, signature, source);
			}
			semantic.receive(message, source, secure);
		} catch (IOException e) {
			Logging.error(getClass(), "Dropped a message that cannot be read.", e);
		}
	}

	/**
	 * Takes back a message that a routing plug-in could not deliver: the call of an invocation ends
	 * at once with an InvocationException instead of waiting for its time-out.
	 * 
	 * @param data the message as sent by {@link #send(Object, SystemID, boolean, boolean)}
	 * @param reason why it was not delivered
	 */
	public void undeliverable(byte[] data, String reason) {
		ObjectSerializer serializer = getPlugin(ObjectSerializer.class);
		RmiSemantic semantic = getPlugin(RmiSemantic.class);
		if (serializer == null || semantic == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Only the payload is read here. The signature block does not matter for a failure
			// sent back to this system.
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			Object message = serializer.deserialize(payload);
			if (message instanceof Invocation) {
				Result failure = new Result(null, new InvocationException(reason));
				// The failure carries the invocation's id, so the semantic plug-in can match it to
				// the call that is waiting.
				failure.setId(((Invocation) message).getId());
				semantic.receive(failure, null, false);
			} else {
				// A result that cannot be delivered has no waiting caller here, so it is only
				// logged.
				Logging.log(getClass(), "Dropped an undeliverable result: " + reason);
			}
		} catch (IOException e) {
			Logging.error(getClass(), "Dropped an undeliverable message that cannot be read.", e);
		}
	}

	/**
	 * The first plug-in of the given type, in getPlugins order, is returned. If there is none, the
	 * result is null.
	 */
	private <T> T getPlugin(Class<T> type) {
		IPlugin[] plugins = pluginManager.getPlugins();
		for (int i = 0; i < plugins.length; i++) {
			if (type.isInstance(plugins[i])) {
				return type.cast(plugins[i]);
			}
		}
		return null;
	}

	private static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			// If the host name cannot be resolved, "localhost" is used in the device description.
			return "localhost";
		}
	}

}
