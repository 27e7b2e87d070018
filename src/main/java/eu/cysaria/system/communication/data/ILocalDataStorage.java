package eu.cysaria.system.communication.data;

import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.sdk.spi.privacy.CallerContext;

import java.util.List;

/**
 * Local counterpart of IDataStorage that also takes the caller context.
 */
public interface ILocalDataStorage {

	/**
	 * Update operation.
	 * 
	 * @param callerContext
	 *            Identifier of the caller.
	 * @param updates
	 *            updates to be performed.
	 */
	void update(CallerContext callerContext, List<DataUpdate> updates);

	/**
	 * Update operation as N-Triples (internal auxiliary method).
	 * 
	 * @param triplesToAdd
	 *            triples to be added.
	 * @param triplesToRemove
	 *            triples to be removed.
	 */
	void update(CallerContext callerContext, String triplesToAdd, String triplesToRemove);

}
