package eu.cysaria.sdk.data;

/**
 * A query could not be parsed or executed.
 */
public class QueryExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param query the query that failed; it is appended to the message
	 * @param message what went wrong
	 * @param cause the cause
	 */
	public QueryExecutionException(String query, String message, Throwable cause) {
		// E.g. message "bad" and query "SELECT x" give "bad (query: SELECT x)".
		super(message + " (query: " + query + ")", cause);
	}

}
