/*
 * Wraps one group as an OPTIONAL block; its triples are still collected into those of the
 * enclosing pattern.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.List;

import org.pelsarix.yasoop.generator.OptionalPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

/**
 * An OPTIONAL block.
 */
final class OptionalPattern implements QueryPattern, OptionalPatternGenerator {

	private ComposedQueryPattern queryPattern = new ComposedQueryPattern();

	@Override
	public QueryPatternGenerator setQueryPattern() {
		// Replaces the default empty body, so only the patterns added through the returned
		// generator are printed.
		queryPattern = new ComposedQueryPattern();
		return queryPattern;
	}

	@Override
	public String asSparqlString() {
		return "OPTIONAL " + queryPattern.asSparqlString();
	}

	@Override
	public void collectTriples(List<TriplePattern> triples) {
		queryPattern.collectTriples(triples);
	}

}
