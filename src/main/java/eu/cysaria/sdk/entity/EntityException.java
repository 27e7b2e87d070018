package eu.cysaria.sdk.entity;

/**
 * Signals a failure while mapping entities to triples or while accessing their storage.
 */
public class EntityException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a message.
	 * 
	 * @param message the message
	 */
	public EntityException( String message )
	{
		// Unchecked, so mapping errors pass through persist, merge and the find methods without a
		// throws clause.
		super( message );
	}

	/**
	 * Creates an exception with a message and a cause.
	 * 
	 * @param message the message
	 * @param cause the cause
	 */
	public EntityException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
