/*
 * Copies a Jena result set into memory and drops every row whose bound IRIs, mapped to ontology
 * classes, the privacy manager refuses for the caller. Each row is judged as a whole. All its IRIs
 * are gathered, turned into classes through the class map, and passed in a single canAccess call.
 * reset runs after filtering, so iteration starts at the first remaining row.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.query.generic.privacy.ClassesAndPredicatesMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
        title="Filtering of the results based on the received context"
        description="What we do here is to filter out all the returned resources with a not allowed predicate, based on
                     the previously found &lt;class, predicate&gt; set"
 */
public class FilteringResultSet2 extends ResultSetMem {
	
    private final ClassesAndPredicatesMap classes_map;
    private final PrivacyManager privacyManager;
    private final CallerContext caller;
    

    public FilteringResultSet2 (ResultSet qr, PrivacyManager privacyManager, CallerContext caller) {
    	super(qr);
    	this.privacyManager = privacyManager;
    	this.caller = caller;
    	// A fresh class map is loaded for each result set.
    	this.classes_map = ClassesAndPredicatesMap.cysariaOnt();
        filterBindings();
        reset();
    }

    private void filterBindings() {
        List<Binding> toBeRemoved = new ArrayList<Binding>();

        for (Binding binding: this.rows) {
            Iterator<Var> vars = binding.vars();
            Set<String> IRIs = new HashSet<String>();
            while(vars.hasNext()) {
            	Var var = vars.next();
            	Node bound = binding.get(var);
            	// Only IRI nodes are gathered; literals and blank nodes add nothing to the row's
            	// set.
            	if (bound.isURI())
            		IRIs.add(bound.toString());
            }
            // canAccess is called for every row, including one with no IRIs, with whatever classes
            // the map derives from that row's set.
            List<String> extendedClasses = new ArrayList<String>(this.classes_map.deriveClasses(IRIs));
            if (!this.privacyManager.canAccess(this.caller, extendedClasses))
            	toBeRemoved.add(binding);
        }

        // Removal happens after the loop, so rows is not changed while it is being iterated.
        this.rows.removeAll(toBeRemoved);
    }


    @Override
    public String toString() {
        return this.rows.toString();
    }
}
