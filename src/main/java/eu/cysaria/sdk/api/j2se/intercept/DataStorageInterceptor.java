package eu.cysaria.sdk.api.j2se.intercept;

import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.sdk.spi.privacy.CallerContext;

import java.util.List;

public class DataStorageInterceptor extends AbstractInterceptor {

	public DataStorageInterceptor(String pName) {
		super(pName);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean intercept(String action, Object[] params) {
		// Dispatch depends on the number of arguments. A two-argument update from
		// InterceptableDataStorage carries the List of updates, a three-argument one two Strings.
		if(action.equals("update")) {
			if(params.length == 2) {
				return update((CallerContext)params[0], (List<DataUpdate>)params[1]);
			} else if(params.length == 3) {
				return update((CallerContext)params[0], (String)params[1], (String)params[2]);
			}
		}

		// Actions it does not know, and other argument counts, are allowed through.
		return true;
	}
	
	/**
	 * Subclasses override these hooks; the defaults allow everything.
	 */
	public boolean update(CallerContext caller, String triplesToAdd, String triplesToRemove) {
		return true;
	}
	
	public boolean update(CallerContext caller, List<DataUpdate> updates) {
		return true;
	}
}
