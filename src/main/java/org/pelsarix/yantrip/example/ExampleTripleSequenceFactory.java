/*
 * Parses a string of triple text into an array of Triple objects. The string is wrapped in a
 * StringReader and handed to a new parser, which drives a new sequence generator; the triples it
 * has collected are then copied out in the order they were completed.
 */
package org.pelsarix.yantrip.example;

import java.io.Reader;
import java.io.StringReader;

import org.pelsarix.yantrip.example.datamodel.Triple;
import org.pelsarix.yantrip.example.generator.ExampleTripleSequenceGenerator;
import org.pelsarix.yantrip.parser.ParseException;
import org.pelsarix.yantrip.parser.YetAnotherNTriplesParser;

public class ExampleTripleSequenceFactory {

	public Triple[] create(String triplesAsString) throws ParseException {
		YetAnotherNTriplesParser parser = new YetAnotherNTriplesParser();
		ExampleTripleSequenceGenerator generator = new ExampleTripleSequenceGenerator();
		Reader input = new StringReader(triplesAsString);
		parser.parseFromTo(input, generator);
		return generator.getTriples();
	}

}
