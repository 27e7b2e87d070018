/*
 * Variables arrive as names, while brackets, literals and IRIs each get their own child generator.
 */
package org.pelsarix.yasoop.generator;

public interface PrimaryExpressionGenerator {

	BrackettedExpressionGenerator addBrackettedExpression();

	LiteralGenerator addLiteral();

	void addVar(String name);

	IriOrFunctionGenerator addIriOrFunction();

}
