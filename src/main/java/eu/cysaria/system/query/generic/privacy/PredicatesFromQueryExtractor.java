package eu.cysaria.system.query.generic.privacy;

import java.util.Map;
import java.util.Set;

/**
 * Provides a contract to extract a set of predicates from a given SPARQL query. This may be achieved by direct or indirect means, but let's keep it simple.
 */
public interface PredicatesFromQueryExtractor {

	/**
	 * Extracts all the predicates from the given query.
	 *
	 * @param query
	 * @return a map from an implementation-specific key to the set of predicates contained in the triple patterns of the given SPARQL query.
	 */
	Map<String, Set<String>> extractPredicates(final String query);
}
