package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * A call of a method of a remote object, created by a {@link Proxy}. The id, the source and target
 * references, the method signature, the arguments and whether a result is wanted travel on the
 * wire; whether the call is to be signed, whether it may go through the gateway and the plug-ins
 * of the target stay with the caller.
 */
public class Invocation implements ISerializable {

	// ids are unique within the process, also across brokers
	private static long nextId = 1;

	private long id;

	private ReferenceID source;

	private ReferenceID target;

	private String method;

	private Object[] arguments;

	private boolean synchronous;

	private boolean secure;

	private boolean gateway;

	private PluginDescription[] plugins = new PluginDescription[0];

	/**
	 * Creates an empty invocation, needed for deserialization.
	 */
	public Invocation() {
		// Nothing to do
	}

	/**
	 * Creates an invocation with a new id.
	 * 
	 * @param source the caller
	 * @param target the called object
	 * @param method the method signature
	 * @param arguments the arguments
	 * @param synchronous whether a result is sent back
	 * @param secure whether the call is to be signed
	 * @param gateway whether the call may be routed through the gateway
	 * @param plugins the plug-ins of the target system, may be null
	 */
	public Invocation(ReferenceID source, ReferenceID target, String method, Object[] arguments,
			boolean synchronous, boolean secure, boolean gateway, PluginDescription[] plugins) {
		// nextId is static, so it is guarded by the class lock. Ids start at 1 and increase by one
		// per invocation in the process.
		synchronized (Invocation.class) {
			this.id = nextId++;
		}
		this.source = source;
		this.target = target;
		this.method = method;
		this.arguments = arguments;
		this.synchronous = synchronous;
		this.secure = secure;
		this.gateway = gateway;
		// A null plug-in list leaves the empty array, so getPlugins never returns null.
		if (plugins != null) {
			this.plugins = plugins;
		}
	}

	/**
	 * @return the id that the result of this invocation carries
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the caller
	 */
	public ReferenceID getSource() {
		return source;
	}

	/**
	 * @return the called object
	 */
	public ReferenceID getTarget() {
		return target;
	}

	/**
	 * @return the method signature
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @return the arguments
	 */
	public Object[] getArguments() {
		return arguments;
	}

	/**
	 * @return whether a result is sent back
	 */
	public boolean isSynchronous() {
		return synchronous;
	}

	/**
	 * @return whether the call is to be signed (only known to the caller)
	 */
	public boolean isSecure() {
		return secure;
	}

	/**
	 * @return whether the call may be routed through the gateway (only known to the caller)
	 */
	public boolean isGateway() {
		return gateway;
	}

	/**
	 * @return the plug-ins of the target system (only known to the caller), never null
	 */
	public PluginDescription[] getPlugins() {
		return plugins;
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		// The secure flag, the gateway flag and the plug-ins are not on the wire. After reading
		// they stay false, false and empty.
		id = input.readLong();
		source = (ReferenceID) input.readObject();
		target = (ReferenceID) input.readObject();
		method = input.readUTF();
		arguments = (Object[]) input.readObject();
		// Any nonzero value reads as true, and writeObject only writes 0 or 1.
		synchronous = input.readInt() != 0;
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		// The write order must match readObject field by field.
		output.writeLong(id);
		output.writeObject(source);
		output.writeObject(target);
		output.writeUTF(method);
		output.writeObject(arguments);
		output.writeInt(synchronous ? 1 : 0);
	}

}
