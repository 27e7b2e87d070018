/*
 * Checks QueryExtractor, which reads the triple patterns of a SPARQL SELECT string and the filter
 * values bound to its variables. The first test captures the query that SyncEntityManager builds
 * for two equality selectors, using a DataStorage whose query method only records its argument.
 * The second builds what a remote node receives for a SERVICE clause and checks both the
 * extraction and the query's answers on a small model. The third parses a hand-written query with
 * unusual punctuation and a less-than filter.
 */
package eu.cysaria.sdk.api.j2se.query;

import static eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParserTest.answers;
import static eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParserTest.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.DataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataNode.NodeType;
import eu.cysaria.sdk.rdf.DataTriple;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Reads the query that the entity manager sends for a selection.
 */
public class QueryExtractorTest {

	/**
	 * Written by the recording storage during findAll and read only after findAll returns.
	 */
	private String query;

	@Test
	public void readsTriplesAndFiltersOfAnEntityQuery() {
		SyncEntityManager<DataTriple, DataNode> manager = new SyncEntityManager<DataTriple, DataNode>(
				new DataStorage<DataTriple, DataNode>() {
					public TripleFactory<DataTriple, DataNode> getTripleFactory() {
						return new DataFactory();
					}

					// Returning EMPTY makes findAll find nothing; only the recorded query string
					// matters here.
					public SparqlQueryResults queryForSparqlQueryResults(String q) {
						query = q;
						return CompactSparqlQueryResults.EMPTY;
					}

					// No-op, as the test only reads.
					public void addTriples(List<DataTriple> triples) {
					}

					public void removeTriples(List<DataTriple> triples) {
					}
				});
		// Two selectors, so the generated query uses two variables, v0 for the first and v1 for
		// the second, as the assertions below read them.
		manager.findAll(User.class, new EqualitySelector[] { new EqualitySelector("name", "Alice"),
				new EqualitySelector("pseudonym", "{p1}") }, new String[0]);

		QueryExtractor extractor = new QueryExtractor(query);
		// Three patterns in all, one of which concerns the User class, as containsTriple confirms.
		assertEquals(3, extractor.getTriples().size());
		assertTrue(extractor.containsTriple(User.class));
		// The first pattern with the name predicate joins the subject variable s to v0, the
		// variable of the first selector.
		DataTriple name = extractor.getTriples(new DataNode(NodeType.IRI, "http://xmlns.com/foaf/0.1/name")).get(0);
		assertEquals("s", name.getSubject().getValue());
		assertEquals("v0", name.getObject().getValue());
		// getFilters maps a variable to a list of values, while getFilter returns one value, e.g.
		// "{p1}" for v1.
		assertEquals(Arrays.asList("Alice"), extractor.getFilters().get("v0"));
		assertEquals("{p1}", extractor.getFilter("v1"));
		// Expected to be true for "v", with the filters held under v0 and v1.
		assertTrue(extractor.containsFilter("v"));
	}

	@Test
	public void readsTheRemotePartOfAServiceQueryWithAFilter() throws Exception {
		SelectQuery query = new SparqlQueryParser().create("SELECT ?s ?w WHERE { SERVICE <http://ex.org/u> { "
				+ "?s <http://ex.org/name> ?v FILTER(?v = 'Alice') ?s <http://ex.org/age> ?w } }");
		// as DistributedQueryProcessorForJenaDerivates sends it: original projection, SERVICE body
		SelectQuery remote = new SelectQuery(query);
		// The copy keeps the original projection but takes the first SERVICE body as its whole
		// pattern.
		remote.setQueryPattern(query.getServicePatterns().get(0).getQueryPattern());

		QueryExtractor extractor = new QueryExtractor(remote.asSparqlString());
		// Only the two triple patterns count; the FILTER adds no pattern.
		assertEquals(2, extractor.getTriples().size());
		// The quoted literal in the filter comes back without its quotes.
		assertEquals("Alice", extractor.getFilter("v"));
		// Of the two subjects in the model, only the one whose name matches the filter is
		// answered, with w bound to "30".
		assertEquals(Arrays.asList("s=http://ex.org/a w=30 "), answers(remote.asSparqlString(), model(
				"<http://ex.org/a> <http://ex.org/name> \"Alice\" .\n<http://ex.org/a> <http://ex.org/age> \"30\" .\n"
						+ "<http://ex.org/b> <http://ex.org/name> \"Bob\" .\n<http://ex.org/b> <http://ex.org/age> \"40\" .\n")));
	}

	@Test
	public void readsAPatternEndingInAVariableAndALessThanFilter() {
		// Written with "?a." and a "FILTER (...) ." separator, to check that the reader tolerates
		// that punctuation.
		QueryExtractor extractor = new QueryExtractor("SELECT ?s WHERE { ?s <http://ex.org/age> ?a. "
				+ "FILTER (?a < \"40\") . ?s <http://ex.org/name> ?n . }");
		assertEquals(2, extractor.getTriples().size());
		// The first pattern's object is the variable name without its question mark.
		assertEquals("a", extractor.getTriples().get(0).getObject().getValue());
		// A less-than filter yields its constant just as an equality filter does.
		assertEquals("40", extractor.getFilter("a"));
	}

}
