package eu.cysaria.sdk.spi.lod;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.QueryExecutionException;
import eu.cysaria.sdk.spi.privacy.CallerContext;

/**
 * A query processor receives and executes incoming queries.
 * 
 * 
 */
public interface QueryProcessor {
	/**
	 * Process a one-time SPARQL query query and returns the query results, or
	 * throws an exception if the query is malformed.
	 * 
	 * @param callerContext Identification of a service that issued the current query.
	 * @param sparqlQuery
	 *            SPARQL query string to be processed.
	 * @return The result set of the query.
	 * @throws QueryExecutionException Invalid sparqlQuery format.
	 */
	CompactSparqlQueryResults executeOnetimeSparqlQuery(CallerContext callerContext,
			String sparqlQuery) throws QueryExecutionException;

	/**
	 * Process a continuous SPARQL query query and returns the query ID (IRI).
	 * 
	 * @param callerContext Identification of a service that issued the current query.
	 * @param sparqlQuery
	 *            SPARQL query string to be processed.
	 * @return Query ID (IRI).
	 */
	String executeContinuousSparqlQuery(CallerContext callerContext,
			String sparqlQuery);
}
