// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import java.util.ArrayList;

import info.dalmeto.base.log.Logging;

import org.pelsarix.cqels.data.Mapping;

import com.hp.hpl.jena.sparql.engine.binding.Binding;

/**
 * A registered continuous SELECT query (stand-in for the one of the continuous-query engine, which
 * is outside this code). Each new result row goes to every listener.
 */
public class ContinuousSelect extends ContinuousQuery {

	private final ArrayList<ContinuousListener> listeners = new ArrayList<ContinuousListener>();

	ContinuousSelect(ExecContext context, String cqels) {
		super(context, cqels);
	}

	/**
	 * Adds a listener for the new rows.
	 * 
	 * @param listener the listener
	 */
	public void register(ContinuousListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the registered listeners (the live list)
	 */
	public ArrayList<ContinuousListener> getListeners() {
		return listeners;
	}

	@Override
	void deliver(Binding row) {
		for (ContinuousListener listener : new ArrayList<ContinuousListener>(listeners)) {
			try {
				listener.update(new Mapping(row));
			} catch (Exception e) {
				Logging.error(getClass(), "Listener failed on a new row", e);
			}
		}
	}

}
