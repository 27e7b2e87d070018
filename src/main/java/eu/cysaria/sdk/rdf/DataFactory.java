/*
 * Builds triples and nodes for the generic triple factory interface: URIs become IRI nodes and
 * strings become LITERAL nodes, while VARIABLE nodes are never created here.
 */
package eu.cysaria.sdk.rdf;

import eu.cysaria.sdk.data.TripleFactory;

/**
 * Creates DataTriples and DataNodes.
 */
public class DataFactory implements TripleFactory<DataTriple, DataNode> {

	@Override
	public DataTriple createTriple(DataNode subject, DataNode predicate, DataNode object) {
		return new DataTriple(subject, predicate, object);
	}

	@Override
	public DataNode createURI(String uri) {
		return new DataNode(DataNode.NodeType.IRI, uri);
	}

	@Override
	public DataNode createLiteral(String value) {
		return new DataNode(DataNode.NodeType.LITERAL, value);
	}

}
