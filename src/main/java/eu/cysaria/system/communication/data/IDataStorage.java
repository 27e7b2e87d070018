package eu.cysaria.system.communication.data;

import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ObjectID;

/**
 * Remote data storage interface; the proxy and skeleton rely on both method signatures.
 */
public interface IDataStorage {

	/**
	 * The object ID of the data storage.
	 */
	public static final ObjectID PROCESSOR_ID = new ObjectID(0x66);

	/**
	 * Update operation (remote).
	 * 
	 * @param updates
	 *            updates to be performed.
	 */
	void update(SerializableUpdates updates) throws InvocationException;

	/**
	 * Update operation as N-Triples (internal auxiliary method).
	 * 
	 * @param triplesToAdd
	 *            triples to be added.
	 * @param triplesToRemove
	 *            triples to be removed.
	 */
	void update(String triplesToAdd, String triplesToRemove) throws InvocationException;

}
