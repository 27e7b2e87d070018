/*
 * Parses a SPARQL select query and groups the IRIs of its fixed predicates under a key that each
 * subclass derives per triple pattern through buildKey. extractPredicates parses the string, walks
 * every triple pattern of the query pattern, skips variable predicates, and collects the rest into
 * sorted sets held in a hash map.
 */
package eu.cysaria.system.query.generic.privacy;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelsarix.yasoop.parser.ParseException;

/**
 * @see {@link PredicatesFromQueryExtractor}
 *
 */
public abstract class PredicatesExtractorFromTriples implements PredicatesFromQueryExtractor {
	/**
	 * Used both when the query string fails validation and when parsing fails.
	 */
	private static final String notValidSPARQL = "The given query is not valid SPARQL";

	/*
	 * (non-Javadoc)
	 * @see eu.cysaria.system.query.generic.privacy.PredicatesFromQueryExtractor#extractPredicates(java.lang.String)
	 */
	@Override
	public Map<String, Set<String>> extractPredicates(final String query) {

		Utilities.validateEmptyStringOrNull(query, notValidSPARQL);
		final Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		final SparqlQueryParser parser = new SparqlQueryParser();
		SelectQuery parsedQuery = null;
		try {
			parsedQuery = parser.create(query);
		} catch (final ParseException e) {
			// Parse failures become IllegalArgumentException, keeping the checked ParseException
			// as cause.
			throw new IllegalArgumentException(notValidSPARQL, e);
		}
		final List<TriplePattern> triples = parsedQuery.getQueryPattern().getAllTriples();
		for (final TriplePattern triple : triples)
			if (!(triple.getPredicate() instanceof Variable)) {
				final String key = buildKey(triple);
				if (!map.containsKey(key))
					map.put(key, new TreeSet<String>());
				final String predicate = triple.getPredicate().asSparqlString();

				// strip the enclosing angle brackets of an IRI
				map.get(key).add(predicate.replaceFirst("^<(.*)>$", "$1"));
			}

		return map;
	}

	/**
	 * @param triple
	 * @return implementation-specific key ( Subject, Object, Predicate... ) that will implement the {@link #extractPredicates(String)}.
	 */
	protected abstract String buildKey(TriplePattern triple);

}
