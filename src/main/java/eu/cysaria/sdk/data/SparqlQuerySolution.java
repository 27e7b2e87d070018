package eu.cysaria.sdk.data;

/**
 * One row of a SPARQL SELECT query.
 */
public interface SparqlQuerySolution {

	/**
	 * @param variable the variable name without '?'
	 * @return true if the variable is bound to an IRI
	 */
	public boolean isIri(String variable);

	/**
	 * @param variable the variable name without '?'
	 * @return the IRI, or null if the variable is not bound to an IRI
	 */
	public String getIriFor(String variable);

	/**
	 * @param variable the variable name without '?'
	 * @return the lexical form of the value, or null if unbound
	 */
	public String getLiteralFor(String variable);

}
