/*
 * Holds a nested group or a UNION of groups: each addQueryPattern call appends an empty branch for
 * the caller to fill, and output and triple collection both walk the branches in order.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yasoop.generator.GroupOrUnionPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

/**
 * A nested group, or several groups joined by UNION.
 */
final class GroupOrUnionPattern implements QueryPattern, GroupOrUnionPatternGenerator {

	private final List<ComposedQueryPattern> branches = new ArrayList<ComposedQueryPattern>();

	@Override
	public QueryPatternGenerator addQueryPattern() {
		ComposedQueryPattern branch = new ComposedQueryPattern();
		branches.add(branch);
		return branch;
	}

	@Override
	public void setFinished() {
		// the branches are complete; nothing to do
	}

	@Override
	public String asSparqlString() {
		StringBuilder result = new StringBuilder();
		for (ComposedQueryPattern branch : branches) {
			// No separator goes before the first branch, so one branch prints as a plain group and
			// two as "{ a } UNION { b }"; with no branches the result is empty.
			if (result.length() > 0) {
				result.append(" UNION ");
			}
			result.append(branch.asSparqlString());
		}
		return result.toString();
	}

	@Override
	public void collectTriples(List<TriplePattern> triples) {
		for (ComposedQueryPattern branch : branches) {
			branch.collectTriples(triples);
		}
	}

}
