/*
 * Entry point for one-time SPARQL queries. It checks the query text with the privacy verifier,
 * parses it, and sends it down one of three paths: a single remote service forwarded to its
 * endpoint, a distributed query joined over intermediate results, or a purely local query filtered
 * for the caller. Parse failures and remote invocation failures both surface as
 * QueryExecutionException. The constructors differ only in whether the verifier is passed in or
 * built as FilteringPrivacyQueryVerifier2 from a PrivacyManager. When no cache is passed, each
 * processor instance gets its own fresh QueryProcessorCache.
 */
package eu.cysaria.system.query.jenaderivates.onetime;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.ServicePattern;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.QueryExecutionException;
import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.json.JsonResultSet;
import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.query.generic.onetime.DistributedQueryProcessor;
import eu.cysaria.system.query.generic.privacy.PrivacyQueryVerifier;
import eu.cysaria.system.query.jenaderivates.privacy.FilteringPrivacyQueryVerifier2;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.InvocationException;

import org.pelsarix.yasoop.parser.ParseException;
import org.json.JSONException;

public class DistributedQueryProcessorForJenaDerivates implements DistributedQueryProcessor {

	/**
	 * One parser instance serves every call on this processor.
	 */
	private final SparqlQueryParser QUERY_PARSER = new SparqlQueryParser();
	private final StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds;
	private final ICommunication remoting;
	private final PrivacyQueryVerifier<ResultSet, Triple, Node> verifier;
	private final BindingFactory bindingFactory;
	/**
	 * Handed to every RemoteQueryExecution this processor creates, so remote processors resolved
	 * for one query are reused by later queries.
	 */
	private final QueryProcessorCache cache;	
	
	public DistributedQueryProcessorForJenaDerivates(StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds, 
			ICommunication remoting, 
			PrivacyQueryVerifier<ResultSet, Triple, Node> verifier,
			BindingFactory bindingFactory) {
		this(sds, remoting, verifier, bindingFactory, new QueryProcessorCache());
	}

	public DistributedQueryProcessorForJenaDerivates(StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds, 
			ICommunication remoting, 
			PrivacyQueryVerifier<ResultSet, Triple, Node> verifier,
			BindingFactory bindingFactory,
			QueryProcessorCache cache) {
		// All five dependencies are required, and any null one raises NullPointerException before
		// a field is assigned.
		validateParameter(sds);
		validateParameter(remoting);
		validateParameter(verifier);
		validateParameter(bindingFactory);
		validateParameter(cache);
		this.sds = sds;
		this.remoting = remoting;
		this.verifier = verifier;
		this.bindingFactory = bindingFactory;
		this.cache = cache;
	}
	
	public DistributedQueryProcessorForJenaDerivates(StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds, 
			ICommunication remoting, PrivacyManager manager,
			BindingFactory bindingFactory) {
		this(sds, remoting, manager, bindingFactory, new QueryProcessorCache());
	}

	public DistributedQueryProcessorForJenaDerivates(StorageForQueryProcessor<Query, ResultSet, Triple, Node> sds, 
			ICommunication remoting, PrivacyManager manager,
			BindingFactory bindingFactory,
			QueryProcessorCache cache) {
		validateParameter(sds);
		validateParameter(remoting);
		validateParameter(manager);
		validateParameter(bindingFactory);
		validateParameter(cache);
		this.sds = sds;
		this.remoting = remoting;
		// Only the verifier built from the manager is kept; the manager itself is not stored.
		this.verifier = new FilteringPrivacyQueryVerifier2(manager);
		this.bindingFactory = bindingFactory;
		this.cache = cache;
	}
	
