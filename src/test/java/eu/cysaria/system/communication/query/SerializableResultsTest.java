/*
 * Builds SPARQL results from JSON and sends them through Java object serialization inside
 * SerializableResults. It then checks that the variables, string table, solution rows and JSON
 * output come back equal, and that IRI and literal kinds survive the trip.
 */
package eu.cysaria.system.communication.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;

import info.dalmeto.base.io.ObjectStreamTranslator;

import org.junit.Test;

public class SerializableResultsTest {

	@Test
	public void resultsSurviveTheStream() throws Exception {
		// The second binding sets only ?s, so ?o stays unbound in that row.
		CompactSparqlQueryResults results = CompactSparqlQueryResults.fromJson("{\"head\":{\"vars\":[\"s\",\"o\"]},"
				+ "\"results\":{\"bindings\":["
				+ "{\"s\":{\"type\":\"uri\",\"value\":\"http://ex.org/a\"},\"o\":{\"type\":\"literal\",\"value\":\"http://ex.org/a\"}},"
				+ "{\"s\":{\"type\":\"bnode\",\"value\":\"b0\"}}]}}");

		// The wrapper is what gets serialized, and the results are read back through getResults.
		byte[] bytes = ObjectStreamTranslator.toBytes(new SerializableResults(results));
		CompactSparqlQueryResults read = ((SerializableResults) ObjectStreamTranslator.fromBytes(bytes)).getResults();

		assertArrayEquals(results.getVariables(), read.getVariables());
		assertArrayEquals(results.getStrings(), read.getStrings());
		assertEquals(results.size(), read.size());
		for (int i = 0; i < results.size(); i++) {
			assertArrayEquals(results.getSolutions().get(i), read.getSolutions().get(i));
		}
		assertEquals(results.asJson(), read.asJson());
		// One string table entry, once as IRI and once as literal.
		assertEquals(2, read.getStrings().length);
		SparqlQuerySolution first = read.iterator().next();
		assertTrue(first.isIri("s"));
		assertFalse(first.isIri("o"));
		assertEquals("http://ex.org/a", first.getLiteralFor("o"));
	}

}
