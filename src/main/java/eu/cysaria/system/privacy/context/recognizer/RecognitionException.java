package eu.cysaria.system.privacy.context.recognizer;

/**
 * Signals that a context could not be recognized, e.g. because the context type has no
 * recognizer.
 */
public class RecognitionException extends Exception {

	/**
	 * A fixed version keeps the serialized form compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 * 
	 * @param message the reason
	 */
	public RecognitionException(String message) {
		super(message);
	}
}
