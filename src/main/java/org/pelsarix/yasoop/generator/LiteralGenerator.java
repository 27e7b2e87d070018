/*
 * Receives the value of a simple literal as a plain string.
 */
package org.pelsarix.yasoop.generator;

public interface LiteralGenerator {

	void addSimpleLiteral(String value);

}
