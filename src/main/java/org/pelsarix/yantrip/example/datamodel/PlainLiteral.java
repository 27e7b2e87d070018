/*
 * Literal that may carry a language tag. The one-argument constructor leaves the tag null, and
 * toString then adds no "@tag" suffix, so value "x" with tag en prints with @en appended.
 */
package org.pelsarix.yantrip.example.datamodel;

public class PlainLiteral extends Literal {

	private String lang = null;

	public PlainLiteral(String value, String lang) {
		super(value);
		this.lang = lang;
	}

	public PlainLiteral(String value) {
		super(value);
	}

	@Override
	public String toString() {
		String result = super.toString();
		if (lang != null) {
			result += "@" + lang;
		}
		return result;
	}

}
