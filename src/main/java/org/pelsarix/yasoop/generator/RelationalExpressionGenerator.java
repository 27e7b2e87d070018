/*
 * Takes numeric operand children and an equals-operator call.
 */
package org.pelsarix.yasoop.generator;

public interface RelationalExpressionGenerator {

	NumericExpressionGenerator addNumericExpression();

	void addEquals();

}
