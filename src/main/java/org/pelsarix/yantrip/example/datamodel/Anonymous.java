/*
 * Node holding an id, printed with a "_:" prefix, so b1 prints _:b1.
 */
package org.pelsarix.yantrip.example.datamodel;

public class Anonymous extends Node {

	private String id;

	public Anonymous(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "_:" + id;
	}

}
