package eu.cysaria.sdk.api.generic.sparql.model;

/**
 * A term in a query: an IRI, a variable or a literal.
 */
public abstract class GraphNode {

	/**
	 * Returns the term as it is written in SPARQL.
	 * 
	 * @return the SPARQL form of the term
	 */
	public abstract String asSparqlString();

	/**
	 * Returns the SPARQL form of the term.
	 */
	@Override
	public String toString() {
		// Expression prints its parts through toString, so this must stay the same as
		// asSparqlString.
		return asSparqlString();
	}

}
