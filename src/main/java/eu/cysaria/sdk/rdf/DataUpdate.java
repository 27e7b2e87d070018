package eu.cysaria.sdk.rdf;

/**
 * One change to a store: insert or delete a triple, or delete every triple that a SPARQL query
 * matches.
 */
public class DataUpdate {

	/**
	 * The kind of an update. The ordinals are sent over the wire, so the order of the constants
	 * must not change.
	 */
	public enum UpdateType {
		/** Adds the triple. */
		INSERT,
		/** Removes the triple. */
		DELETE,
		/** Removes the triples that the query's pattern rebuilds from its results. */
		DELETE_QUERY
	}

	private final UpdateType type;
	private final DataTriple triple;
	private final String query;

	/**
	 * @param type INSERT or DELETE
	 * @param triple the triple to add or remove
	 */
	public DataUpdate(UpdateType type, DataTriple triple) {
		// Exactly one of triple and query is set. This form sets only the triple.
		this.type = type;
		this.triple = triple;
		this.query = null;
	}

	/**
	 * @param type DELETE_QUERY
	 * @param query the SPARQL SELECT query whose matched triples are removed
	 */
	public DataUpdate(UpdateType type, String query) {
		// This form sets only the query, and the triple stays null.
		this.type = type;
		this.triple = null;
		this.query = query;
	}

	/**
	 * @return the kind of the update
	 */
	public UpdateType getType() {
		return type;
	}

	/**
	 * @return the triple, or null for a query update
	 */
	public DataTriple getTriple() {
		return triple;
	}

	/**
	 * @return the query, or null for a triple update
	 */
	public String getQuery() {
		return query;
	}

}
