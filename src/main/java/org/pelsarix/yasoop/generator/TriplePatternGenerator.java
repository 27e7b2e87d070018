/*
 * Expect calls name a triple position, and variables, IRIs and literals supply the terms.
 */
package org.pelsarix.yasoop.generator;

public interface TriplePatternGenerator {

	void expectSubject();

	void expectPredicate();

	void expectObject();

	void addVariable(String name);

	void addIri(String iri);

	LiteralGenerator addLiteral();

}
