/*
 * Exercises SemanticDataStorageForJ2SE as a triple store: adding and removing triples as Jena
 * objects or N-Triples text, querying into result sets, solution lists or N-Triples text,
 * persisting to a folder across shutdown and reopen, and working in memory. The other tests cover
 * a separate store of intermediate results that is filled from a result set, queried as JSON and
 * emptied by reset without touching the main triples.
 */
package eu.cysaria.system.storage.j2se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSetFormatter;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.data.TripleFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SemanticDataStorageForJ2SETest {

	/**
	 * Matches every triple, so counting its rows gives the size of the store.
	 */
	private static final String ALL = "SELECT ?s ?p ?o WHERE { ?s ?p ?o }";

	/**
	 * Gives each test a fresh folder for the persistent store, and JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Counts rows by consuming the Jena result set, which uses it up.
	 */
	private static int count(SemanticDataStorageForJ2SE store, String query) {
		return ResultSetFormatter.consume(store.queryForResultSet(query));
	}

	@Test
	public void storesQueriesAndPersistsTriples() throws Exception {
		// Folder-backed constructor; the no-argument constructor further down gives an in-memory
		// store.
		String root = folder.newFolder().getAbsolutePath();
		SemanticDataStorageForJ2SE store = new SemanticDataStorageForJ2SE(root);
		TripleFactory<Triple, Node> f = store.getTripleFactory();
		List<Triple> list = new ArrayList<Triple>();
		list.add(f.createTriple(f.createURI("http://a"), f.createURI("http://ex.org/knows"), f.createURI("http://b")));
		list.add(f.createTriple(f.createURI("http://a"), f.createURI("http://ex.org/name"), f.createLiteral("Anna")));
		store.addTriples(list);
		store.addTriples("<http://b> <http://ex.org/name> \"Bob\" .\n<http://c> <http://ex.org/name> \"Carl\" .\n");
		// Two triples added as objects and two added as text make four.
		assertEquals(4, count(store, ALL));

		SparqlQueryResults results = store.queryForSparqlQueryResults(
				"SELECT ?o WHERE { <http://a> ?p ?o } ORDER BY ?p");
		assertEquals(2, results.size());
		SparqlQuerySolution knows = results.iterator().next();
		assertTrue(knows.isIri("o"));
		assertEquals("http://b", knows.getIriFor("o"));
		// A variable that the query does not bind is not reported as an IRI.
		assertFalse(knows.isIri("unknown"));
		for (SparqlQuerySolution s : results) {
			// The literal row answers getLiteralFor with "Anna" and getIriFor with null.
			if (!s.isIri("o")) {
				assertEquals("Anna", s.getLiteralFor("o"));
				assertNull(s.getIriFor("o"));
			}
		}

		// The query selects only subject and name, yet the result is the full stored triple as one
		// N-Triples line with no trailing newline.
		assertEquals("<http://b> <http://ex.org/name> \"Bob\" .",
				store.queryForTriples("SELECT ?s ?n WHERE { ?s <http://ex.org/name> ?n . FILTER (?n = \"Bob\") }"));

		// Carl is removed as text and the knows triple as an object, which leaves 2; the update
		// adds Dora and drops Bob, so the count stays at 2 with Dora present.
		store.removeTriples("<http://c> <http://ex.org/name> \"Carl\" .\n");
		store.removeTriples(list.subList(0, 1));
		store.updateTriples("<http://d> <http://ex.org/name> \"Dora\" .\n", "<http://b> <http://ex.org/name> \"Bob\" .\n");
		assertEquals(0, count(store, "SELECT ?s WHERE { ?s <http://ex.org/name> \"Carl\" }"));
		assertEquals(0, count(store, "SELECT ?s WHERE { ?s <http://ex.org/knows> ?o }"));
		assertEquals(2, count(store, ALL));
		// Shut down before the same folder is opened again, and the reopened store must still hold
		// the two triples.
		store.shutdown();

		SemanticDataStorageForJ2SE reopened = new SemanticDataStorageForJ2SE(root);
		assertEquals(2, count(reopened, ALL));
		assertEquals(1, count(reopened, "SELECT ?s WHERE { <http://d> <http://ex.org/name> \"Dora\" }"));
		reopened.shutdown();

		SemanticDataStorageForJ2SE memory = new SemanticDataStorageForJ2SE();
		memory.addTriples("<http://a> <http://ex.org/name> \"Anna\" .\n");
		assertEquals(1, memory.queryForSparqlQueryResults(ALL).size());
	}

	@Test
	public void keepsIntermediateResultsApartUntilReset() throws Exception {
		// The main store holds Anna and Bob, while the intermediate result for the pattern comes
		// from another store that holds only Carl.
		SemanticDataStorageForJ2SE store = new SemanticDataStorageForJ2SE();
		store.addTriples("<http://a> <http://ex.org/name> \"Anna\" .\n<http://b> <http://ex.org/name> \"Bob\" .\n");
		String pattern = "SELECT ?s ?n WHERE { ?s <http://ex.org/name> ?n }";
		SemanticDataStorageForJ2SE other = new SemanticDataStorageForJ2SE();
		other.addTriples("<http://c> <http://ex.org/name> \"Carl\" .\n");
		store.addIntermediateResult(pattern, other.queryForResultSet(pattern));

		// Intermediate results come back as JSON and show only Carl, while the same pattern over
		// the main triples still counts 2.
		CompactSparqlQueryResults intermediate = CompactSparqlQueryResults.fromJson(
				store.queryIntermediateForResultSet(pattern));
		assertEquals(1, intermediate.size());
		SparqlQuerySolution row = intermediate.iterator().next();
		assertEquals("http://c", row.getIriFor("s"));
		assertEquals("Carl", row.getLiteralFor("n"));
		assertEquals(2, count(store, pattern));

		// After the reset the intermediate query yields zero rows.
		store.resetIntermediateResults();
		assertEquals(0, CompactSparqlQueryResults.fromJson(store.queryIntermediateForResultSet(pattern)).size());
	}

	@Test
	public void intermediateResultsOfAPropertyPathQueryKeepTheirPlainTriples() throws Exception {
		// The result of a query with a knows+ property path is stored as intermediate, and
		// afterwards a plain pattern over the name triple matches one row.
		SemanticDataStorageForJ2SE store = new SemanticDataStorageForJ2SE();
		store.addTriples("<http://a> <http://ex.org/knows> <http://b> .\n<http://b> <http://ex.org/name> \"Bob\" .\n");
		String pattern = "SELECT ?s ?o ?n WHERE { ?s <http://ex.org/knows>+ ?o . ?o <http://ex.org/name> ?n }";
		store.addIntermediateResult(pattern, store.queryForResultSet(pattern));
		assertEquals(1, CompactSparqlQueryResults.fromJson(store.queryIntermediateForResultSet(
				"SELECT ?o ?n WHERE { ?o <http://ex.org/name> ?n }")).size());
	}

}
