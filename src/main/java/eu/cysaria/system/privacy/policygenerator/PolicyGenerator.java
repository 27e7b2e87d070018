package eu.cysaria.system.privacy.policygenerator;

import eu.cysaria.sdk.entity.SyncEntityManager;

/**
 * Shared generator of privacy policies. It works on the entity manager set last.
 */
public final class PolicyGenerator {

	/**
	 * The shared instance.
	 */
	public static final PolicyGenerator INSTANCE = new PolicyGenerator();

	/**
	 * Null until setEm is called. Each call replaces the manager for every user of INSTANCE.
	 */
	private SyncEntityManager<?, ?> em;

	private PolicyGenerator() {
	}

	/**
	 * Sets the entity manager that holds users, permissions and contexts.
	 * 
	 * @param em the entity manager
	 */
	public void setEm(SyncEntityManager<?, ?> em) {
		this.em = em;
	}
}
