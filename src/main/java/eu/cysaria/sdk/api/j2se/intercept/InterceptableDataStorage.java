/*
 * Wraps a data storage so that both update variants reach it only when every registered
 * interceptor allows them; a refused update returns without any signal to the caller.
 */
package eu.cysaria.sdk.api.j2se.intercept;

import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.communication.data.ILocalDataStorage;

import java.util.List;

public class InterceptableDataStorage extends Interceptable implements ILocalDataStorage {

	private final ILocalDataStorage storage;

	public InterceptableDataStorage(ILocalDataStorage pStorage) {
		storage = pStorage;
	}

	public ILocalDataStorage getStorage() {
		return storage;
	}

	@Override
	public void update(CallerContext caller, List<DataUpdate> updates) {
		// Both overloads use the action name "update". Interceptors tell them apart by array
		// length: two here, three in the string variant.
		if(intercept("update", new Object[] { caller, updates })) {
			storage.update(caller, updates);
		}
	}

	@Override
	public void update(CallerContext caller, String triplesToAdd, String triplesToRemove) {
		if(intercept("update", new Object[] { caller, triplesToAdd, triplesToRemove })) {
			storage.update(caller, triplesToAdd, triplesToRemove);
		}
	}
}
