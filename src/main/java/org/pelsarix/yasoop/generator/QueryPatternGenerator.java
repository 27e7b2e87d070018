/*
 * Each add call returns a child generator for one nested element: a service, triple, graph,
 * optional, group-or-union or filter.
 */
package org.pelsarix.yasoop.generator;

public interface QueryPatternGenerator {

	ServicePatternGenerator addServicePattern();

	TriplePatternGenerator addTriplePattern();

	GraphGraphPatternGenerator addGraphGraphPattern();

	OptionalPatternGenerator addOptionalPattern();

	GroupOrUnionPatternGenerator addGroupOrUnionPattern();

	FilterGenerator addFilter();

}