	@Override
	public CompactSparqlQueryResults executeOnetimeSparqlQuery(CallerContext context, String queryAsText) throws QueryExecutionException {
		try {
			// Only verification is serialised on this instance, while parsing and execution can
			// run in parallel. A rejected query returns the shared empty result instead of an
			// exception.
			synchronized (this) {				
				if(!verifier.verify(context, queryAsText)) {
					return CompactSparqlQueryResults.EMPTY;
				}
			}
			SelectQuery query = createQuery(queryAsText); 
			CompactSparqlQueryResults result = execute(context, query);
			Logging.log(getClass(), "Result:" + result);
			return result;
		} catch (ParseException e) {
			throw new QueryExecutionException(queryAsText, "Error while parsing query", e);
		} catch (InvocationException e) {
			throw new QueryExecutionException(queryAsText, "Error while executing remote query part", e);
		}
	}
	
	private void validateParameter(Object obj) {
		if(obj == null) {
			throw new NullPointerException("Passed parameter " + obj + " must not be NULL");
		}
	}

	
	private SelectQuery createQuery(String query) throws ParseException {
		Logging.debug(getClass(), "Received query (" + query + ")");
		return QUERY_PARSER.create(query);
	}
	
	/**
	 * Order of checks: simple-remote is tested first, then distributed, and anything else runs
	 * locally.
	 */
	private CompactSparqlQueryResults execute(CallerContext context, SelectQuery query) throws InvocationException {
		if(query.isSimpleRemote()) {
			return executeSimpleRemote(context, query);
		} else if(query.isDistributed()) {
			return executeDistributed(context, query);
		}
		return executeLocal(context, query);
	}
	
	/**
	 * Uses only the first service pattern. A copy of the query gets that pattern's inner pattern
	 * as its whole pattern, which strips the SERVICE wrapper while keeping the rest of the query,
	 * and that text is sent to the pattern's endpoint. The caller context plays no part on this
	 * path.
	 */
	private CompactSparqlQueryResults executeSimpleRemote(CallerContext context, SelectQuery query) throws InvocationException {
		RemoteQueryExecution<Triple, Node> remQueryExec = new RemoteQueryExecution<Triple, Node>(sds, remoting, cache);
		ServicePattern pattern = query.getServicePatterns().iterator().next();
		SelectQuery remoteQuery = new SelectQuery(query);
		remoteQuery.setQueryPattern(pattern.getQueryPattern());
		String queryToSend = remoteQuery.asSparqlString();
		return remQueryExec.executeForUser(pattern.getEndPoint(), queryToSend);
	}

	/**
	 * Builds a new remote execution and result storage for each call; both share this processor's
	 * cache and storage. The joined result comes back as JSON text and is parsed here, and a
	 * JSONException is wrapped as InvocationException, which the caller reports as a remote
	 * execution error.
	 */
	private CompactSparqlQueryResults executeDistributed(CallerContext context, SelectQuery query) throws InvocationException {
		RemoteQueryExecution<Triple, Node> remQueryExec = new RemoteQueryExecution<Triple, Node>(sds, remoting, cache);
		IntermediateResultStorage<Triple, Node> intermediateResults = new IntermediateResultStorage<Triple, Node>(sds, remQueryExec, this.verifier, bindingFactory);
		intermediateResults.collectRemoteResults(query);
		intermediateResults.collectLocalResults(query, context);
		try {
			return CompactSparqlQueryResults.fromJson(intermediateResults.executeQuery(query));
		} catch (JSONException e) {
			throw new InvocationException("Could not parse result.", e);
		}
	}

	/**
	 * The verifier runs the query against the storage for the given caller. The result set is
	 * converted to JSON and parsed back into compact form. A parse failure is logged and yields
	 * the empty result rather than an exception.
	 */
	private CompactSparqlQueryResults executeLocal(CallerContext context, SelectQuery query) {
		ResultSet resultSet = this.verifier.filter(context, query.asSparqlString(), this.sds);
		JsonResultSet result = new JsonResultSet(resultSet, bindingFactory);
		System.out.println("XX: " + result.asJsonString());
		try  {
			return CompactSparqlQueryResults.fromJson(result.asJsonString());
		} catch(JSONException e) {
			Logging.error(getClass(), "Failed to parse result set.", e);
			return CompactSparqlQueryResults.EMPTY;
		}
	}
}
