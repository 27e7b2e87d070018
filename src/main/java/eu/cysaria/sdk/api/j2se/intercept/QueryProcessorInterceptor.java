/*
 * Interceptor base for query processors that dispatches by action name to overridable methods,
 * which allow every call by default.
 */
package eu.cysaria.sdk.api.j2se.intercept;

import eu.cysaria.sdk.spi.privacy.CallerContext;

public class QueryProcessorInterceptor extends AbstractInterceptor {

	public QueryProcessorInterceptor(String pName) {
		super(pName);
	}

	/**
	 * Expects the caller at index 0 and the query at index 1, as InterceptableQueryProcessor
	 * passes them; any other action is allowed.
	 */
	@Override
	public boolean intercept(String action, Object[] params) {
		if(action.equals("executeContinuous")) {
			return executeContinuous((CallerContext)params[0], (String)params[1]);
		} else if(action.equals("executeOnetime")) {
			return executeOnetime((CallerContext)params[0], (String)params[1]);
		}

		return true;
	}

	public boolean executeContinuous(CallerContext caller, String query) {
		return true;
	}
	
	public boolean executeOnetime(CallerContext caller, String query) {
		return true;
	}
}
