package info.dalmeto.base.system;

/**
 * Receives the invocations of one exported object and dispatches them to its implementation.
 * While a call is dispatched, {@link #getSource()} and {@link #isSecure()} describe the caller on
 * the dispatching thread, so the implementation can ask for them; several calls may be dispatched
 * at once on different threads.
 */
public abstract class Skeleton {

	/**
	 * Thread-local, so calls dispatched at the same time on different threads each see their own
	 * caller.
	 */
	private final ThreadLocal<SystemID> source = new ThreadLocal<SystemID>();

	private final ThreadLocal<Boolean> secure = new ThreadLocal<Boolean>();

	private Object implementation;

	/**
	 * @param implementation the object the calls are dispatched to
	 */
	public void setImplementation(Object implementation) {
		this.implementation = implementation;
	}

	/**
	 * @return the object the calls are dispatched to
	 */
	public Object getImplementation() {
		return implementation;
	}

	/**
	 * @return the system that made the call being dispatched on this thread, {@link SystemID#SYSTEM}
	 *         for a local call, or null outside a call or if the caller is unknown
	 */
	public SystemID getSource() {
		return source.get();
	}

	/**
	 * @return whether the call being dispatched on this thread is known to come from its source:
	 *         true for a local call or a call whose signature verified for its source
	 */
	public boolean isSecure() {
		// An unset value reads as null, which gives false outside a call.
		return Boolean.TRUE.equals(secure.get());
	}

	/**
	 * Dispatches a call on the current thread. Nothing is thrown: a failure comes back in the
	 * result.
	 * 
	 * @param method the method signature
	 * @param args the arguments
	 * @param caller the calling system
	 * @param isSecure whether the call is known to come from the caller
	 * @return the result of the call
	 */
	public Result invoke(String method, Object[] args, SystemID caller, boolean isSecure) {
		// The caller is set before dispatching so the implementation can read it during the call.
		source.set(caller);
		secure.set(Boolean.valueOf(isSecure));
		try {
			return dispatch(method, args);
		} catch (Throwable t) {
			return new Result(null, t);
		} finally {
			// Removed in finally so that a reused thread does not carry this caller into later
			// work.
			source.remove();
			secure.remove();
		}
	}

	/**
	 * Calls the method of the implementation that the signature names.
	 * 
	 * @param method the method signature
	 * @param args the arguments
	 * @return the result, with an InvocationException for an unknown signature
	 */
	protected abstract Result dispatch(String method, Object[] args);

}
