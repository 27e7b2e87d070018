package org.pelsarix.yantrip.parser;

/**
 * One token read by the token manager: its kind from GeneratedParserConstants, its text and where
 * it starts and ends in the input.
 */
class Token {

	int kind;

	/**
	 * The constructor leaves these positions at 0; they hold only what is assigned after the token
	 * is built.
	 */
	int beginLine, beginColumn, endLine, endColumn;

	String image;

	Token(int kind, String image) {
		this.kind = kind;
		this.image = image;
	}

	static Token newToken(int kind, String image) {
		return new Token(kind, image);
	}

	/**
	 * Returns the token's text as it stood in the input.
	 */
	@Override
	public String toString() {
		return image;
	}

}
