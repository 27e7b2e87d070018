// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import java.util.List;

import com.hp.hpl.jena.graph.Triple;

/**
 * Receives the new triples of a continuous CONSTRUCT query (stand-in for the one of the
 * continuous-query engine, which is outside this code).
 */
public abstract class ConstructListener {

	/**
	 * @param context the context whose queries this listener follows; this stand-in does not need it
	 */
	public ConstructListener(ExecContext context) {
		// the registered query hands its triples to update
	}

	/**
	 * Called once for each new row, with the template triples instantiated by it.
	 * 
	 * @param triples the triples
	 */
	public abstract void update(List<Triple> triples);

}
