package eu.cysaria.system.query.generic.onetime;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;

import org.pelsarix.yasoop.parser.ParseException;

/**
 * A factory that is able to parse a SelectQuery from its String representation.
 * 
 */
public class QueryFactory {

    private final SparqlQueryParser parser;

    public QueryFactory() {
        // One parser per factory, created once and reused for every parseQuery call.
        parser = new SparqlQueryParser();
    }

    /**
     * Parses a SPARQL SELECT query from its String representation.
     * 
     * @param queryAsText
     *            The String representation of the query.
     * @return An Object containing a parsed query.
     * @throws ParseException
     *             If parsing fails.
     */
    public SelectQuery parseQuery(String queryAsText) throws ParseException {
        // A ParseException from the parser reaches the caller unchanged.
        return parser.create(queryAsText);
    }

}
