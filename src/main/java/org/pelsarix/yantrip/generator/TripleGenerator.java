/*
 * Callbacks that build one triple: an expect call names a position, and a term call then supplies
 * its value.
 */
package org.pelsarix.yantrip.generator;

public interface TripleGenerator {

	void expectSubject();

	void expectPredicate();

	void expectObject();

	void addUri(String uri);

	void addAnonym(String id);

	void prepareLiteralWithLanguage(String lang);

	void prepareLiteralWithType(String type);

	void addLiteral(String value);

}
