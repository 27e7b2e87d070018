/*
 * Returns a child generator for each query pattern and provides a setFinished call for the group.
 */
package org.pelsarix.yasoop.generator;

public interface GroupOrUnionPatternGenerator {

	QueryPatternGenerator addQueryPattern();

	void setFinished();

}
