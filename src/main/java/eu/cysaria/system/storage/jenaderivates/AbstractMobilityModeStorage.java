package eu.cysaria.system.storage.jenaderivates;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;

import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.system.storage.MobilityModeStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Each user links to one mode node, for example <user>/mobMode#3, which holds a value literal and
 * a timestamp literal.
 */
public abstract class AbstractMobilityModeStorage implements MobilityModeStorage {

	private static final String PREFIX = "http://cysaria.eu/";
	private static final String HAS_MOBILITY_MODE_STRING = PREFIX + "mobilityMode";
	private static final String HAS_VALUE_STRING = PREFIX + "value";
	private static final String HAS_TIMESTAMP_STRING = PREFIX + "time";
	
	private static final Node HAS_MOBILITY_MODE = Node.createURI(HAS_MOBILITY_MODE_STRING);
	private static final Node HAS_VALUE = Node.createURI(HAS_VALUE_STRING);
	private static final Node HAS_TIMESTAMP = Node.createURI(HAS_TIMESTAMP_STRING);
	
	private SemanticDataStorage<ResultSet, Triple,Node> localSds;
	
	protected AbstractMobilityModeStorage(SemanticDataStorage<ResultSet, Triple,Node> sds) {
		if(sds == null) {
			throw new NullPointerException();
		}
		localSds = sds;
	}

	@Override
	public String getMobilityMode(String userNodeIri) {
		
		// Only the first row is read, so if a user ever had several mode nodes, which one is
		// returned depends on the result order.
		ResultSet resultSet = localSds.queryForResultSet("SELECT ?mobilityMode WHERE { " +
				"<" + escapeIri(userNodeIri) + "> <" +HAS_MOBILITY_MODE_STRING + "> ?iri. " +
				"?iri <" +HAS_VALUE_STRING+ "> ?mobilityMode }");
		if(resultSet.hasNext()) {
			QuerySolution solution = resultSet.next();
			RDFNode mobilityModeNode  = solution.get("mobilityMode");
			// Returns the lexical form, so the plain string stored by addMobilityMode is returned
			// unchanged.
			return mobilityModeNode.asNode().getLiteralLexicalForm();
		}
		//in case there's no known mobility mode for that user
		return "";
	}
	
	@Override
	public void setMobilityMode(String userNodeIri, String mobilityModeValue, long timestamp) {
		
		//The algorithm is a bit complicated. The idea is:
		//1.Get the node for the mobility mode associated with the user, if it exists.
		//1.1. If a mobMode node(<user iri>/mobMode#<number>) already exists, the number depicts a counter.
		//1.2. That means, from call to call, the number is increased.
		//2.Compare the existing timestamp with the given one.
		//3.If it's older, then remove all the triples of the existing mobMode node.
		//4.Add the new mobility mode
		//5.Else do nothing
		
		//Get existing mobility mode Id
		Node oldMobilityModeNode = getExistingMobilityModeIdForUser(userNodeIri);
		
		// With no earlier mode the new node always starts at counter 0.
		if(oldMobilityModeNode != null) {
			long lastTimestamp = getTimestampForMobilityMode(oldMobilityModeNode.getURI());
			
			// An equal timestamp is not treated as older, so it replaces the stored mode; only a
			// strictly newer stored value wins.
			if(lastTimestamp > timestamp) {
				//old mobility mode already contains a newer mobility mode 
				return;
			}
			
			// The old triples must be removed before adding, because a user with two mode nodes
			// would make reads ambiguous.
			removeTriples(oldMobilityModeNode, userNodeIri, lastTimestamp);
		}
		
		// The old node is passed so the counter goes up; for example mobMode#3 becomes mobMode#4,
		// and the new node does not reuse the removed IRI.
		String newMobModeNodeIri = constructMobilityNodeIri(userNodeIri, oldMobilityModeNode);
		addMobilityMode(userNodeIri, newMobModeNodeIri, mobilityModeValue, timestamp);
	}
	
	private Node getExistingMobilityModeIdForUser(String userNodeIri) {
		ResultSet r = localSds.queryForResultSet("SELECT ?iri WHERE { <" + escapeIri(userNodeIri) + "> <" +
				HAS_MOBILITY_MODE_STRING + "> ?iri }");
		if(r.hasNext()) {
			QuerySolution solution = r.next();
			RDFNode mobilityModeNode  = solution.get("iri");
			return  mobilityModeNode.asNode();
		}
		return null;
	}
	
