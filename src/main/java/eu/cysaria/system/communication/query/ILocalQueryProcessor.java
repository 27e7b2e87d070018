/*
 * One-time queries return CompactSparqlQueryResults directly rather than the SerializableResults
 * wrapper used by IQueryProcessor.
 */
package eu.cysaria.system.communication.query;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.spi.privacy.CallerContext;

public interface ILocalQueryProcessor {
    CompactSparqlQueryResults executeOnetime(CallerContext context, String query);
    String executeContinuous(CallerContext context, String query);
}
