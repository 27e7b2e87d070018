/*
 * Sends a SPARQL query text to the query processor of a user given by IRI. A cached processor is
 * used when present. Otherwise the user's pseudonym is read from local storage, the communication
 * layer looks up processors for it, and the last one returned is cached and used. A failure with a
 * cached processor drops the entry and retries once uncached, while an uncached failure drops the
 * entry and is rethrown.
 */
package eu.cysaria.system.query.jenaderivates.onetime;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.generic.sparql.model.GraphNode;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.query.IQueryProcessor;
import eu.cysaria.system.communication.query.SerializableResults;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.InvocationException;

import java.util.List;

public class RemoteQueryExecution<TripleType, NodeType> {

	private final StorageForQueryProcessor<Query, ResultSet, TripleType, NodeType> sds;
	private final ICommunication remoting;
	private QueryProcessorCache cache;
	
	
	public RemoteQueryExecution(StorageForQueryProcessor<Query, ResultSet, TripleType, NodeType> sds, ICommunication remoting, QueryProcessorCache cache) {
		if(sds != null && remoting != null) {
			this.sds = sds;
			this.remoting = remoting;
			this.cache = cache;
		} else {
			 throw new NullPointerException("Parameter must not be null");
		}
	}
	
	/**
	 * The user node is cast to Iri, so any other GraphNode, such as a variable, raises
	 * ClassCastException.
	 */
	public CompactSparqlQueryResults executeForUser(GraphNode user, String queryToSend) throws InvocationException {
		IQueryProcessor targetQueryProcessor = getCached((Iri)user);
		if(isCached(targetQueryProcessor)) {
			return executeCached((Iri)user, targetQueryProcessor, queryToSend);
		} else {
			return executeUncached((Iri)user, queryToSend);
		}
	}
	
	private IQueryProcessor getCached(Iri user) {
		return cache.get(user);
	}
	
	private boolean isCached(IQueryProcessor remoteProcessor) {
		return remoteProcessor != null;
	}
	
	/**
	 * A cached processor may have gone stale, so on failure the entry is invalidated and the query
	 * is sent again through fresh resolution, exactly once.
	 */
	private CompactSparqlQueryResults executeCached(Iri user,
			IQueryProcessor targetQueryProcessor, String queryToSend) throws InvocationException {
		try {
			Logging.debug(getClass(), "Send query (" + queryToSend + ") for user " + user);
			SerializableResults result = targetQueryProcessor.executeOnetime(queryToSend);
			Logging.debug(getClass(), "Result of remote query is: " + result.getResults());
			return result.getResults();
		} catch(InvocationException e) {
			cache.invalidate(user);
			return executeUncached(user, queryToSend);
		}
	}

	/**
	 * The try covers both resolution and execution, so a failure in pseudonym lookup, processor
	 * lookup or the remote call invalidates the cache entry before it is rethrown.
	 */
	private CompactSparqlQueryResults executeUncached(Iri user, String queryToSend) throws InvocationException {
		try {
			IQueryProcessor targetQueryProcessor = resolveQueryProcessor(user);
			Logging.debug(getClass(), "Send query (" + queryToSend + ") for user " + user);
			SerializableResults result = targetQueryProcessor.executeOnetime(queryToSend);
			Logging.debug(getClass(), "Result of remote query is: " + result.getResults());
			return result.getResults();
		} catch(InvocationException e) {
			cache.invalidate(user);
			throw e;
		}
	}
	
	/**
	 * The processor is cached as soon as it is resolved, before it has run any query.
	 */
	private IQueryProcessor resolveQueryProcessor(GraphNode user) throws InvocationException {
		Pseudonym pseudonym = getPseudonymFor((Iri)user);
		IQueryProcessor processor = resolveQueryProcessor(pseudonym);
		cache.add((Iri)user, processor);
		return processor;
	}
	
	/**
	 * Takes the last processor in the returned list. An empty list, or a null as the last element,
	 * raises InvocationException.
	 */
	private IQueryProcessor resolveQueryProcessor(Pseudonym pseudonym) throws InvocationException {
		List<IQueryProcessor> remoteProcessors = remoting.lookupQueryProcessor(pseudonym);
		if(!remoteProcessors.isEmpty() && remoteProcessors.get(remoteProcessors.size() - 1) != null) {
			return remoteProcessors.get(remoteProcessors.size() - 1);
		} else {
			throw new InvocationException("Could not resolve remote query processor for pseudonym:" + pseudonym.asString() + ")");
		}
	}
	

	/**
	 * The IRI is placed into a SELECT over the pseudonym property, and the "pseudo" literal of the
	 * first solution is used. With no solution the user counts as unknown and InvocationException
	 * is thrown.
	 */
	private Pseudonym getPseudonymFor(Iri userIri) throws InvocationException {
		SparqlQueryResults results = sds.queryForSparqlQueryResults("SELECT ?pseudo WHERE { " + userIri.asSparqlString() + " <" + "http://www.cysaria-ict.eu/ont/pseudo" + "> ?pseudo}");
		if(results.size() == 0) {
			throw new InvocationException("Could not resolve remote query processor, user with iri " + userIri + " not found in local storage");
		} else {
			SparqlQuerySolution result = results.iterator().next();
			String pseudonym = result.getLiteralFor("pseudo");
			Logging.debug(getClass(), "Found pseudonym '" + pseudonym +"' for requested user (" + userIri + ")");
			return Pseudonym.fromString(pseudonym);
		}
	}
	

}
