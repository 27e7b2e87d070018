// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.util;

import org.openjena.riot.RiotReader;
import org.openjena.riot.out.NodeFmtLib;
import org.openjena.riot.tokens.TokenizerFactory;

import com.hp.hpl.jena.graph.Triple;

/**
 * Triple helpers (stand-in for those of the continuous-query engine, which is outside this code).
 */
public final class TripleUtils {

	private TripleUtils() {
		// static only
	}

	/**
	 * Parses the first triple of an N-Triples text such as {@code <s> <p> "o" .}.
	 * 
	 * @param line the text
	 * @return its first triple
	 * @throws RuntimeException if the text does not begin with an N-Triples triple (e.g. bare IRIs)
	 */
	public static Triple pasreOne(String line) {
		return RiotReader.createParserNTriples(TokenizerFactory.makeTokenizerString(line), null).next();
	}

	/**
	 * Writes a triple as an N-Triples line.
	 * 
	 * @param triple the triple
	 * @return the line, ending with " ."
	 */
	public static String toString(Triple triple) {
		return NodeFmtLib.str(triple.getSubject()) + " " + NodeFmtLib.str(triple.getPredicate()) + " "
				+ NodeFmtLib.str(triple.getObject()) + " .";
	}

}
