/*
 * Takes an endpoint as a variable or an IRI and returns a child query-pattern generator.
 */
package org.pelsarix.yasoop.generator;

public interface GraphGraphPatternGenerator {

	void setEndPointVar(String variable);

	void setEndPointIri(String iri);

	QueryPatternGenerator setQueryPattern();

}
