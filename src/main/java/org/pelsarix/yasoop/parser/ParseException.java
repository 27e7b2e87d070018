package org.pelsarix.yasoop.parser;

/**
 * Thrown when the input is not a SPARQL SELECT query, or uses a part of SPARQL that the query
 * generators cannot hold.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with a message that names the fault and its position.
	 * 
	 * @param message the message
	 */
	public ParseException(String message) {
		// The parser's messages carry the position as "line L, column C", and the tests look for
		// that text.
		super(message);
	}

}
