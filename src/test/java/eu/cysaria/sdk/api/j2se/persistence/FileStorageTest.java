/*
 * Dumps a node's store to a file with FileStorage.store and loads that file into a second node
 * with FileStorage.load. It checks that the file has one JSON line per triple, each of which
 * parses back as a DataTriple. It checks that loading a missing file changes nothing. It also
 * checks that after the load the second node holds exactly the triples of the first. The row set
 * of the first node is taken before it shuts down and is the reference for every later assertion.
 */
package eu.cysaria.sdk.api.j2se.persistence;

import static eu.cysaria.sdk.api.j2se.CoreServiceTest.freePort;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.iri;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.rows;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.start;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dumps a node's store to a JSON-lines file and loads it into a fresh node.
 */
public class FileStorageTest {

	/**
	 * Matches every triple in the store, including any the node holds before the test adds its
	 * own.
	 */
	private static final String ALL = "SELECT ?s ?p ?o WHERE { ?s ?p ?o . }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void storesAsJsonLinesAndLoadsIntoAFreshNode() throws Exception {
		File file = new File(folder.getRoot(), "dump.json");
		CoreService first = start(folder, false, null, freePort());
		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "knows", iri("b")));
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "name", new DataNode(DataNode.NodeType.LITERAL,
				"Alice")));
		first.executeUpdate(updates);
		FileStorage.store(first, file);
		// The reference set, read before shutdown; a Set, so a repeated row would be counted once.
		Set<String> stored = rows(first.executeOnetimeQuery(ALL), "s", "p", "o");
		first.shutdown();

		List<String> lines = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));
		// One line per stored triple, e.g. two added triples plus whatever the node held at start.
		assertEquals(stored.size(), lines.size());
		for (String line : lines) {
			// Only checks that parsing succeeds; fromJson throws on a line that is not a triple,
			// and the result is dropped.
			DataTriple.fromJson(new JSONObject(line));
		}

		CoreService second = start(folder, false, null, freePort());
		int before = rows(second.executeOnetimeQuery(ALL), "s", "p", "o").size();
		// A missing file is expected to leave the store as it was, without an exception.
		FileStorage.load(second, new File(folder.getRoot(), "missing.json"));
		assertEquals(before, rows(second.executeOnetimeQuery(ALL), "s", "p", "o").size());
		// Makes sure the final equality depends on the load, since the fresh node starts with
		// fewer triples.
		assertTrue(before < stored.size());
		FileStorage.load(second, file);
		assertEquals(stored, rows(second.executeOnetimeQuery(ALL), "s", "p", "o"));
		second.shutdown();
	}

}
