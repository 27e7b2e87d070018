/*
 * Copies a Jena result set into memory and drops rows in which a variable from the given set is
 * bound to an IRI that the privacy manager refuses for the caller. Variables outside that set are
 * never checked. A null or empty set keeps every row, and reset rewinds iteration after filtering.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.SimplePrivacyManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SimpleFilteringResultSet extends ResultSetMem{

	public SimpleFilteringResultSet(ResultSet resultSet, CallerContext context,
			SimplePrivacyManager<String> privacyManager, Set<String>vars) {
		super(resultSet);
		filterBinding(privacyManager, context, vars);
		reset();
	}

	private void filterBinding(SimplePrivacyManager<String> privacyManager, CallerContext context,
			Set<String> listOfVarsArePredicates) {
		// With nothing to check, no row is removed.
		if(listOfVarsArePredicates == null)
			return;
		if(listOfVarsArePredicates.isEmpty())
			return;
		
		// Each row is added at most once, because the loop breaks after the first refused IRI.
		Set<Binding> toBeRemoved = new HashSet<Binding>();
			for (Binding binding: rows) {
	            Iterator<Var> vars = binding.vars();
	            while(vars.hasNext()) {
	            	 Var var = vars.next();
	                 // Compares the set's entries with Var.toString, so they must be spelled in
	                 // that form to match.
	                 if(listOfVarsArePredicates.contains(var.toString())){
	                	 Node bound = binding.get(var);
	                	 // Literals and blank nodes bound to a predicate variable are kept without
	                	 // a check.
	                	 if (bound.isURI() && !privacyManager.canAccess(bound.getURI(), context)){
	                		 toBeRemoved.add(binding);
	                		 break;
	                	 }
	                 }    
	            }
	        }
		rows.removeAll(toBeRemoved);
	}

	 @Override
	 public String toString() {
	     return this.rows.toString();
	 }
	
}
