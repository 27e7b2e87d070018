/*
 * Keys each triple pattern by its object's SPARQL form, so the inherited extractPredicates groups
 * a query's fixed predicates by the object they point to.
 */
package eu.cysaria.system.query.generic.privacy;

import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;

/**
 * @see {@link PredicatesFromQueryExtractor}
 *
 */
public class ObjectPredicatesExtractorFromTriples extends PredicatesExtractorFromTriples {

	/*
	 * (non-Javadoc)
	 * @see eu.cysaria.system.query.generic.privacy.PredicatesExtractorFromTriples#buildKey(eu.cysaria.sdk.api.generic.sparql.model.TriplePattern)
	 */
	@Override
	protected String buildKey(final TriplePattern triple) {

		return triple.getObject().asSparqlString();
	}
}
