/*
 * Checks a remote caller's SPARQL query against the privacy manager by deriving ontology classes
 * from the query's constant predicates and objects. It then filters each returned row the same way
 * through FilteringResultSet2. Null or local callers are neither checked nor filtered. A refused
 * query yields an empty in-memory result set rather than an error.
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
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.query.generic.privacy.ClassesAndPredicatesMap;
import eu.cysaria.system.query.generic.privacy.PrivacyQueryVerifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelsarix.yasoop.parser.ParseException;

public class FilteringPrivacyQueryVerifier2 implements
        PrivacyQueryVerifier<ResultSet, Triple, Node> {

    /**
     * Loaded once per instance and used to turn IRIs into the class names passed to canAccess.
     */
    private ClassesAndPredicatesMap classes_map;
    private final PrivacyManager privacyManager;
    private static final String notValidSPARQL = "The given query is not valid SPARQL";
    
    public FilteringPrivacyQueryVerifier2(PrivacyManager privacyManager) {
    	this.classes_map = ClassesAndPredicatesMap.cysariaOnt();
    	this.privacyManager = privacyManager;
    }
    

    @Override
    public boolean verify(CallerContext context, String query) {
    	// A null context is treated like a local one and allowed.
    	if (context != null && !context.isLocal()) {
    		// canAccess takes a list, so the derived set is copied, in the set's iteration order.
    		List<String> listOfRequestContext = new ArrayList<String>(this.getListOfContexts(query));

    		return this.privacyManager.canAccess(context, listOfRequestContext);
    	}
    	return true;
    }

    @Override
    public ResultSet filter(CallerContext caller, String query,
            SemanticDataStorage<ResultSet, Triple, Node> sds) {
    	if (caller != null && !caller.isLocal()) {
    		// filter calls verify itself, so callers need not verify first. An accepted query runs
    		// in full, and its rows are then checked again one by one.
    		if (this.verify(caller, query)) {
    			return new FilteringResultSet2(sds.queryForResultSet(query), this.privacyManager, caller);
    		}
    		else
    			return new ResultSetMem();
    	}
    	else {
    		return sds.queryForResultSet(query);
    	}
    }
    

    private Set<String> getListOfContexts(String query) {
        Set<String> IRIs = new HashSet<String>();
        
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
            // Only constant terms are collected: subjects are never read, and variables in
            // predicate or object position are skipped.
            if (!(triple.getPredicate() instanceof Variable)){
                String iri = triple.getPredicate().asSparqlString();
                IRIs.add(iri.replaceFirst("^<(.*)>$", "$1"));
            }
            if (!(triple.getObject() instanceof Variable)){
                String iri = triple.getObject().asSparqlString();
                IRIs.add(iri.replaceFirst("^<(.*)>$", "$1"));                
            }
        }
        return this.classes_map.deriveClasses(IRIs); // For the given IRIs, it returns a list of rdf:classes
    }


}
