package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;

import org.pelsarix.yasoop.generator.QueryGenerator;
import org.pelsarix.yasoop.generator.SelectQueryGenerator;
import org.pelsarix.yasoop.parser.ParseException;
import org.pelsarix.yasoop.parser.YetAnotherSparqlParser;

/**
 * Turns the text of a SPARQL SELECT query into a {@link SelectQuery}. Each call uses a new parser,
 * so one instance may be used from several threads at once. A CQELS query (STREAM blocks, or
 * CONSTRUCT) is read as far as a privacy check needs its triples; see {@link YetAnotherSparqlParser}.
 */
public class SparqlQueryParser {

	/**
	 * Parses a SELECT query.
	 * 
	 * @param query the query text
	 * @return the query, with prefixed names expanded to full IRIs
	 * @throws ParseException if the text is not a query of the supported SPARQL subset
	 */
	public SelectQuery create(String query) throws ParseException {
		// A one-element array, because the anonymous generator can capture only effectively final
		// locals. It stays null if the parser never calls setAsSelectQuery, and create then
		// returns null.
		final SelectQuery[] result = new SelectQuery[1];
		new YetAnotherSparqlParser(query).parse(new QueryGenerator() {

			@Override
			public void addPrefix(String prefix, String iri) {
				// the parser expands prefixed names, so the query keeps only full IRIs
			}

			@Override
			public SelectQueryGenerator setAsSelectQuery() {
				result[0] = new SelectQuery();
				return result[0];
			}
		});
		return result[0];
	}

}
