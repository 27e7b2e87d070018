package eu.cysaria.sdk.data;

import java.util.List;

/**
 * The minimum a store offers: SPARQL queries and lists of triples to add or remove.
 * 
 * @param <T> the triple type
 * @param <N> the node type
 */
public interface DataStorage<T, N> {

	/**
	 * @return the factory for this store's triples and nodes
	 */
	public TripleFactory<T, N> getTripleFactory();

	/**
	 * Runs a SPARQL SELECT query.
	 * 
	 * @param query the query
	 * @return the rows, held in memory
	 */
	public SparqlQueryResults queryForSparqlQueryResults(String query);

	/**
	 * @param triples the triples to add
	 */
	public void addTriples(List<T> triples);

	/**
	 * @param triples the triples to remove
	 */
	public void removeTriples(List<T> triples);

}
