package org.pelsarix.yantrip.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Character source of the token manager. It keeps the characters of the current token, so the
 * token manager can back up within it, and the line and column of each of them.
 */
class SimpleCharStream {

	private final Reader in;

	/**
	 * The three arrays are index-aligned: the line and column of buffer[i] are lines[i] and
	 * columns[i].
	 */
	private char[] buffer = new char[4096];

	private int[] lines = new int[4096];

	private int[] columns = new int[4096];

	/** Number of characters held in the buffer. */
	private int length = 0;

	/** Index of the last character handed out; -1 before the first one. */
	private int pos = -1;

	/** Index of the first character of the current token; -1 while a token is being started. */
	private int tokenBegin = 0;

	private int line = 1, column = 0;

	private boolean prevCharIsCR = false, prevCharIsLF = false;

	SimpleCharStream(Reader in) {
		this.in = in;
	}

	/**
	 * Starts a new token with the next character and returns it; throws IOException at end of
	 * input.
	 */
	char BeginToken() throws IOException {
		// While tokenBegin is -1, makeRoom keeps only from the last character handed out.
		tokenBegin = -1;
		try {
			char c = readChar();
			tokenBegin = pos;
			return c;
		} catch (IOException e) {
			// Even at end of input the begin position points into the buffer again.
			tokenBegin = pos;
			throw e;
		}
	}

	/**
	 * Returns the next character, first the ones given back by backup; throws IOException at end
	 * of input.
	 */
	char readChar() throws IOException {
		// Characters given back by backup are served from the buffer with their recorded positions
		// and are not counted again.
		if (pos + 1 < length) {
			pos++;
			return buffer[pos];
		}
		int c = in.read();
		if (c == -1) {
			throw new IOException("end of input");
		}
		if (length == buffer.length) {
			makeRoom();
		}
		// Counting comes before storing, so each slot records the position of its own character.
		updateLineColumn((char) c);
		buffer[length] = (char) c;
		lines[length] = line;
		columns[length] = column;
		length++;
		pos++;
		return (char) c;
	}

	/**
	 * Drops the characters before the current token (keeping at least the last one read), or
	 * doubles the buffer when there are none to drop.
	 */
	private void makeRoom() {
		// The minimum keeps both the token start and a pos moved back by backup. For example, with
		// a full 4096 buffer and tokenBegin 4000, 96 characters remain and pos and tokenBegin drop
		// by 4000.
		int start = (tokenBegin == -1) ? pos : Math.min(tokenBegin, pos);
		// A start of 0 means the whole buffer belongs to the current token, so the buffer grows
		// instead.
		if (start > 0) {
			System.arraycopy(buffer, start, buffer, 0, length - start);
			System.arraycopy(lines, start, lines, 0, length - start);
			System.arraycopy(columns, start, columns, 0, length - start);
			length -= start;
			pos -= start;
			if (tokenBegin != -1) {
				tokenBegin -= start;
			}
		} else {
			int size = 2 * buffer.length;
			char[] newBuffer = new char[size];
			int[] newLines = new int[size];
			int[] newColumns = new int[size];
			System.arraycopy(buffer, 0, newBuffer, 0, length);
			System.arraycopy(lines, 0, newLines, 0, length);
			System.arraycopy(columns, 0, newColumns, 0, length);
			buffer = newBuffer;
			lines = newLines;
			columns = newColumns;
		}
	}

	/**
	 * Counts \r, \n and \r\n each as one line break.
	 */
	private void updateLineColumn(char c) {
		column++;
		// A break is counted on the character after it, so the break stays on the line it ends.
		// For "a\r\nb": a is 1:1, \r is 1:2, \n is 1:3 and b is 2:1.
		if (prevCharIsLF) {
			prevCharIsLF = false;
			line++;
			column = 1;
		} else if (prevCharIsCR) {
			prevCharIsCR = false;
			if (c == '\n') {
				prevCharIsLF = true;
			} else {
				line++;
				column = 1;
			}
		}
		if (c == '\r') {
			prevCharIsCR = true;
		} else if (c == '\n') {
			prevCharIsLF = true;
		}
	}

	/**
	 * Gives back the last amount characters; the next readChar calls return them again.
	 */
	void backup(int amount) {
		// Nothing is checked: amount must not go back past characters still held in the buffer.
		pos -= amount;
	}

	/**
	 * Returns the text of the current token, from its first character to the last one read.
	 */
	String GetImage() {
		// Holds pos - tokenBegin + 1 characters; for example, tokenBegin 3 and pos 5 give 3.
		return new String(buffer, tokenBegin, pos - tokenBegin + 1);
	}

	int getBeginLine() {
		// With no token begun, the current stream position is reported.
		return tokenBegin < 0 ? line : lines[tokenBegin];
	}

	int getBeginColumn() {
		return tokenBegin < 0 ? column : columns[tokenBegin];
	}

	int getEndLine() {
		return pos < 0 ? line : lines[pos];
	}

	int getEndColumn() {
		return pos < 0 ? column : columns[pos];
	}

}
