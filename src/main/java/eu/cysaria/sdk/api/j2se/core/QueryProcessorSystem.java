/*
 * Wraps a J2SE SPARQL query processor, built over the given storage, communication layer and
 * privacy manager, and exposes it as the local query-processor interface. One-time queries return
 * compact result sets, and continuous queries return whatever string the processor gives back.
 */
package eu.cysaria.sdk.api.j2se.core;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.QueryExecutionException;
import eu.cysaria.sdk.spi.lod.QueryProcessor;
import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.query.ILocalQueryProcessor;
import eu.cysaria.system.query.j2se.QueryProcessorForJ2SE;

import info.dalmeto.base.log.Logging;

public class QueryProcessorSystem extends AbstractSystem implements ILocalQueryProcessor {
	
	private QueryProcessor queryProcessor;
	
	public QueryProcessorSystem(ICommunication pComm,
			StorageForQueryProcessor<Query, ResultSet, Triple, Node> store, PrivacyManager pm) {
		queryProcessor = new QueryProcessorForJ2SE(store, pComm, pm);
	}
	
	@Override
	public CompactSparqlQueryResults executeOnetime(CallerContext caller, String query) {
		Logging.debug(getClass(), "Executing onetime query: " + query);
		
		// A QueryExecutionException is logged and turned into CompactSparqlQueryResults.EMPTY, so
		// the caller gets an empty result instead of an exception; unchecked exceptions still
		// propagate.
		try {
			return queryProcessor.executeOnetimeSparqlQuery(caller, query);
		} catch (QueryExecutionException e) {
			Logging.error(QueryProcessorSystem.class,
					"exception while executing query", e);
		}
		
		return CompactSparqlQueryResults.EMPTY;
	}

	@Override
	public String executeContinuous(CallerContext caller, String query) { 
		Logging.debug(getClass(), "Executing continuous query: " + query);
		// Unlike executeOnetime, nothing is caught here, so failures reach the caller.
		return queryProcessor.executeContinuousSparqlQuery(caller, query);
	}	
}
