package info.dalmeto.base.system;

/**
 * Signals that a remote invocation failed, either in the middleware (no route, timeout,
 * serialization) or in the remote object.
 */
public class InvocationException extends Exception {

	/**
	 * Exceptions are Serializable, and the fixed id keeps serialized instances readable across
	 * builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason
	 */
	public InvocationException(String message) {
		super(message);
	}

	/**
	 * @param message the reason
	 * @param cause the cause
	 */
	public InvocationException(String message, Throwable cause) {
		super(message, cause);
	}

}
