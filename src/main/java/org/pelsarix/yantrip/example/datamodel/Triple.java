package org.pelsarix.yantrip.example.datamodel;

/**
 * One statement of subject, predicate and object, printed as an N-Triples line "s p o .".
 */
public class Triple {

	private Node subject, predicate, object;

	/**
	 * Keeps the three nodes as given; none of them is checked.
	 */
	public Triple(Node subject, Node predicate, Node object) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	@Override
	public String toString() {
		// Each node prints through its own toString; a null node prints as "null".
		return subject + " " + predicate + " " + object + " .";
	}

}
