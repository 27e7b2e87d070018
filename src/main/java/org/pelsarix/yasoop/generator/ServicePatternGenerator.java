/*
 * Service pattern with a silent flag, an IRI or variable endpoint, and a child pattern.
 */
package org.pelsarix.yasoop.generator;

public interface ServicePatternGenerator {

	void setSilent();

	void setEndPointIri(String iri);

	void setEndPointVar(String variable);

	QueryPatternGenerator setQueryPattern();

}
