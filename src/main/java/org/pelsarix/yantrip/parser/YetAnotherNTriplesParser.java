/*
 * Public entry point that parses triples from a Reader or an InputStream. Each call builds a new
 * GeneratedParser that feeds the given sequence generator, and parse errors surface as
 * ParseException.
 */
package org.pelsarix.yantrip.parser;

import java.io.InputStream;
import java.io.Reader;

import org.pelsarix.yantrip.generator.TripleSequenceGenerator;

public final class YetAnotherNTriplesParser {

	public YetAnotherNTriplesParser() {
		// empty
	}

	public void parseFromTo(Reader in, TripleSequenceGenerator out) throws ParseException {
		GeneratedParser parser = new GeneratedParser(in);
		parser.parse(out);
	}

	public void parseFromTo(InputStream in, TripleSequenceGenerator out) throws ParseException {
		GeneratedParser parser = new GeneratedParser(in);
		parser.parse(out);
	}

}
