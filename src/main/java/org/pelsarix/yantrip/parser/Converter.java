/*
 * Static helpers that cut delimiter characters off a token's text; for literals, they also undo
 * Java-style escapes.
 */
package org.pelsarix.yantrip.parser;

import org.apache.commons.lang3.StringEscapeUtils;

class Converter {

	static String getUriValue(Token token) {
		String uri = token.toString();
		return uri.substring(1, uri.length() - 1);
	}

	static String getAnonymId(Token token) {
		String id = token.toString();
		return id.substring(2);
	}

	static String getLang(Token token) {
		String lang = token.toString();
		return lang.substring(1);
	}

	static String getType(Token token) {
		String type = token.toString();
		// Drops three leading characters and one trailing character, so ^^<t> yields t.
		return type.substring(3, type.length() - 1);
	}

	static String getLiteralAsString(Token token) {
		String rawString = token.toString();
		String escapedString = rawString.substring(1, rawString.length() - 1);
		return StringEscapeUtils.unescapeJava(escapedString);
	}

}
