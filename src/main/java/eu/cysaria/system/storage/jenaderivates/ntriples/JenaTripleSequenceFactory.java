/*
 * Parses a string of N-Triples with a fresh parser and a fresh collector on each call, and returns
 * the triples in the order they were completed; a ParseException reaches the caller unchanged.
 */
package eu.cysaria.system.storage.jenaderivates.ntriples;

import com.hp.hpl.jena.graph.Triple;

import java.io.Reader;
import java.io.StringReader;

import org.pelsarix.yantrip.parser.ParseException;
import org.pelsarix.yantrip.parser.YetAnotherNTriplesParser;

public class JenaTripleSequenceFactory {
		
	public Triple[] create(String triplesAsString) throws ParseException{
		YetAnotherNTriplesParser parser = new YetAnotherNTriplesParser();
		JenaTripleSequenceGenerator generator = new JenaTripleSequenceGenerator();	
		Reader input = new StringReader(triplesAsString);
		// The parser pushes every triple it reads into the generator, and getTriples is read only
		// after parsing has finished.
		parser.parseFromTo(input, generator);
		return generator.getTriples();
	}

}
