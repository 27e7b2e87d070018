/*
 * Filter builder whose single method returns a child generator for a bracketed expression.
 */
package org.pelsarix.yasoop.generator;

public interface FilterGenerator {

	BrackettedExpressionGenerator addBrackettedExpression();

}
