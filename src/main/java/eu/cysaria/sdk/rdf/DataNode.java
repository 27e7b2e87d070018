package eu.cysaria.sdk.rdf;

/**
 * A node of a triple or of a triple pattern: an IRI, a literal or a variable.
 */
public class DataNode {

	/**
	 * The kind of a node. The ordinals are sent over the wire, so the order of the constants must
	 * not change.
	 */
	public enum NodeType {
		/** An IRI; the value is the IRI without angle brackets. */
		IRI,
		/** A plain literal; the value is its lexical form. */
		LITERAL,
		/** A query variable; the value is its name. */
		VARIABLE
	}

	/**
	 * Both fields are final, so a node can be shared between triples.
	 */
	private final NodeType type;
	private final String value;

	/**
	 * @param type the kind of the node
	 * @param value the IRI, the lexical form or the variable name
	 */
	public DataNode(NodeType type, String value) {
		// Nothing is checked here: a null type or value is stored as given.
		this.type = type;
		this.value = value;
	}

	/**
	 * @return the kind of the node
	 */
	public NodeType getType() {
		return type;
	}

	/**
	 * @return the IRI, the lexical form or the variable name
	 */
	public String getValue() {
		return value;
	}

}
