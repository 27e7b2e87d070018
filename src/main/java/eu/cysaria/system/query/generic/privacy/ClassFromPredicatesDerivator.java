package eu.cysaria.system.query.generic.privacy;

import java.util.Set;

/**
 * Provides access to the set of classes from which a given set of predicates
 * could stem.
 */
public interface ClassFromPredicatesDerivator {

	/**
	 * Returns a set of all classes from which one or more of the specified
	 * predicates could stem.
	 * 
	 * @param predicateUris
	 *            The predicates to check.
	 * @return The set of all classes from which one or more of the specified
	 *         predicates could stem.
	 */
	Set<String> deriveClasses(Set<String> predicateUris);

	/**
	 * Returns a set of all classes from which all of the specified predicates
	 * could stem.
	 * 
	 * @param predicateUris
	 *            The predicates to check.
	 * @return The set of all classes from which all of the specified predicates
	 *         could stem.
	 */
	Set<String> deriveClassesByIntersecting(Set<String> predicateUris);
}
