/*
 * Factory for per-triple generators, with one addTriple call per triple.
 */
package org.pelsarix.yantrip.generator;

public interface TripleSequenceGenerator {

	TripleGenerator addTriple();

}