	private String constructMobilityNodeIri(String userNodeIri, Node oldMobModeNode) {
			// The counter is whatever follows the last "#"; if that text is not a number,
			// parseLong throws NumberFormatException.
			long counter = getNextCounterValue(oldMobModeNode);
			return userNodeIri + "/mobMode#" + counter;
	}
	
	private long getNextCounterValue(Node modeNode) {
		if(modeNode == null) {
			return 0;
		}
		
		String[] parts = modeNode.getURI().split("#");
		String lastCounterAsText = parts[parts.length-1];
		long lastCounter = Long.parseLong(lastCounterAsText);
		
		return lastCounter+1;
	}
	
	private void addMobilityMode(String userNodeIri, String mobilityModeNodeId, String mobilityModeValue, long timestampValue) {
		
		List<Triple> toAdd = new ArrayList<Triple>();
		Node userNode = Node.createURI(userNodeIri);
		Node mobilityModeNode = Node.createURI(mobilityModeNodeId);
		toAdd.add(new Triple(userNode,HAS_MOBILITY_MODE, mobilityModeNode));
		Node mobilityMode = Node.createLiteral(mobilityModeValue);
		toAdd.add(new Triple(mobilityModeNode, HAS_VALUE, mobilityMode));
		// The timestamp is stored as a decimal string literal, and removeTriples has to rebuild
		// exactly the same literal to match it.
		Node timestamp = Node.createLiteral(""+timestampValue);
		toAdd.add(new Triple(mobilityModeNode, HAS_TIMESTAMP, timestamp));
		
		localSds.addTriples(toAdd);
	}
	
	private void removeTriples(Node modeNode, String userNodeIri, long lastTimestamp) {
		
		List<Triple> toRemove = new ArrayList<Triple>();
		Node userNode = Node.createURI(userNodeIri);
		toRemove.add(new Triple(userNode,HAS_MOBILITY_MODE, modeNode));
		// The value node is read back from the store because the caller only knows the old
		// timestamp, not the old value.
		Node mobilityMode = getMobilityModeValue(modeNode.getURI());
		toRemove.add(new Triple(modeNode, HAS_VALUE, mobilityMode));
		Node timestamp = Node.createLiteral(""+lastTimestamp);
		toRemove.add(new Triple(modeNode, HAS_TIMESTAMP, timestamp));
		
		localSds.removeTriples(toRemove);
	}
	
	private long getTimestampForMobilityMode(String modeNodeIri) {
		
		ResultSet r = localSds.queryForResultSet("SELECT ?time WHERE { <" + escapeIri(modeNodeIri) + 
				"> <" + HAS_TIMESTAMP_STRING + "> ?time }");
		if(r.hasNext()) {
			QuerySolution solution = r.next();
			RDFNode timeNode  = solution.get("time");
			return Long.parseLong(timeNode.asLiteral().getLexicalForm());
		}
		// A missing timestamp counts as 0, so any non-negative new timestamp overwrites that mode.
		return 0;
	}
	
	private Node getMobilityModeValue(String mobModeNodeIri) {
		
		ResultSet r = localSds.queryForResultSet("SELECT ?value WHERE { <" + escapeIri(mobModeNodeIri) + 
				"> <" + HAS_VALUE_STRING + "> ?value }");
		if(r.hasNext()) {
			QuerySolution solution = r.next();
			RDFNode valueNode  = solution.get("value");
			return valueNode.asNode();
		}
		return null;
	}
	
	/**
	 * Percent-encodes characters that are not allowed inside a SPARQL IRI reference,
	 * so an IRI cannot break out of its angle brackets.
	 */
	private static String escapeIri(String iri) {
		// A null IRI is passed through, and the query then contains the text "null".
		if(iri == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(iri.length());
		for(int i = 0; i < iri.length(); i++) {
			char c = iri.charAt(i);
			// Control characters, space and the characters SPARQL forbids in an IRI are written as
			// two-digit hex, so a space becomes %20.
			if(c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
