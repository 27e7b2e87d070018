// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.data;

import java.util.Iterator;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

/**
 * One result row of a continuous SELECT query (stand-in for the one of the continuous-query
 * engine, which is outside this code).
 */
public class Mapping {

	private final Binding binding;

	/**
	 * Wraps a result row.
	 * 
	 * @param binding the row
	 */
	public Mapping(Binding binding) {
		this.binding = binding;
	}

	/**
	 * @return the variables bound in this row
	 */
	public Iterator<Var> vars() {
		return binding.vars();
	}

	/**
	 * @param var a variable
	 * @return its value (decoded by the engine as itself), or null if unbound
	 */
	public Node get(Var var) {
		// Real CQELS returns an encoded long here for engine().decode, not a node.
		return binding.get(var);
	}

}
