/*
 * Parses N-Triples text with ExampleTripleSequenceFactory and checks that each triple's toString
 * gives back its input line. The input covers IRIs, blank nodes and plain, language-tagged and
 * typed literals, and malformed input must raise ParseException.
 */
package org.pelsarix.yantrip.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.pelsarix.yantrip.example.datamodel.Triple;
import org.pelsarix.yantrip.parser.ParseException;

public class ExampleTripleSequenceFactoryTest {

	@Test
	public void createPrintsEachTripleBack() throws ParseException {
		String[] lines = { "<http://ex.org/s> <http://ex.org/p> <http://ex.org/o> .",
				"_:b1 <http://ex.org/p> \"plain\" .", "<http://ex.org/s> <http://ex.org/p> \"chat\"@fr .",
				"_:b1 <http://ex.org/p> \"1\"^^<http://www.w3.org/2001/XMLSchema#int> .",
				"<http://ex.org/s> <http://ex.org/p> _:b2 ." };
		// The leading comment line must produce no triple, so the count equals the number of data
		// lines.
		StringBuilder text = new StringBuilder("# a comment line\n");
		for (String line : lines) {
			text.append(line).append("\n");
		}
		Triple[] triples = new ExampleTripleSequenceFactory().create(text.toString());
		assertEquals(lines.length, triples.length);
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i], triples[i].toString());
		}
	}

	@Test
	public void malformedTextGivesParseException() {
		// A token the lexer cannot match, and a triple without its ".".
		String[] inputs = { "<a b> <p> <o> .\n", "<s> <p> <o>\n" };
		for (String input : inputs) {
			try {
				new ExampleTripleSequenceFactory().create(input);
				// fail throws an AssertionError, which the ParseException handler does not catch.
				fail("no ParseException for " + input);
			} catch (ParseException e) {
				// expected
			}
		}
	}

}
