// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.lang.cqels;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.sparql.lang.Parser;

/**
 * Parser of CQELS queries (stand-in for the one of the continuous-query engine, which is outside
 * this code). Each {@code STREAM <iri> [window]} is read as {@code GRAPH <iri>}, the rest as
 * SPARQL (ARQ syntax).
 */
public class ParserCQELS extends Parser {

	/**
	 * A stream clause: group 1 is the stream IRI, group 2 the window.
	 */
	public static final Pattern STREAM = Pattern.compile("(?i)STREAM\\s*<([^>]+)>\\s*\\[([^\\]]*)\\]");

	@Override
	protected Query parse$(Query query, String queryString) throws QueryParseException {
		Matcher m = STREAM.matcher(queryString);
		StringBuffer sparql = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sparql, Matcher.quoteReplacement("GRAPH <" + m.group(1) + ">"));
		}
		m.appendTail(sparql);
		return QueryFactory.parse(query, sparql.toString(), null, Syntax.syntaxARQ);
	}

}
