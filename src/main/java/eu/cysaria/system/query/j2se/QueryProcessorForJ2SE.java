package eu.cysaria.system.query.j2se;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.query.generic.AbstractQueryProcessor;
import eu.cysaria.system.query.jenaderivates.onetime.DistributedQueryProcessorForJenaDerivates;
import eu.cysaria.system.storage.j2se.BindingFactoryForJ2SE;

/**
 * The query processor of the J2SE platform: one-time queries run through a
 * {@link DistributedQueryProcessorForJenaDerivates} over the given store, with privacy checks by
 * the given manager. Continuous queries are not handled here; they go through the CQELS
 * processor.
 */
public class QueryProcessorForJ2SE extends AbstractQueryProcessor {

	/**
	 * Creates a query processor.
	 * 
	 * @param store the store the queries run on
	 * @param remoting the communication used for the SERVICE parts of a query
	 * @param privacyManager decides what remote callers may read
	 */
	public QueryProcessorForJ2SE(StorageForQueryProcessor<Query, ResultSet, Triple, Node> store,
			ICommunication remoting, PrivacyManager privacyManager) {
		// The J2SE binding factory is chosen here, so the shared processor builds bindings for
		// this platform's Jena variant.
		super(new DistributedQueryProcessorForJenaDerivates(store, remoting, privacyManager,
				new BindingFactoryForJ2SE()));
	}

	/**
	 * Refuses, since continuous queries go through the CQELS processor.
	 * 
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public String executeContinuousSparqlQuery(CallerContext callerContext, String sparqlQuery) {
		// Thrown on every call, whatever the arguments, so continuous queries must be routed to
		// the CQELS processor.
		throw new UnsupportedOperationException(
				"Continuous queries are handled by the CQELS processor, not by " + getClass().getSimpleName());
	}

}
