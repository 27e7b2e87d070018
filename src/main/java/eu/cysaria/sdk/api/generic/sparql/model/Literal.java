package eu.cysaria.sdk.api.generic.sparql.model;

import org.pelsarix.yasoop.generator.LiteralGenerator;

/**
 * A simple literal (a string without language tag or datatype); its value is set by the parser.
 */
public class Literal extends GraphNode implements LiteralGenerator {

	/**
	 * Starts empty, so a literal whose value is never set prints as "".
	 */
	private String value = "";

	/**
	 * Sets the value, already unescaped and without quotes.
	 */
	@Override
	public void addSimpleLiteral(String value) {
		this.value = value;
	}

	/**
	 * Returns the value in double quotes, with backslash, quote and line breaks escaped.
	 */
	@Override
	public String asSparqlString() {
		StringBuilder result = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// For example, a"b followed by a line break prints as "a\"b\n". All other characters,
			// tab included, are copied unchanged.
			switch (c) {
			case '\\':
				result.append("\\\\");
				break;
			case '"':
				result.append("\\\"");
				break;
			case '\n':
				result.append("\\n");
				break;
			case '\r':
				result.append("\\r");
				break;
			default:
				result.append(c);
			}
		}
		return result.append('"').toString();
	}

}
