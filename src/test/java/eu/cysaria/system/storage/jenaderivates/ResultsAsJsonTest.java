/*
 * Checks that the JSON results from QueryForResultSet and QueryForCustomJsonResultSet parse into
 * the same two compact rows, including escaped quotes in a literal and an unbound OPTIONAL
 * variable. It also checks that the compact JSON can be turned back into a JsonResultSet that
 * serializes the same way and yields both rows.
 */
package eu.cysaria.system.storage.jenaderivates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.lod.json.JsonResultSet;
import eu.cysaria.system.storage.j2se.BindingFactoryForJ2SE;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultsAsJsonTest {

	/**
	 * Two triples about a: a knows link to an IRI, and a name literal with escaped double quotes.
	 */
	private static final String DATA = "<http://ex.org/a> <http://ex.org/knows> <http://ex.org/b> .\n"
			+ "<http://ex.org/a> <http://ex.org/name> \"Anna \\\"A\\\"\" .\n";

	/**
	 * ?x sits in an OPTIONAL that never matches, so it is unbound in both rows; ORDER BY ?p puts
	 * knows first.
	 */
	private static final String QUERY = "SELECT ?p ?o ?x WHERE { <http://ex.org/a> ?p ?o "
			+ "OPTIONAL { ?o <http://ex.org/none> ?x } } ORDER BY ?p";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void assertRows(CompactSparqlQueryResults results) {
		assertEquals(2, results.size());
		Iterator<SparqlQuerySolution> rows = results.iterator();
		SparqlQuerySolution knows = rows.next();
		assertTrue(knows.isIri("o"));
		assertEquals("http://ex.org/b", knows.getIriFor("o"));
		// An unbound OPTIONAL variable reads as null.
		assertNull(knows.getLiteralFor("x"));
		SparqlQuerySolution name = rows.next();
		assertFalse(name.isIri("o"));
		// The escaped quotes come back as plain quote characters.
		assertEquals("Anna \"A\"", name.getLiteralFor("o"));
		assertEquals("http://ex.org/name", name.getIriFor("p"));
	}

	@Test
	public void jsonOfBothResultSetsReadsBackWithSameRows() throws Exception {
		BindingFactoryForJ2SE bindings = new BindingFactoryForJ2SE();
		SemanticDataStorageForJ2SE plain = new SemanticDataStorageForJ2SE();
		plain.addTriples(DATA);
		String json = new QueryForResultSet().queryForResultSet(plain, bindings, QUERY);
		CompactSparqlQueryResults compact = CompactSparqlQueryResults.fromJson(json);
		assertRows(compact);

		// The compact form goes back into a result set, as for remote intermediate results.
		JsonResultSet again = new JsonResultSet(compact.asJson(), bindings);
		// Calling asJsonString twice gives the same string, and the consume below still counts
		// both rows.
		assertEquals(again.asJsonString(), again.asJsonString());
		assertRows(CompactSparqlQueryResults.fromJson(again.asJsonString()));
		assertEquals(2, ResultSetFormatter.consume(again));

		// A folder-backed store built with the custom query implementation; its queryForResultSet
		// still yields a Jena result set whose first row binds o to the IRI.
		SemanticDataStorageForJ2SE custom = new SemanticDataStorageForJ2SE(
				folder.getRoot().getAbsolutePath(), new QueryForCustomJsonResultSet());
		custom.addTriples(DATA);
		assertRows(CompactSparqlQueryResults.fromJson(
				new QueryForCustomJsonResultSet().queryForResultSet(custom, bindings, QUERY)));
		ResultSet resultSet = custom.queryForResultSet(QUERY);
		assertEquals("http://ex.org/b", resultSet.next().get("o").asResource().getURI());
	}

}
