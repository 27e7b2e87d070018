/*
 * Collects partial result sets for one distributed query, one for each remote service part and one
 * for the local part. It then evaluates the full query over them inside the storage's
 * intermediate-result area. Results are kept in collection order until executeQuery loads them
 * into the storage, runs the full query and clears that area again. The list itself is never
 * cleared, so each instance serves one query.
 */
package eu.cysaria.system.query.jenaderivates.onetime;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.ServicePattern;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.json.JsonResultSet;
import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.query.generic.privacy.PrivacyQueryVerifier;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.InvocationException;

import java.util.LinkedList;

public class IntermediateResultStorage<Triple, Node> {

	private StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds;
	private RemoteQueryExecution<Triple, Node> remoteQueryExecution;
	private PrivacyQueryVerifier<ResultSet, Triple, Node> verifier;
	private BindingFactory bindingFactory;
	
	/**
	 * Pairs a query text with its result set; executeQuery passes both to the storage.
	 */
	private class Result {
		String query;
		ResultSet result;
	}
	
	private LinkedList<Result> results = new LinkedList<Result>();
	
	public IntermediateResultStorage(StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds,
			RemoteQueryExecution<Triple, Node> remoteQueryExec,
			PrivacyQueryVerifier<ResultSet, Triple, Node> verifier,
			BindingFactory bindingFactory) {
		// All four collaborators are required; if any is null a NullPointerException is thrown and
		// no field is set.
		if(sds != null && remoteQueryExec != null && verifier != null && bindingFactory != null) {
			this.sds = sds;
			this.verifier = verifier;
			this.remoteQueryExecution = remoteQueryExec; 
			this.bindingFactory = bindingFactory;
			Logging.debug(getClass(), "Created instance of " + getClass().getName() + " with storage:" + sds + " and remote query execution:" + remoteQueryExecution);
		} else {
			throw new NullPointerException("Parameter must not be null");
		}
	}
	
	/**
	 * Builds the local part of the query with every result variable projected, then lets the
	 * verifier run it on the storage for the caller, so only data the caller may see is stored.
	 */
	public void collectLocalResults(SelectQuery query, CallerContext context) {
		SelectQuery localQuery = query.getLocalQueryForAllResultVariables();
		String queryToExecute = localQuery.asSparqlString();
		Logging.debug(getClass(), "Execute local query: " + queryToExecute);
		ResultSet result = verifier.filter(context, queryToExecute, sds);
		Logging.debug(getClass(), "Result of local query is: " + result);
		addIntermediateResultFor(queryToExecute, result);
	}

	private void addIntermediateResultFor(String query, ResultSet result) {
		Result res = new Result();
		res.query = query;
		res.result = result;
		results.add(res);
	}
	
	/**
	 * Each remote part is queried in turn. A failure in a non-silent part is rethrown and stops
	 * the remaining parts. A failed silent part is removed from the query's pattern instead.
	 */
	public void collectRemoteResults(SelectQuery query) throws InvocationException {
		for(ServicePattern remotePart : query.getQueryPattern().getRemoteParts()) {
			try {
				collectRemoteResult(remotePart);
			} catch (InvocationException e) {
				if(!remotePart.isSilent()) {
					throw e;
				}
				// A failed silent part adds nothing, so the join runs without it.
				query.getQueryPattern().removeRemotePart(remotePart);
			}
		}
	}
	
	/**
	 * Sends the remote part's query for all variables to the part's endpoint, then wraps the
	 * compact JSON answer as a JsonResultSet so it can be stored like a local result.
	 */
	private void collectRemoteResult(ServicePattern pattern) throws InvocationException {
		String queryToSend = pattern.getRemoteQueryForAll().asSparqlString();
		CompactSparqlQueryResults result = remoteQueryExecution.executeForUser(pattern.getEndPoint(), queryToSend);
		System.out.println("res: " + result.asJson());
		addIntermediateResultFor(queryToSend, new JsonResultSet(result.asJson(), bindingFactory));
	}

	/**
	 * Locks on the storage because its intermediate-result area is shared, so loading, querying
	 * and resetting happen as one step for callers that also lock it. The reset runs before
	 * returning so the next query starts from an empty area. The returned string is JSON, which
	 * callers parse.
	 */
	public String executeQuery(SelectQuery query) {
		synchronized(sds) {
			for(Result res : results) {
				sds.addIntermediateResult(res.query, res.result);
			}
			SelectQuery fullQuery = query.getFullQuery();
			Logging.debug(getClass(), "Execute full query ("+ fullQuery.asSparqlString() +") on intermediate results.");
			String result = sds.queryIntermediateForResultSet(fullQuery.asSparqlString());
			Logging.debug(getClass(), "Result of full query is:" + result);
			sds.resetIntermediateResults();
			return result;
		}
	}
	
	
}
