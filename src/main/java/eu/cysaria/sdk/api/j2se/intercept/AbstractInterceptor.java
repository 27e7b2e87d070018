/*
 * Named hook that decides, from an action name and its argument array, whether a call may proceed.
 */
package eu.cysaria.sdk.api.j2se.intercept;

public abstract class AbstractInterceptor {

	private final String name;
	
	public AbstractInterceptor(String pName) {
		name = pName;
	}

	public String getName() {
		return name;
	}

	public abstract boolean intercept(String action, Object[] params);
}
