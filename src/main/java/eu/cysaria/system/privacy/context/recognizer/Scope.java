package eu.cysaria.system.privacy.context.recognizer;

/**
 * Privacy levels ordered from LEVEL_1, the least private, to LEVEL_5, the most private.
 */
public enum Scope {
	/**
	 * No privacy. This scope reveals all information
	 * that is needed by a functionality, and even more.
	 */
	LEVEL_1,
	/**
	 * Minor privacy. Possible privacy critical information may be revealed.
	 * Information are not shared with regard of user's privacy.
	 */
	LEVEL_2,
	/**
	 * Very basic privacy.
	 * There are still possible privacy critical information that might be revealed.
	 */
	LEVEL_3,
	/**
	 * Moderate privacy. This scope respects most aspects of privacy,
	 * but nothing else is revealed.
	 */
	LEVEL_4,
	/**
	 * Extended privacy. This scope uses as few information as necessary
	 * to still provide the functionality.
	 */
	LEVEL_5
}
