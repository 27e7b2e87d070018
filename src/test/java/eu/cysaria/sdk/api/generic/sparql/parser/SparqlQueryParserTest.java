/*
 * Tests SparqlQueryParser in three ways. Each query and its reprint are run through Jena on one
 * fixed model and their rows compared. CONSTRUCT and STREAM input must keep the triples it reads.
 * Malformed or unsupported input must throw a ParseException that names a position. The answers
 * and model helpers are public and static so SelectQueryTest can reuse them.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.cysaria.sdk.api.generic.sparql.model.GraphPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;

import org.junit.Test;
import org.pelsarix.yasoop.parser.ParseException;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

public class SparqlQueryParserTest {

	private static final String C = "http://www.cysaria-ict.eu/ont/";
	private static final String RDF_TYPE = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";

	/**
	 * j1 has two single steps, s1 by bus and s2 on foot. u2's nick uses N-Triples escapes and
	 * reads it's "me", which the FILTER query matches through a string escape of its own.
	 */
	static final String DATA = "<http://ex.org/j1> " + RDF_TYPE + " <" + C + "Journey> .\n"
			+ "<http://ex.org/j1> <" + C + "singleStep> <http://ex.org/s1> .\n"
			+ "<http://ex.org/j1> <" + C + "singleStep> <http://ex.org/s2> .\n"
			+ "<http://ex.org/s1> <" + C + "travelmode> <http://ex.org/m1> .\n"
			+ "<http://ex.org/s2> <" + C + "travelmode> <http://ex.org/m2> .\n"
			+ "<http://ex.org/m1> " + RDF_TYPE + " <" + C + "BusRide> .\n"
			+ "<http://ex.org/m2> " + RDF_TYPE + " <" + C + "Walk> .\n"
			+ "<http://ex.org/u1> <http://xmlns.com/foaf/0.1/nick> \"userid\" .\n"
			+ "<http://ex.org/u2> <http://xmlns.com/foaf/0.1/nick> \"it's \\\"me\\\"\" .\n"
			+ "<http://ex.org/j1> <http://www.w3.org/ns/prov#wasAssociatedWith> <http://ex.org/u1> .\n"
			+ "<http://ex.org/j1> <" + C + "compactStep> <http://ex.org/s1> .\n"
			+ "<http://ex.org/s1> <" + C + "TravelMode> <http://ex.org/m1> .\n"
			+ "<http://ex.org/p1> " + RDF_TYPE + " <" + C + "jdoe/user> .\n";

	private static final String PREFIXES = "PREFIX foaf: <http://xmlns.com/foaf/0.1/> \n"
			+ "PREFIX prov: <http://www.w3.org/ns/prov#> \n" + "PREFIX cysaria: <" + C + "> \n"
			+ "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n";

	/**
	 * Runs a query on a model; returns its rows as sorted "var=value" strings.
	 */
	public static List<String> answers(String query, Model model) {
		// Jena parses the query text here, so a reprint it cannot parse fails the test with a Jena
		// exception.
		QueryExecution execution = QueryExecutionFactory.create(QueryFactory.create(query), model);
		ResultSet results = execution.execSelect();
		List<String> rows = new ArrayList<String>();
		while (results.hasNext()) {
			QuerySolution solution = results.next();
			StringBuilder row = new StringBuilder();
			for (String var : results.getResultVars()) {
				// Columns follow getResultVars order, and each value is followed by a space, so
				// every row ends in a trailing space.
				row.append(var).append('=').append(solution.get(var)).append(' ');
			}
			rows.add(row.toString());
		}
		execution.close();
		// Sorting lets two queries compare equal whatever order Jena returns the rows in.
		Collections.sort(rows);
		return rows;
	}

	public static Model model(String ntriples) {
		Model model = ModelFactory.createDefaultModel();
		// The text must be N-Triples; null is passed as the base IRI.
		model.read(new StringReader(ntriples), null, "N-TRIPLE");
		return model;
	}

	@Test
	public void parsedQueriesAnswerInJenaAsTheOriginals() throws ParseException {
		String[] queries = {
				// PrivacyExample.query_about_user_1 and query_about_user_2
				PREFIXES + "SELECT ?activity ?step ?mode WHERE { \n?activity rdf:type cysaria:Journey .    \n"
						+ "?activity cysaria:singleStep   ?step.    \n?step     cysaria:travelmode   ?travelmode. \n"
						+ "?travelmode   rdf:type         ?mode.  \n}",
				PREFIXES + "SELECT ?activity  WHERE { \n ?x foaf:nick 'userid' . \n ?activity rdf:type cysaria:Journey. \n"
						+ " ?activity prov:wasAssociatedWith ?x. \n ?activity cysaria:compactStep ?step.  \n"
						+ " ?step cysaria:TravelMode ?busride. \n ?busride rdf:type cysaria:BusRide. \n}",
				// ExampleWithSimplePrivacyManager.exampleQuery and query_about_user_3
				"SELECT ?s ?name ?profile ?isLocal ?hasPicture ?hasPictureUrl WHERE {\n"
						+ "?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> \t<" + C + "jdoe/user>.\n}",
				"SELECT ?s ?p ?o \n WHERE { \n ?s ?p ?o. \n}",
				// ; , a, DISTINCT, comments, escapes, FILTER, OPTIONAL, UNION
				PREFIXES + "SELECT DISTINCT ?j ?s WHERE { # steps\n ?j a cysaria:Journey ; cysaria:singleStep ?s, ?s . }",
				PREFIXES + "SELECT ?u ?n { ?u foaf:nick ?n FILTER((?n = 'userid' || ?n = \"it's \\\"me\\\"\") && ?u = <http://ex.org/u1>) }",
				PREFIXES + "SELECT * WHERE { ?s cysaria:travelmode ?m OPTIONAL { ?m a cysaria:BusRide . ?m a ?t } }",
				PREFIXES + "SELECT REDUCED ?x WHERE { { ?x a cysaria:Walk } UNION { ?x a cysaria:BusRide } UNION { ?x foaf:nick ?n } }" };
		Model model = model(DATA);
		for (String query : queries) {
			List<String> expected = answers(query, model);
			// Each original query must find at least one row, so the comparison below never passes
			// with two empty lists.
			assertFalse(query, expected.isEmpty());
			// A fresh parser is made for each query.
			assertEquals(query, expected, answers(new SparqlQueryParser().create(query).asSparqlString(), model));
		}
	}

	@Test
	public void cqelsStreamAndConstructKeepTheTriplesRead() throws ParseException {
		// The template triple (summary) is not counted. The two triples left are singleStep inside
		// STREAM and "?s a cysaria:Step" after it; the second is kept even though no data matches
		// it.
		SelectQuery query = new SparqlQueryParser().create(PREFIXES + "CONSTRUCT { ?j cysaria:summary ?s } WHERE { "
				+ "STREAM <http://ex.org/stream> [RANGE 10s SLIDE 5s] { ?j cysaria:singleStep ?s } ?s a cysaria:Step }");
		List<TriplePattern> triples = query.getQueryPattern().getAllTriples();
		assertEquals(2, triples.size());
		assertEquals("<" + C + "singleStep>", triples.get(0).getPredicate().asSparqlString());
		// The first local part is a GraphPattern on the stream IRI, so STREAM is read as GRAPH and
		// the window text does not appear.
		assertEquals(new Iri("http://ex.org/stream"),
				((GraphPattern) query.getQueryPattern().getLocalParts().get(0)).getEndPoint());
	}

	@Test
	public void malformedOrUnsupportedQueriesGiveParseException() {
		// The faults in order: a missing object, a missing "}", no variable after SELECT, the
		// undeclared prefix ex, ASK, and a line break inside a string. The unsupported ones are
		// LIMIT, a typed literal, regex, an IRI function call, the "<" operator, and STREAM
		// without a window.
		String[] queries = { "SELECT ?x WHERE { ?x <http://ex.org/p> }", "SELECT ?x WHERE { ?x ?p ?o ",
				"SELECT WHERE { ?x ?p ?o }", "SELECT ?x WHERE { ?x ex:p ?o }", "ASK { ?x ?p ?o }",
				"SELECT ?x WHERE { ?x ?p 'a\nb' }",
				// parts of SPARQL the generators cannot hold
				"SELECT ?x WHERE { ?x ?p ?o } LIMIT 10",
				"SELECT ?x WHERE { ?x ?p \"1\"^^<http://www.w3.org/2001/XMLSchema#int> }",
				"SELECT ?x WHERE { ?x ?p ?o FILTER regex(?o, 'a') }",
				"SELECT ?x WHERE { ?x ?p ?o FILTER(<http://ex.org/f>(?o)) }",
				"SELECT ?x WHERE { ?x ?p ?o FILTER(?o < ?x) }", "SELECT ?x WHERE { STREAM <http://ex.org/s> { ?x ?p ?o } }" };
		for (String query : queries) {
			try {
				new SparqlQueryParser().create(query);
				fail("no ParseException for " + query);
			} catch (ParseException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("line 1"));
			}
		}
	}

}
