package eu.cysaria.sdk.spi.lod;

import eu.cysaria.sdk.data.SemanticDataStorage;

/**
 * The storage interface for the query processor.
 * 
 * 
 * @param <QueryType>
 *            Type of the storage query.
 * @param <ResultSetType>
 *            Data type for a query result set
 * @see SemanticDataStorage
 */
public interface StorageForQueryProcessor<QueryType, ResultSetType, TripleType, NodeType>
		extends SemanticDataStorage<ResultSetType, TripleType, NodeType> {
	/**
	 * Removes all intermediate results stored.
	 */
	void resetIntermediateResults();

	/**
	 * Add an intermediate query result.
	 * 
	 * @param label
	 *            Textual label for the given result set that can be used to
	 *            query for the result.
	 * @param result
	 *            The intermediate query result, which may be required by some
	 *            query operators.
	 */
	void addIntermediateResult(String label, ResultSetType result);

	/**
	 * Add an intermediate query result. The query-based label of must be
	 * resolvable with {@link #queryIntermediateForResultSet(String)}. And the
	 * query-based resolution of the label must return a result set matching the
	 * one given with this method. However, the storage layer implementation may
	 * choose its preferred query language that is internally used, including
	 * any logic transform necessary for generating the query string from the
	 * abstract query or parsing a string query.
	 * 
	 * @param sparqlQuery
	 *            SPARQL query to label the intermediate result.
	 * @param result
	 *            The intermediate query result, which may be required by some
	 *            query operators.
	 */
	void addIntermediateResult(QueryType sparqlQuery, ResultSetType result);

	/**
	 * Query by label for the corresponding intermediate result set stored.
	 * 
	 * @param label
	 *            Textual label of an intermediate result set that is currently
	 *            stored.
	 * @return Intermediate result set with a given label.
	 */
	String queryIntermediateForResultSet(String label);

	/**
	 * Query by label (represented as a query) for the corresponding intermediate
	 * result set stored. Similarly to
	 * {@link #queryIntermediateForResultSet(String)}, but with label represented
	 * as a query. The internal use of the query must be the same as in
	 * {@link #addIntermediateResult(Object, Object)}.
	 * 
	 * @param sparqlQuery
	 *            Query representing the label of an intermediate result set
	 *            that is currently stored.
	 * @return Intermediate result set with a given label.
	 */
	ResultSetType queryIntermediateForResultSet(QueryType sparqlQuery);
}
