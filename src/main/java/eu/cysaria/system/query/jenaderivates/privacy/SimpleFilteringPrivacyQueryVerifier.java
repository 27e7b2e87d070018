/*
 * Applies a SimplePrivacyManager in two stages. First the whole query is checked against the
 * caller's allowed predicates. If it passes, the result rows are filtered by the IRIs bound to
 * variables that stand in predicate position. Local callers skip both stages, and a refused query
 * gets an empty in-memory result set.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;
import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.SimplePrivacyManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelsarix.yasoop.parser.ParseException;

public class SimpleFilteringPrivacyQueryVerifier{

	private SimplePrivacyManager<String> privacyManager;
    private static final String notValidSPARQL = "The given query is not valid SPARQL";
	
	
	public SimpleFilteringPrivacyQueryVerifier(SimplePrivacyManager<String> privacyManager) {
		this.privacyManager = privacyManager;
	}

	/**
	 * Takes the query first and the context second, the reverse of filter's argument order.
	 */
	public boolean verify(String query, CallerContext context) {
		return privacyManager.verifyQuery(query, context);
	}

	 public ResultSet filter(CallerContext context, String query,
	         SemanticDataStorage<ResultSet, Triple, Node> sds) {
	     if (context.isLocal()) {
	         return sds.queryForResultSet(query);
	     }
	     // The query is judged as a whole before it runs, so a refused query never reaches the
	     // storage.
	     boolean canAccess = privacyManager.verifyQuery(query, context);
	     if(canAccess){
	    	 ResultSet result = sds.queryForResultSet(query);
	         // The query is parsed a second time here to find the variables in predicate position,
	         // which verifyQuery does not check.
	         return new SimpleFilteringResultSet(result, context,
	        		 privacyManager, extractListOfPredicateAreVarsFromQuery(query));
	     }
	     else{
	    	 return new ResultSetMem();
	     }
	 }
	 
	 
	    private  Set<String> extractListOfPredicateAreVarsFromQuery(String query) {
	        Set<String> predicates = new HashSet<String>();
	        
	        SparqlQueryParser parser = new SparqlQueryParser();
	        SelectQuery parsedQuery = null;
	        try {
	        	parsedQuery = parser.create(query);
	        } catch (ParseException e) {
	            // Parse failures surface as IllegalArgumentException, with the parse error as the
	            // cause.
	            throw new IllegalArgumentException(notValidSPARQL, e);
	        }
	        
	        List<TriplePattern> triples = parsedQuery.getQueryPattern().getAllTriples();
	        for (TriplePattern triple: triples){
	        	// Only variables in predicate position are kept: for "?s ?p ?o" the set holds the
	        	// rendered form of ?p, and constant predicates are left to verifyQuery.
	        	if(triple.getPredicate() instanceof Variable){
	        		String predicate = triple.getPredicate().asSparqlString();
	        		predicates.add(predicate.replaceFirst("^<(.*)>$", "$1"));
	        	}
	        }
	        return predicates;
	    }

	
}
