/*
 * Select builder with distinct and reduced flags, named or all result variables, and a child query
 * pattern.
 */
package org.pelsarix.yasoop.generator;

public interface SelectQueryGenerator {

	void setDistinct();

	void setReduced();

	void addResultVariable(String name);

	/**
	 * used if "select *" is queried
	 */
	void setReturnAllVariables();

	QueryPatternGenerator setQueryPattern();

}
