package eu.cysaria.sdk.data;

/**
 * The rows of a SPARQL SELECT query, held in memory.
 */
public interface SparqlQueryResults extends Iterable<SparqlQuerySolution> {

	/**
	 * @return the number of rows
	 */
	public int size();

}
