package eu.cysaria.sdk.data;

/**
 * A persistent RDF store.
 * 
 * @param <R> the native result set type
 * @param <T> the triple type
 * @param <N> the node type
 */
public interface SemanticDataStorage<R, T, N> extends DataStorage<T, N> {

	/**
	 * Writes the store and releases it.
	 */
	public void shutdown();

	/**
	 * @param query a SPARQL SELECT query
	 * @return the native result set
	 */
	public R queryForResultSet(String query);

	/**
	 * @param query a SPARQL SELECT query
	 * @return the matched triples as N-Triples text
	 */
	public String queryForTriples(String query);

	/**
	 * @param ntriples the triples to add, as N-Triples text
	 */
	public void addTriples(String ntriples);

	/**
	 * @param ntriples the triples to remove, as N-Triples text
	 */
	public void removeTriples(String ntriples);

	/**
	 * @param triplesToAdd the triples to add, as N-Triples text
	 * @param triplesToRemove the triples to remove, as N-Triples text
	 */
	public void updateTriples(String triplesToAdd, String triplesToRemove);

	/**
	 * Writes pending changes.
	 */
	public void sync();

}
