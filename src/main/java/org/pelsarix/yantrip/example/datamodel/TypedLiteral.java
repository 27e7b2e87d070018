/*
 * Literal paired with a datatype Uri built from the type string; toString appends "^^" and the
 * bracketed type.
 */
package org.pelsarix.yantrip.example.datamodel;

public class TypedLiteral extends Literal {

	private Uri type;

	public TypedLiteral(String value, String type) {
		super(value);
		this.type = new Uri(type);
	}

	@Override
	public String toString() {
		return super.toString() + "^^" + type;
	}

}
