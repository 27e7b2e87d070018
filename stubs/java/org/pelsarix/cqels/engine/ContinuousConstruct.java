// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import info.dalmeto.base.log.Logging;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

/**
 * A registered continuous CONSTRUCT query (stand-in for the one of the continuous-query engine,
 * which is outside this code). For each new result row, the template triples it instantiates go to
 * every listener.
 */
public class ContinuousConstruct extends ContinuousQuery {

	private final ArrayList<ConstructListener> listeners = new ArrayList<ConstructListener>();

	ContinuousConstruct(ExecContext context, String cqels) {
		super(context, cqels);
	}

	/**
	 * Adds a listener for the new triples.
	 * 
	 * @param listener the listener
	 */
	public void register(ConstructListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the registered listeners (the live list)
	 */
	public ArrayList<ConstructListener> getListeners() {
		return listeners;
	}

	@Override
	void deliver(Binding row) {
		List<Triple> triples = new ArrayList<Triple>();
		query.getConstructTemplate().subst(triples, new HashMap<Node, Node>(), row);
		for (ConstructListener listener : new ArrayList<ConstructListener>(listeners)) {
			try {
				listener.update(triples);
			} catch (Exception e) {
				Logging.error(getClass(), "Listener failed on new triples", e);
			}
		}
	}

}
