/*
 * Optional pattern builder that returns a child generator for the wrapped query pattern.
 */
package org.pelsarix.yasoop.generator;

public interface OptionalPatternGenerator {

	QueryPatternGenerator setQueryPattern();

}
