package eu.cysaria.sdk.api.generic.sparql.model;

/**
 * A full IRI; two IRIs with the same value are equal.
 */
public class Iri extends GraphNode {

	private final String value;

	/**
	 * Creates an IRI.
	 * 
	 * @param value the full IRI without angle brackets
	 */
	public Iri(String value) {
		this.value = value;
	}

	/**
	 * Returns the IRI without angle brackets.
	 * 
	 * @return the IRI
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the IRI in angle brackets.
	 */
	@Override
	public String asSparqlString() {
		// The value is written between angle brackets as it is, without any escaping.
		return "<" + value + ">";
	}

	/**
	 * IRIs are equal when their values are.
	 */
	@Override
	public boolean equals(Object obj) {
		// Exact string equality with no normalisation, so IRIs differing only in case are unequal.
		// List contains and set lookups depend on this.
		return obj instanceof Iri && value.equals(((Iri) obj).value);
	}

	/**
	 * Hash code of the value.
	 */
	@Override
	public int hashCode() {
		return value.hashCode();
	}

}
