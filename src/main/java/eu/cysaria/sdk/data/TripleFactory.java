package eu.cysaria.sdk.data;

/**
 * Creates the triples and nodes of a storage's own data model.
 * 
 * @param <T> the triple type
 * @param <N> the node type
 */
public interface TripleFactory<T, N> {

	/**
	 * @return a triple of the three nodes
	 */
	public T createTriple(N subject, N predicate, N object);

	/**
	 * @return an IRI node
	 */
	public N createURI(String uri);

	/**
	 * @return a plain literal node
	 */
	public N createLiteral(String value);

}
