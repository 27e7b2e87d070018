/*
 * Numeric expression builder whose one method returns a child for a primary expression.
 */
package org.pelsarix.yasoop.generator;

public interface NumericExpressionGenerator {

	PrimaryExpressionGenerator addPrimaryExpression();

}
