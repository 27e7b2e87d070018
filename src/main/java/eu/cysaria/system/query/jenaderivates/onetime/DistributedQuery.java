/*
 * Wraps one parsed SELECT query and runs it through an IntermediateResultStorage: results of the
 * remote service parts are gathered first, then the local part filtered for the caller, and
 * finally the full query is evaluated over all of them. Queries whose service patterns have no
 * bound endpoint go through fromGraphPattern, which needs a graph pattern pointing at a fixed
 * user-graph IRI and throws IllegalArgumentException when there is none.
 */
package eu.cysaria.system.query.jenaderivates.onetime;

import eu.cysaria.sdk.api.generic.sparql.model.GraphNode;
import eu.cysaria.sdk.api.generic.sparql.model.GraphPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.QueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.spi.privacy.CallerContext;

import info.dalmeto.base.system.InvocationException;

import org.pelsarix.yasoop.parser.ParseException;

class DistributedQuery {
	
	private SelectQuery theQuery;
	
	
	public DistributedQuery(SelectQuery query) {
		if(query.hasServicePatternWithUnboundEndpoint()) {
			theQuery = fromGraphPattern(query);
		} else {
			theQuery = query;
		}
	}
	
	private SelectQuery fromGraphPattern(SelectQuery query) {
		GraphPattern pattern = getGraphPatternToResolveEndpoints(query);
		if(pattern == null) {
			throw new IllegalArgumentException("Query contains no graph pattern to resolve service endpoints");
		}
		// resolving the service endpoints from the graph pattern is not implemented
		return null;
	}
	
	/**
	 * Looks only at the local parts of the top-level pattern, in order, and returns the first
	 * graph pattern whose endpoint is an Iri equal to the fixed user-graph IRI. Endpoints that are
	 * not Iri nodes, such as variables, are skipped, and null comes back when nothing matches.
	 */
	private GraphPattern getGraphPatternToResolveEndpoints(SelectQuery query) {
		for(QueryPattern pattern : query.getQueryPattern().getLocalParts()) {
			if(pattern instanceof GraphPattern) {
				GraphPattern g = (GraphPattern)pattern;
				GraphNode graph = g.getEndPoint();
				if(graph instanceof Iri && ((Iri) graph).getValue().equals("http://www.cysaria.eu/users")) {
					return g;
				}
			}
		}
		return null;
	}
	
	public String asSparqlOneOneQuery() throws ParseException {
		return theQuery.asSparqlString();
	}
	
	
	/**
	 * Remote results are collected before the local ones so that any silent service that failed
	 * has already been removed from the query pattern before the full query is built in
	 * executeQuery.
	 */
	public String executeOn(CallerContext context, IntermediateResultStorage intermediateResults) throws InvocationException {
		intermediateResults.collectRemoteResults(theQuery);
		intermediateResults.collectLocalResults(theQuery, context);
		return intermediateResults.executeQuery(theQuery);
	}

}
