/*
 * Holds a chain of interceptors that subclasses consult before they perform a named call.
 */
package eu.cysaria.sdk.api.j2se.intercept;

import info.dalmeto.base.log.Logging;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Interceptable {

	/**
	 * Iteration over a copy-on-write list works on a snapshot, so interceptors can be added or
	 * removed while intercept runs.
	 */
	private CopyOnWriteArrayList<AbstractInterceptor> interceptors = new CopyOnWriteArrayList<AbstractInterceptor>();

	public void addInterceptor(AbstractInterceptor interceptor) {
		interceptors.add(interceptor);
	}
	
	public boolean removeInterceptor(AbstractInterceptor interceptor) {
		return interceptors.remove(interceptor);
	}
	
	public List<AbstractInterceptor> getInterceptors() {
		return Collections.unmodifiableList(interceptors);
	}

	/**
	 * Interceptors run in insertion order. The first one that returns false or throws stops the
	 * chain, and the call is dropped. With no interceptors, the call proceeds.
	 */
	protected boolean intercept(String action, Object[] params) {
		for(AbstractInterceptor interceptor : interceptors) {
			try {
				if(!interceptor.intercept(action, params)) {
					Logging.log(getClass(), "Dropping call to " + action + " due to interceptor " + interceptor.getName() + ".");
					return false;
				}
			} catch(Exception e) {
				Logging.error(getClass(), "Dropping call to " + action + " due to failure in interceptor " + interceptor.getName() + ".", e);
				return false;
			}
		}

		return true;
	}
}
