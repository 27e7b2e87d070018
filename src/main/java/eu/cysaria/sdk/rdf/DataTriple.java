package eu.cysaria.sdk.rdf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A triple of three data nodes. It converts to and from one JSON object, so a whole triple fits
 * on one line of text.
 */
public class DataTriple {

	/**
	 * These keys are the JSON layout that fromJson reads. Renaming one makes JSON written with the
	 * old key unreadable.
	 */
	private static final String SUBJECT = "subject";
	private static final String PREDICATE = "predicate";
	private static final String OBJECT = "object";
	private static final String TYPE = "type";
	private static final String VALUE = "value";

	private final DataNode subject;
	private final DataNode predicate;
	private final DataNode object;

	/**
	 * @param subject the subject
	 * @param predicate the predicate
	 * @param object the object
	 */
	public DataTriple(DataNode subject, DataNode predicate, DataNode object) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	/**
	 * @return the subject
	 */
	public DataNode getSubject() {
		return subject;
	}

	/**
	 * @return the predicate
	 */
	public DataNode getPredicate() {
		return predicate;
	}

	/**
	 * @return the object
	 */
	public DataNode getObject() {
		return object;
	}

	/**
	 * @return the triple as a JSON object, for example
	 *         {"subject":{"type":"IRI","value":"http://a"},"predicate":{...},"object":{...}}
	 * @throws JSONException if the object cannot be built
	 */
	public JSONObject asJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(SUBJECT, nodeAsJson(subject));
		json.put(PREDICATE, nodeAsJson(predicate));
		json.put(OBJECT, nodeAsJson(object));
		return json;
	}

	/**
	 * @param json a JSON object written by {@link #asJson()}
	 * @return the triple
	 * @throws JSONException if a node is missing or has an unknown type
	 */
	public static DataTriple fromJson(JSONObject json) throws JSONException {
		// Each of the three keys must hold a JSON object. A missing one throws JSONException.
		return new DataTriple(nodeFromJson(json.getJSONObject(SUBJECT)),
				nodeFromJson(json.getJSONObject(PREDICATE)),
				nodeFromJson(json.getJSONObject(OBJECT)));
	}

	private static JSONObject nodeAsJson(DataNode node) throws JSONException {
		JSONObject json = new JSONObject();
		// The type is written by constant name, not ordinal. Renaming a NodeType constant makes
		// fromJson reject JSON that uses the old name.
		json.put(TYPE, node.getType().name());
		// In org.json, putting a null value leaves the key out, and fromJson then throws on that
		// node.
		json.put(VALUE, node.getValue());
		return json;
	}

	private static DataNode nodeFromJson(JSONObject json) throws JSONException {
		DataNode.NodeType type;
		try {
			// valueOf throws IllegalArgumentException for an unknown name. It is turned into
			// JSONException so callers handle a single exception type.
			type = DataNode.NodeType.valueOf(json.getString(TYPE));
		} catch (IllegalArgumentException e) {
			throw new JSONException("Unknown node type: " + json.getString(TYPE));
		}
		return new DataNode(type, json.getString(VALUE));
	}

}
