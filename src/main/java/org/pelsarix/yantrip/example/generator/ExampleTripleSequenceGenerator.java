/*
 * Collects parsed triples. Each addTriple() call returns a fresh per-triple generator bound to
 * this object, which reports finished triples back through addTriple(Triple); getTriples copies
 * them out in arrival order.
 */
package org.pelsarix.yantrip.example.generator;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yantrip.example.datamodel.Triple;
import org.pelsarix.yantrip.generator.TripleGenerator;
import org.pelsarix.yantrip.generator.TripleSequenceGenerator;

public class ExampleTripleSequenceGenerator implements TripleSequenceGenerator {

	private List<Triple> triples = new ArrayList<>();

	@Override
	public TripleGenerator addTriple() {
		return new ExampleTripleGenerator(this);
	}

	void addTriple(Triple t) {
		triples.add(t);
	}

	public Triple[] getTriples() {
		return triples.toArray(new Triple[0]);
	}

}
