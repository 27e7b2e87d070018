/*
 * Receives the IRI of an IRI-or-function term as a plain string.
 */
package org.pelsarix.yasoop.generator;

public interface IriOrFunctionGenerator {

	void setIri(String iri);

}
