/*
 * Copies a Jena result set into memory and removes each row in which some bound IRI is refused by
 * the privacy manager for the predicates recorded against that row's variable. It then narrows the
 * visible variables to the caller's original projection. The order in the constructor matters.
 * Rows are filtered while all widened variables are still bound, and reset rewinds iteration
 * afterwards.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
        title="Filtering of the results based on the received context"
        description="What we do here is to filter out all the returned resources with a not allowed predicate, based on
                     the previously found &lt;class, predicate&gt; set"
 */
public class FilteringResultSet extends ResultSetMem {

    public FilteringResultSet (List<String> originalVariables, ResultSet qr, 
            Map<String, Set<String>> classesMap, PrivacyManager privacyManager, CallerContext context) {
        super(qr);

        filterBindings(privacyManager, context, classesMap);

        // An empty list keeps the widened variable names, so every column stays visible.
        if (0 != originalVariables.size()) {
        	varNames = originalVariables;
        }

        reset();
    }

    private void filterBindings(PrivacyManager privacyManager, CallerContext context, Map<String, Set<String>> classesMap) {
        List<Binding> toBeRemoved = new ArrayList<Binding>();
        
        // Rows are collected first and removed after the loop, because removing from rows while
        // iterating over it would fail.
        for (Binding binding: this.rows) {
            Iterator<Var> vars = binding.vars();
            while(vars.hasNext()) {
            	Var var = vars.next();
            	Node bound = binding.get(var);
            	// Map keys carry a "?" prefix, so variable x is looked up as "?x", and a variable
            	// absent from the map passes null as its predicate set. Literals and blank nodes
            	// are never checked.
            	if (bound.isURI() && !privacyManager.isAccessible(context,
            			bound.getURI(), classesMap.get("?" + var.getName()))) {
                    toBeRemoved.add(binding);
                    // One refused IRI is enough to drop the row, so the remaining variables need
                    // not be checked.
                    break;
                }
            }
        }

        this.rows.removeAll(toBeRemoved);
    }

    @Override
    public String toString(){
        return this.rows.toString();
    }
}
