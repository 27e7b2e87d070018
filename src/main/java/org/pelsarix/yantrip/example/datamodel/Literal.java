package org.pelsarix.yantrip.example.datamodel;

/**
 * Literal node, printed as its value in double quotes; subclasses append a language tag or a
 * datatype.
 */
public class Literal extends Node {

	private String value;

	/**
	 * The value is held unescaped, as the parser delivers it.
	 */
	public Literal(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// The value is not escaped here, so a quote inside it is printed as it stands.
		return "\"" + value + "\"";
	}

}
