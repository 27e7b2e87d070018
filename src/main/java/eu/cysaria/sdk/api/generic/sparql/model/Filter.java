package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.List;

import org.pelsarix.yasoop.generator.BrackettedExpressionGenerator;
import org.pelsarix.yasoop.generator.FilterGenerator;

/**
 * A FILTER with its bracketed expression; it holds no triple patterns.
 */
final class Filter implements QueryPattern, FilterGenerator {

	private Expression expression;

	@Override
	public BrackettedExpressionGenerator addBrackettedExpression() {
		// A later call replaces the expression; only the last one is printed.
		expression = new Expression(true);
		return expression;
	}

	@Override
	public String asSparqlString() {
		// The expression prints its own brackets, e.g. FILTER (<a> = "b") .
		return "FILTER " + expression + " .";
	}

	@Override
	public void collectTriples(List<TriplePattern> triples) {
		// a filter holds no triple patterns
	}

}
