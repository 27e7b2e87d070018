/*
 * Implements one-time SPARQL execution by forwarding the caller context and query text to the
 * DistributedQueryProcessor fixed at construction.
 */
package eu.cysaria.system.query.generic;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.QueryExecutionException;
import eu.cysaria.sdk.spi.lod.QueryProcessor;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.query.generic.onetime.DistributedQueryProcessor;

/**
 * A basic QueryProcessor that delegates one-time queries to a
 * DistributedQueryProcessor.
 * 
 */
public abstract class AbstractQueryProcessor implements QueryProcessor {

    private DistributedQueryProcessor oqp;

    public AbstractQueryProcessor(DistributedQueryProcessor oqp) {
        // Rejecting null here lets the delegation below rely on the delegate always being present.
        if (oqp == null) {
            throw new NullPointerException();
        }
        this.oqp = oqp;
    }

    @Override
    public CompactSparqlQueryResults executeOnetimeSparqlQuery(CallerContext context, String query)
            throws QueryExecutionException {

        // Results and any QueryExecutionException from the delegate pass through unchanged.
        return oqp.executeOnetimeSparqlQuery(context, query);
    }

}
