package eu.cysaria.sdk.spi.lod;

import eu.cysaria.sdk.data.OntologyConstants;

/**
 * Identity denotes an individual unique user.
 * 
 */
public class Identity {
	private String iri, serviceName, userIdForService;

	/**
	 * Create an identity
	 * 
	 * @param iri
	 *            CYSARIA-unique identifier for this user
	 * @param serviceName
	 *            Name/namespace of a service that has authenticated a user with a given
	 *            {@code userIdForService}
	 * @param userIdForService
	 *            User identifier used by a service with name {@code serviceName} internally within
	 *            this domain.
	 */
	public Identity(String iri, String serviceName, String userIdForService) {
		// All three parts are required because hashCode and equals dereference them without null
		// checks.
		if (iri == null || serviceName == null || userIdForService == null) {
			throw new NullPointerException("Identity may not contain NULL value");
		}
		this.iri = iri;
		this.serviceName = serviceName;
		this.userIdForService = userIdForService;
	}

	/**
	 * Creates an identity with a random IRI
	 * 
	 * @param serviceName
	 *            Name/namespace of a service that has authenticated a user with a given
	 *            {@code userIdForService}
	 * @param userIdForService
	 *            User identifier used by a service with name {@code serviceName} internally within
	 *            this domain.
	 */
	public Identity(String serviceName, String userIdForService) {
		// The random IRI is derived from the service name and user ID, so two identities made this
		// way for the same user differ in IRI and are not equal.
		this(OntologyConstants.createRandomizedIri("http://www.project.example/ont/"
				+ serviceName + userIdForService), serviceName, userIdForService);
	}

	public String getIri() {
		return iri;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getUserIdForService() {
		return userIdForService;
	}

	@Override
	public int hashCode() {
		// Each field is folded in turn, so the order of iri, serviceName and userIdForService
		// fixes the hash value and must match equals.
		final int prime = 709;
		int result = 1;
		result = prime * result + iri.hashCode();
		result = prime * result + serviceName.hashCode();
		result = prime * result + userIdForService.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The instanceof check also rejects null, so equals(null) returns false.
		if (!(obj instanceof Identity))
			return false;
		Identity other = (Identity) obj;
		if (!iri.equals(other.iri))
			return false;
		if (!serviceName.equals(other.serviceName))
			return false;
		if (!userIdForService.equals(other.userIdForService))
			return false;
		return true;
	}

}
