/*
 * Top-level query builder that takes prefix-to-IRI bindings and switches to a select-query
 * generator.
 */
package org.pelsarix.yasoop.generator;

public interface QueryGenerator {

	void addPrefix(String prefix, String iri);

	SelectQueryGenerator setAsSelectQuery();

}
