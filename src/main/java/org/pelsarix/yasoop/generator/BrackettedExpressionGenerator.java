/*
 * Receives relational sub-expressions, each through its own child generator, along with and/or
 * operator calls.
 */
package org.pelsarix.yasoop.generator;

public interface BrackettedExpressionGenerator {

	RelationalExpressionGenerator addRelationalExpression();

	void addAnd();

	void addOr();

}
