/*
 * Unchecked exception for an invalid context, carrying only a message.
 */
package eu.cysaria.system.privacy.context;

public class InvalidContextException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidContextException(String message) {
		super(message);
	}
}
