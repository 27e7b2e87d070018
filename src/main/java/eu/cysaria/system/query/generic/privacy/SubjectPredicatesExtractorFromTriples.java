package eu.cysaria.system.query.generic.privacy;

import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;

/**
 * Predicates are grouped by the SPARQL string of each triple's subject, so a variable or IRI
 * repeated across patterns shares one key.
 */
public class SubjectPredicatesExtractorFromTriples extends PredicatesExtractorFromTriples {
    /**
     * Build the key from the subject of the related triple.
     *
     * @param triple a TriplePattern.
     * @return the key built.
     */
    @Override
    protected String buildKey(TriplePattern triple) {
        return triple.getSubject().asSparqlString();
    }
}
