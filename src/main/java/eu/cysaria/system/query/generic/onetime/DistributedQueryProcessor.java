package eu.cysaria.system.query.generic.onetime;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.QueryExecutionException;
import eu.cysaria.sdk.spi.privacy.CallerContext;

/**
 * An interface for processing one-time SPARQL queries.
 * 
 */
public interface DistributedQueryProcessor {

    /**
     * Executes the given one-time SPARQL query.
     * 
     * @param context
     *            The caller context for the privacy-aware execution of the
     *            query.
     * @param query
     *            A SPARQL query that will be executed once.
     * @return The results of the query.
     * @throws QueryExecutionException
     *             If anything goes wrong during query execution.
     */
    CompactSparqlQueryResults executeOnetimeSparqlQuery(CallerContext context, String query)
            throws QueryExecutionException;

}
