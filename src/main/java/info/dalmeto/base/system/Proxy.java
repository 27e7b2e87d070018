package info.dalmeto.base.system;

/**
 * Base of the client stubs: turns method calls into invocations of a remote object and hands them
 * to the invocation broker. Failures of the middleware (no route, time-out, serialization) come
 * back as a result with an InvocationException; nothing is thrown.
 */
public abstract class Proxy {

	/**
	 * SystemID.SYSTEM is the same object whose bytes setBytes replaces, so this default picks up
	 * the new identifier.
	 */
	private ReferenceID source = new ReferenceID(SystemID.SYSTEM);

	private ReferenceID target;

	private boolean gateway;

	private PluginDescription[] plugins;

	/**
	 * @param source the caller; this system by default
	 */
	public void setSourceID(ReferenceID source) {
		this.source = source;
	}

	/**
	 * @param target the system and object that are called
	 */
	public void setTargetID(ReferenceID target) {
		this.target = target;
	}

	/**
	 * @param gateway whether calls may be routed through the gateway
	 */
	public void setGateway(boolean gateway) {
		this.gateway = gateway;
	}

	/**
	 * @param plugins the plug-ins the target system uses; if not set, those the device registry
	 *            knows for the target system
	 */
	public void setPlugins(PluginDescription[] plugins) {
		this.plugins = plugins;
	}

	/**
	 * Creates an invocation whose result is sent back.
	 * 
	 * @param method the method signature
	 * @param args the arguments
	 * @return the invocation
	 */
	protected Invocation proxyCreateSynchronous(String method, Object[] args) {
		return createInvocation(method, args, true);
	}

	/**
	 * Creates a one-way invocation.
	 * 
	 * @param method the method signature
	 * @param args the arguments
	 * @return the invocation
	 */
	protected Invocation proxyCreateAsynchronous(String method, Object[] args) {
		return createInvocation(method, args, false);
	}

	/**
	 * Sends an invocation and waits for its result or a time-out.
	 * 
	 * @param invocation a synchronous invocation
	 * @return the result
	 */
	protected Result proxyInvokeSynchronous(Invocation invocation) {
		// Sending is the same in both methods; whether a reply is expected comes from the
		// synchronous flag set when the invocation was created.
		return InvocationBroker.getInstance().invoke(invocation).getResult();
	}

	/**
	 * Sends a one-way invocation.
	 * 
	 * @param invocation an asynchronous invocation
	 * @return an empty result once sent, or a result with an InvocationException if sending failed
	 */
	protected Result proxyInvokeAsynchronous(Invocation invocation) {
		return InvocationBroker.getInstance().invoke(invocation).getResult();
	}

	/**
	 * Sends an invocation without waiting.
	 * 
	 * @param invocation a synchronous invocation
	 * @return the future result
	 */
	protected FutureResult proxyInvokeDeferred(Invocation invocation) {
		return InvocationBroker.getInstance().invoke(invocation);
	}

	/**
	 * @return whether the invocations of this proxy are to be signed; false here
	 */
	protected boolean isSecureRequested() {
		return false;
	}

	/**
	 * Builds an invocation for the current source, target and gateway setting.
	 */
	private Invocation createInvocation(String method, Object[] args, boolean synchronous) {
		// The field is read once, so a concurrent setPlugins cannot change it between the null
		// check and its use.
		PluginDescription[] ps = plugins;
		// Plug-ins set explicitly take precedence over the registry. Without a target there is no
		// lookup and the invocation gets null.
		if (ps == null && target != null) {
			ps = InvocationBroker.getInstance().getDeviceRegistry().getPlugins(target.getSystem());
		}
		// isSecureRequested is asked for every invocation, so a subclass can override it.
		return new Invocation(source, target, method, args, synchronous, isSecureRequested(), gateway, ps);
	}

}
