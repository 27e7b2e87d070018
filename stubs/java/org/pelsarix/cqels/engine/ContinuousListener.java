// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import org.pelsarix.cqels.data.Mapping;

/**
 * Receives the new rows of a continuous SELECT query (stand-in for the one of the continuous-query
 * engine, which is outside this code).
 */
public interface ContinuousListener {

	/**
	 * Called once for each new row.
	 * 
	 * @param mapping the row
	 */
	void update(Mapping mapping);

}
