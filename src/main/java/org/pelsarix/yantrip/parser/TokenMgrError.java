package org.pelsarix.yantrip.parser;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Raised by the token manager when no token matches the input; GeneratedParser turns it into a
 * ParseException.
 */
class TokenMgrError extends Error {

	private static final long serialVersionUID = 1L;

	/** No token matches the input at the current position. */
	static final int LEXICAL_ERROR = 0;

	/** A switch to a lexical state that does not exist. */
	static final int INVALID_LEXICAL_STATE = 2;

	/**
	 * The reason is one of the constants above; only the message is kept.
	 */
	TokenMgrError(String message, int reason) {
		// The reason code is dropped, so these errors can be told apart only by their message
		// text.
		super(message);
	}

	/**
	 * Builds the message of a lexical error from the position, the text read so far and the
	 * character that did not match.
	 */
	TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter,
			char curChar, int reason) {
		// At end of input no character was read, so none is shown. Otherwise the character is
		// shown escaped and as its code; a tab, for example, appears as "\t" (9).
		this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
				+ (eofSeen ? "<EOF> " : "\"" + StringEscapeUtils.escapeJava(String.valueOf(curChar)) + "\" ("
						+ (int) curChar + "), ") + "after : \"" + StringEscapeUtils.escapeJava(errorAfter)
				+ "\"", reason);
	}

}
