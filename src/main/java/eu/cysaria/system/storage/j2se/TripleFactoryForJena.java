/*
 * Implements the SDK triple factory over Jena graph types. Each method makes one Jena call to
 * build a triple, a URI node or a plain literal node.
 */
package eu.cysaria.system.storage.j2se;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.sdk.data.TripleFactory;

public class TripleFactoryForJena implements TripleFactory<Triple,Node> {
	
	@Override
	public Triple createTriple(Node subject, Node predicate, Node object) {
		return new Triple(subject, predicate, object);
	}
	
	@Override
	public Node createURI(String uri) {
		return Node.createURI(uri);
	}
	
	@Override
	public Node createLiteral(String value) {
		return Node.createLiteral(value);
	}

}
