/*
 * Node wrapping a URI string, printed inside angle brackets as <uri>.
 */
package org.pelsarix.yantrip.example.datamodel;

public class Uri extends Node {

	private String uri;

	public Uri(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return "<" + uri + ">";
	}

}
