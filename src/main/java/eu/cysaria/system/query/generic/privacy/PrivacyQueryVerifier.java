package eu.cysaria.system.query.generic.privacy;

import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.sdk.spi.privacy.CallerContext;

/**
 * Defines the contract for the privacy verifications before/after a SPARQL query execution.
 *
 * @param <ResultSetType>
 *            the query result type ( some times it is the return type of the local store. Say, <ResultSetType> is Model, <TripleType> may be {@link Statement} ).
 * @param <TripleType>
 *            the type of the triple/statement that composes the result of a query.
 * @param <NodeType>
 *            the type of the triple's arguments (subject, object, predicate).
 */
public interface PrivacyQueryVerifier<ResultSetType, TripleType, NodeType> {

	/**
	 * Must verify if there is true permission to show it.
	 *
	 * @param ctx
	 * @param query
	 * @return
	 */
	boolean verify(CallerContext ctx, String query);

	/**
	 * Must filter a given result based on the privacy tags from the given query and/or from the privacy data store. The result set type is determined by the data store type.
	 *
	 * @param ctx
	 * @param query
	 * @param semanticStore
	 *
	 * @return a filtered set/model/... of R type.
	 */
	ResultSetType filter(CallerContext ctx, String query, final SemanticDataStorage<ResultSetType, TripleType, NodeType> semanticStore);
}
