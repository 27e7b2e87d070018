/*
 * Rewrites a SELECT query text so that its first SERVICE part is fanned out to a list of
 * receivers. Each receiver gets a new ServicePattern with the same inner pattern and the receiver
 * IRI as its endpoint, and it is appended to the top-level pattern. The original service part is
 * then removed and the query is serialised back to SPARQL.
 */
package eu.cysaria.system.query.jenaderivates.onetime;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.ServicePattern;
import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.system.query.generic.onetime.QueryFactory;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yasoop.parser.ParseException;

public class DistributedQueryFactory<TripleType, NodeType> {

	private final QueryFactory queryFactory;
	private final SemanticDataStorage<ResultSet, Triple, Node> sds;
	
	/**
	 * A null storage is rejected with NullPointerException, and the query parser is only created
	 * once that check has passed.
	 */
	public DistributedQueryFactory(SemanticDataStorage<ResultSet, Triple, Node> sds) {
		if(sds != null) {
			this.sds = sds; 
			queryFactory = new QueryFactory();
		} else {
			throw new NullPointerException();
		}
	}
	
	
	/**
	 * Example: with receivers A and B and one SERVICE block, the result holds two SERVICE blocks
	 * with the same inner pattern, one for endpoint A and one for endpoint B. With an empty list
	 * the SERVICE block is simply dropped. The query text must contain at least one remote part.
	 */
	public String constructDistributedQueryFromReceiverList(List<String> receiverIris, String queryAsText) throws ParseException {
		SelectQuery query = queryFactory.parseQuery(queryAsText);
		ServicePattern remoteQueryPatternPart = getRemoteQueryPatternPart(query);
		ComposedQueryPattern remoteQueryPattern = remoteQueryPatternPart.getQueryPattern();
		ComposedQueryPattern totalQueryPattern = query.getQueryPattern();
		for(String receiver : receiverIris) {
			ServicePattern remotePart = constructRemotePart(remoteQueryPattern, receiver);
			totalQueryPattern.add(remotePart);
		}
		// The original part is taken out only after all copies have been added, because its inner
		// pattern is the one every copy refers to.
		removeOriginalRemotePart(query, remoteQueryPatternPart);
		return query.asSparqlString();
	}
	
	public String constructDistributedQueryFromLocalSubquery(String receiverQueryAsText, String queryAsText) throws ParseException {
		sds.queryForResultSet(receiverQueryAsText);
		// endpoints are not extracted from the receiver query result, so the list stays empty
		List<String> remoteEndpoints = new ArrayList<String>();
		return constructDistributedQueryFromReceiverList(remoteEndpoints, queryAsText);
	}
	
	
	/**
	 * Takes the first remote part in iteration order. A query without remote parts makes
	 * Iterator.next throw NoSuchElementException.
	 */
	private ServicePattern getRemoteQueryPatternPart(SelectQuery query) {
		return query.getQueryPattern().getRemoteParts().iterator().next();
	}
	
	private ServicePattern constructRemotePart(ComposedQueryPattern remoteQueryPattern, String receiver) {
		ServicePattern service = new ServicePattern();
		service.setQueryPattern(remoteQueryPattern);
		service.setEndPoint(new Iri(receiver));
		return service;
	}
	
	private void removeOriginalRemotePart(SelectQuery query, ServicePattern remoteQueryPatternPart) {
		query.getQueryPattern().removeRemotePart(remoteQueryPatternPart);
	}
	
}
