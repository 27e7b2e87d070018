/*
 * Base class that keeps a CoreService reference, set by onCreate and cleared by onDestroy.
 */
package eu.cysaria.sdk.api.j2se.core;

import eu.cysaria.sdk.api.j2se.CoreService;

public abstract class AbstractSystem {

	CoreService service;

	public void onCreate(CoreService pService) {
		service = pService;
	}

	public void onDestroy() {
		service = null;
	}
}
