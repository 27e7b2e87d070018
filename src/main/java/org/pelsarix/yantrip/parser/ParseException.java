package org.pelsarix.yantrip.parser;

/**
 * Thrown when the input is not valid N-Triples, whether the lexer or the parser finds the fault.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with a message that names the fault and its position.
	 */
	public ParseException(String message) {
		super(message);
	}

	/**
	 * Creates the exception for a fault first reported by another throwable, such as a lexical
	 * error.
	 */
	public ParseException(String message, Throwable cause) {
		// The cause is kept, so getCause returns the lexer's error.
		super(message, cause);
	}

}
