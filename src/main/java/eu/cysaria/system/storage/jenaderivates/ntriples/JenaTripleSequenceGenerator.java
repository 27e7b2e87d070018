/*
 * Collects the triples of one parse. The parser calls addTriple() once for each triple to get a
 * new JenaTripleGenerator, and that generator hands back the finished triple through the
 * package-private addTriple(Triple).
 */
package eu.cysaria.system.storage.jenaderivates.ntriples;

import com.hp.hpl.jena.graph.Triple;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yantrip.generator.TripleGenerator;
import org.pelsarix.yantrip.generator.TripleSequenceGenerator;

class JenaTripleSequenceGenerator implements TripleSequenceGenerator{

	private List<Triple> triples = new ArrayList<Triple>();
	
	@Override
	public TripleGenerator addTriple() {
		return new JenaTripleGenerator(this);
	}

	void addTriple(Triple t) {
		triples.add(t);
	}
	
	public Triple[] getTriples() {
		// Returns a new array in the order the triples were added; an empty input gives an empty
		// array.
		return triples.toArray(new Triple[0]);
	}

}
