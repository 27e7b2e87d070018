/*
 * Serializes a list of DataUpdates wrapped in SerializableUpdates to bytes with
 * ObjectStreamTranslator, reads it back, and compares the lists element by element. The list holds
 * an insert, a delete by query with no triple, a delete, and the same insert again. One literal's
 * text equals an IRI used elsewhere, so equal strings recur with different node types and must
 * come back with the right type.
 */
package eu.cysaria.system.communication.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;

import info.dalmeto.base.io.ObjectStreamTranslator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SerializableUpdatesTest {

	/**
	 * Compares type and value separately, not through DataNode equality.
	 */
	private static void assertNode(DataNode expected, DataNode actual) {
		assertEquals(expected.getType(), actual.getType());
		assertEquals(expected.getValue(), actual.getValue());
	}

	@Test
	public void updatesWithRepeatedStringsSurviveTheStream() throws Exception {
		DataFactory f = new DataFactory();
		DataTriple name = f.createTriple(f.createURI("http://ex.org/a"), f.createURI("http://ex.org/name"),
				f.createLiteral("http://ex.org/a"));
		DataTriple knows = f.createTriple(f.createURI("http://ex.org/b"), f.createURI("http://ex.org/knows"),
				f.createURI("http://ex.org/a"));
		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		updates.add(new DataUpdate(DataUpdate.UpdateType.INSERT, name));
		// A query update carries no triple; the loop checks that its triple stays null.
		updates.add(new DataUpdate(DataUpdate.UpdateType.DELETE_QUERY, "SELECT ?s WHERE { ?s ?p ?o }"));
		updates.add(new DataUpdate(DataUpdate.UpdateType.DELETE, knows));
		// The same triple object appears twice in the list.
		updates.add(new DataUpdate(DataUpdate.UpdateType.INSERT, name));

		byte[] bytes = ObjectStreamTranslator.toBytes(new SerializableUpdates(updates));
		List<DataUpdate> read = ((SerializableUpdates) ObjectStreamTranslator.fromBytes(bytes)).getUpdates();

		// Count and order must both survive the round trip, since elements are matched by index.
		assertEquals(updates.size(), read.size());
		for (int i = 0; i < updates.size(); i++) {
			DataUpdate expected = updates.get(i);
			DataUpdate actual = read.get(i);
			assertEquals(expected.getType(), actual.getType());
			assertEquals(expected.getQuery(), actual.getQuery());
			if (expected.getTriple() == null) {
				assertNull(actual.getTriple());
			} else {
				assertNode(expected.getTriple().getSubject(), actual.getTriple().getSubject());
				assertNode(expected.getTriple().getPredicate(), actual.getTriple().getPredicate());
				assertNode(expected.getTriple().getObject(), actual.getTriple().getObject());
			}
		}
	}

}
