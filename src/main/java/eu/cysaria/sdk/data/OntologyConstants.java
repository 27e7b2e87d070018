package eu.cysaria.sdk.data;

import java.util.UUID;

/**
 * Helpers for the project's ontology IRIs.
 */
public final class OntologyConstants {

	private OntologyConstants() {
		// Nothing to do
	}

	/**
	 * @param prefix the start of the IRI
	 * @return the prefix followed by '/' and a random UUID, different on every call
	 */
	public static String createRandomizedIri(String prefix) {
		return prefix + "/" + UUID.randomUUID();
	}

}
