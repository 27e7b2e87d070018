/*
 * Checks how a parsed SELECT query with a SERVICE pattern reports its distribution, and that its
 * remote, local and full forms, printed as SPARQL, give the expected rows when Jena runs them on
 * small N-Triples models. Rows come from the answers and model helpers of SparqlQueryParserTest,
 * so they compare as sorted "var=value " strings. Other tests cover the simple-remote and
 * unbound-endpoint cases and check that getAllTriples reaches triples inside nested patterns.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import static eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParserTest.answers;
import static eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParserTest.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.pelsarix.yasoop.parser.ParseException;

import com.hp.hpl.jena.query.QueryFactory;

import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;

public class SelectQueryTest {

	/**
	 * LOCAL holds the p triples and REMOTE the q triples; together they link a1 to "x" through b1
	 * and a2 to "y" through b2.
	 */
	private static final String LOCAL = "<http://ex.org/a1> <http://ex.org/p> <http://ex.org/b1> .\n"
			+ "<http://ex.org/a2> <http://ex.org/p> <http://ex.org/b2> .\n";
	private static final String REMOTE = "<http://ex.org/b1> <http://ex.org/q> \"x\" .\n"
			+ "<http://ex.org/b2> <http://ex.org/q> \"y\" .\n";

	@Test
	public void distributedQueryIsSplitIntoRemoteLocalAndFullQueries() throws ParseException {
		SelectQuery query = new SparqlQueryParser().create("PREFIX ex: <http://ex.org/> SELECT ?a ?c WHERE { "
				+ "?a ex:p ?b . SERVICE SILENT <http://ex.org/user1> { ?b ex:q ?c } FILTER(?c = 'x') }");
		assertTrue(query.isDistributed());
		assertFalse(query.isSimpleRemote());
		assertFalse(query.hasServicePatternWithUnboundEndpoint());
		ServicePattern service = query.getServicePatterns().get(0);
		assertTrue(service.isSilent());
		assertEquals(new Iri("http://ex.org/user1"), service.getEndPoint());

		// remote part: SELECT * over the SERVICE body, without the SERVICE wrapper
		String remote = service.getRemoteQueryForAll().asSparqlString();
		// Both b/c pairs come back, so the remote query does not apply the FILTER on ?c.
		assertEquals(Arrays.asList("b=http://ex.org/b1 c=x ", "b=http://ex.org/b2 c=y "), answers(remote, model(REMOTE)));
		// local part: SELECT * over the rest, without the filter on the remote variable
		String local = query.getLocalQueryForAllResultVariables().asSparqlString();
		// Only the p triples match here, giving a1-b1 and a2-b2, with ?c left out of the rows.
		assertEquals(Arrays.asList("a=http://ex.org/a1 b=http://ex.org/b1 ", "a=http://ex.org/a2 b=http://ex.org/b2 "),
				answers(local, model(LOCAL)));
		// full query: original projection, SERVICE body inlined, over both results
		String full = query.getFullQuery().asSparqlString();
		assertFalse(full.contains("SERVICE"));
		// Joining gives (a1, x) and (a2, y); FILTER(?c = 'x') keeps only a1, and the ?a ?c
		// projection drops ?b.
		assertEquals(Arrays.asList("a=http://ex.org/a1 c=x "), answers(full, model(LOCAL + REMOTE)));
		assertTrue(query.asSparqlString().contains("SERVICE SILENT <http://ex.org/user1>"));
		// QueryFactory.create throws on text Jena cannot parse, so this line checks that the
		// printed query is valid SPARQL; its result is not used.
		QueryFactory.create(query.asSparqlString());
	}

	@Test
	public void simpleRemoteAndUnboundServiceQueries() throws ParseException {
		SparqlQueryParser parser = new SparqlQueryParser();
		SelectQuery simple = parser.create("SELECT DISTINCT ?x WHERE { SERVICE <http://ex.org/u> { ?x ?p ?o } }");
		assertTrue(simple.isSimpleRemote());
		// as DistributedQueryProcessorForJenaDerivates sends it: original projection, SERVICE body
		SelectQuery remote = new SelectQuery(simple);
		remote.setQueryPattern(simple.getServicePatterns().get(0).getQueryPattern());
		// The expected text fixes the exact printed form, including the " ." after each triple.
		assertEquals("SELECT DISTINCT ?x WHERE { ?x ?p ?o . }", remote.asSparqlString());

		// No WHERE keyword, and the endpoint is the variable ?u rather than an IRI, which is what
		// makes the endpoint unbound.
		SelectQuery unbound = parser.create("SELECT * { SERVICE ?u { ?x ?p ?o } }");
		assertTrue(unbound.hasServicePatternWithUnboundEndpoint());
		assertFalse(unbound.isSimpleRemote());
	}

	@Test
	public void allTriplesDescendIntoNestedPatterns() throws ParseException {
		SelectQuery query = new SparqlQueryParser().create("SELECT * { ?a <http://ex.org/p1> ?b "
				+ "SERVICE <http://ex.org/u> { ?b <http://ex.org/p2> ?c OPTIONAL { ?c <http://ex.org/p3> ?d } } "
				+ "GRAPH ?g { { ?d <http://ex.org/p4> ?e } UNION { ?d <http://ex.org/p5> 'v' } } }");
		List<TriplePattern> triples = query.getQueryPattern().getAllTriples();
		// p1 is at the top, p2 and p3 are inside the SERVICE and its OPTIONAL, and p4 and p5 are
		// in the UNION inside GRAPH; index 4 must be the p5 triple, the last one written.
		assertEquals(5, triples.size());
		assertEquals("<http://ex.org/p5>", triples.get(4).getPredicate().asSparqlString());
		// The literal was written in single quotes but prints in double quotes.
		assertEquals("\"v\"", triples.get(4).getObject().asSparqlString());
		QueryFactory.create(query.asSparqlString());
	}

}
