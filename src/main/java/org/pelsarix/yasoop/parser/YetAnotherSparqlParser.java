package org.pelsarix.yasoop.parser;

import java.util.HashMap;
import java.util.Map;

import org.pelsarix.yasoop.generator.BrackettedExpressionGenerator;
import org.pelsarix.yasoop.generator.GraphGraphPatternGenerator;
import org.pelsarix.yasoop.generator.GroupOrUnionPatternGenerator;
import org.pelsarix.yasoop.generator.PrimaryExpressionGenerator;
import org.pelsarix.yasoop.generator.QueryGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.RelationalExpressionGenerator;
import org.pelsarix.yasoop.generator.SelectQueryGenerator;
import org.pelsarix.yasoop.generator.ServicePatternGenerator;
import org.pelsarix.yasoop.generator.TriplePatternGenerator;

/**
 * Recursive-descent parser for the SPARQL subset the generators hold:
 * 
 * <pre>
 * Query    := ("PREFIX" pname: &lt;iri&gt;)* ( "SELECT" ["DISTINCT"|"REDUCED"] ("*"|var+) | "CONSTRUCT" Group )
 *             ["WHERE"] Group
 * Group    := "{" ( Triples ["."] | "FILTER" Bracket | "OPTIONAL" Group | "GRAPH" (var|iri) Group
 *             | "SERVICE" ["SILENT"] (var|iri) Group | "STREAM" iri "[" window "]" Group
 *             | Group ("UNION" Group)* | "." )* "}"
 * Triples  := term verb term ("," term)* (";" verb term ("," term)*)*    (verb may be "a")
 * Bracket  := "(" Relation (("&amp;&amp;"|"||") Relation)* ")"
 * Relation := Primary ["=" Primary]
 * Primary  := Bracket | simple literal | var | iri
 * </pre>
 * 
 * Terms are variables, IRIs (prefixed names are expanded to full IRIs) and simple literals in
 * single or double quotes. Anything else (LIMIT, ORDER BY, numbers, typed or language-tagged
 * literals, blank nodes, other operators, function calls, ...) gives a ParseException, since the
 * generators cannot hold it. An instance parses one query; use a new instance for each.
 * <p>
 * The CQELS forms are read only as far as a privacy check needs the triples a query reads: a
 * CONSTRUCT query becomes "SELECT *" over its WHERE pattern (the template is parsed and dropped),
 * and a STREAM block becomes a GRAPH pattern on the stream IRI (the window text is skipped).
 */
public final class YetAnotherSparqlParser {

	/**
	 * The keyword "a" in predicate position stands for this IRI.
	 */
	private static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

	/**
	 * Token kinds held in kind. EOF comes with empty text; the others keep their text as described
	 * at next().
	 */
	private static final int EOF = 0;
	private static final int IRI = 1;
	private static final int PNAME = 2;
	private static final int VAR = 3;
	private static final int STRING = 4;
	private static final int NAME = 5;
	private static final int SYMBOL = 6;

	/**
	 * A parsed term kept to be repeated for the triples of a "," or ";" list.
	 */
	private static final class Term {
		final int kind;
		final String value;

		Term(int kind, String value) {
			this.kind = kind;
			this.value = value;
		}

		/**
		 * STRING is the only kind left here, because term() turns every other token into VAR or
		 * IRI.
		 */
		void emitTo(TriplePatternGenerator triple) {
			if (kind == VAR) {
				triple.addVariable(value);
			} else if (kind == IRI) {
				triple.addIri(value);
			} else {
				triple.addLiteral().addSimpleLiteral(value);
			}
		}
	}

	private final String input;
	private final Map<String, String> prefixes = new HashMap<String, String>();
	/**
	 * pos is the index just after the current token and start is where it begins; error messages
	 * quote input[start, pos).
	 */
	private int pos;
	private int start;
	private int kind;
	private String text;

	/**
	 * Creates a parser for one query.
	 * 
	 * @param query the query text
	 */
	public YetAnotherSparqlParser(String query) {
		input = query;
	}

	/**
	 * Parses the query and drives the generator with it.
	 * 
	 * @param out receives the query
	 * @throws ParseException if the text is not a query of the supported subset
	 */
	public void parse(QueryGenerator out) throws ParseException {
		// Reads the first token. Every step from here expects the current token to be read and not
		// yet used.
		next();
		while (isKeyword("PREFIX")) {
			next();
			// The first colon must be the last character: "ex:" and ":" pass, "ex:a" does not.
			if (kind != PNAME || text.indexOf(':') != text.length() - 1) {
				throw error("a prefix name");
			}
			String prefix = text.substring(0, text.length() - 1);
			next();
			if (kind != IRI) {
				throw error("an IRI");
			}
			// A later PREFIX with the same name replaces the namespace for names read after it.
			prefixes.put(prefix, text);
			out.addPrefix(prefix, text);
			next();
		}
		if (isKeyword("CONSTRUCT")) {
			next();
			SelectQueryGenerator select = out.setAsSelectQuery();
			select.setReturnAllVariables();
			// the template goes into a pattern that the WHERE pattern then replaces
			group(select.setQueryPattern());
			whereClause(select);
			return;
		}
		expectKeyword("SELECT");
		SelectQueryGenerator select = out.setAsSelectQuery();
		if (isKeyword("DISTINCT")) {
			select.setDistinct();
			next();
		} else if (isKeyword("REDUCED")) {
			select.setReduced();
			next();
		}
		if (isSymbol("*")) {
			select.setReturnAllVariables();
			next();
		} else if (kind != VAR) {
			throw error("a variable or '*'");
		}
		while (kind == VAR) {
			select.addResultVariable(text);
			next();
		}
		whereClause(select);
	}

	private void whereClause(SelectQueryGenerator select) throws ParseException {
		if (isKeyword("WHERE")) {
			next();
		}
		group(select.setQueryPattern());
		// Text after the closing brace, such as LIMIT, is rejected here.
		if (kind != EOF) {
			throw error("the end of the query");
		}
	}

	private void group(QueryPatternGenerator pattern) throws ParseException {
		expectSymbol("{");
		// At EOF every branch ends in triples(), whose term() throws. An unclosed group therefore
		// gives a ParseException instead of looping.
		while (!isSymbol("}")) {
			if (isSymbol(".")) {
				next();
			} else if (isKeyword("FILTER")) {
				next();
				bracketted(pattern.addFilter().addBrackettedExpression());
			} else if (isKeyword("OPTIONAL")) {
				next();
				group(pattern.addOptionalPattern().setQueryPattern());
			} else if (isKeyword("GRAPH")) {
				next();
				GraphGraphPatternGenerator graph = pattern.addGraphGraphPattern();
				if (kind == VAR) {
					graph.setEndPointVar(text);
				} else {
					graph.setEndPointIri(iri("a variable or an IRI"));
				}
				// Both branches leave the endpoint token current; this call consumes it.
				next();
				group(graph.setQueryPattern());
			} else if (isKeyword("SERVICE")) {
				next();
				ServicePatternGenerator service = pattern.addServicePattern();
				if (isKeyword("SILENT")) {
					service.setSilent();
					next();
				}
				if (kind == VAR) {
					service.setEndPointVar(text);
				} else {
					service.setEndPointIri(iri("a variable or an IRI"));
				}
				next();
				group(service.setQueryPattern());
			} else if (isKeyword("STREAM")) {
				next();
				GraphGraphPatternGenerator stream = pattern.addGraphGraphPattern();
				// iri() does not move on, so skipWindow scans from pos, just after the IRI token.
				stream.setEndPointIri(iri("a stream IRI"));
				skipWindow();
				group(stream.setQueryPattern());
			} else if (isSymbol("{")) {
				GroupOrUnionPatternGenerator union = pattern.addGroupOrUnionPattern();
				group(union.addQueryPattern());
				while (isKeyword("UNION")) {
					next();
					group(union.addQueryPattern());
				}
				union.setFinished();
			} else {
				triples(pattern);
				if (isSymbol(".")) {
					next();
				} else if (!isSymbol("}") && !isSymbol("{") && kind != NAME) {
					throw error("'.' or '}'");
				}
			}
		}
		next();
	}

	/**
	 * Skips the CQELS window "[ ... ]" that follows the current stream IRI token, and reads the
	 * token after it.
	 */
	private void skipWindow() throws ParseException {
		// Scans raw characters, because window text such as "10s" does not form tokens that next()
		// reads.
		start = pos;
		while (start < input.length() && Character.isWhitespace(input.charAt(start))) {
			start++;
		}
		// The window must open with "[" as its first non-space character and ends at the first
		// "]"; "[RANGE 10s SLIDE 5s]" is skipped whole.
		int end = input.indexOf(']', start);
		if (start >= input.length() || input.charAt(start) != '[' || end < 0) {
			throw new ParseException("Expected a window '[...]' at " + where());
		}
		pos = end + 1;
		next();
	}

	private void triples(QueryPatternGenerator pattern) throws ParseException {
		Term subject = term("a subject");
		// The outer loop runs once per ";" predicate and the inner loop once per "," object, all
		// with the same subject. A ";" right before "." or "}" ends the list.
		do {
			Term predicate;
			// "a" is a NAME token and means rdf:type only in this position.
			if (kind == NAME && text.equals("a")) {
				predicate = new Term(IRI, RDF_TYPE);
				next();
			} else if (kind == STRING) {
				throw error("a predicate");
			} else {
				predicate = term("a predicate");
			}
			do {
				Term object = term("an object");
				// Each object gives one triple pattern; "?j a J ; p ?s, ?t" gives three.
				TriplePatternGenerator triple = pattern.addTriplePattern();
				triple.expectSubject();
				subject.emitTo(triple);
				triple.expectPredicate();
				predicate.emitTo(triple);
				triple.expectObject();
				object.emitTo(triple);
			} while (skipSymbol(","));
		} while (skipSymbol(";") && !isSymbol(".") && !isSymbol("}"));
	}

	private Term term(String expected) throws ParseException {
		Term term;
		if (kind == VAR || kind == STRING) {
			term = new Term(kind, text);
		} else {
			term = new Term(IRI, iri(expected));
		}
		next();
		return term;
	}

	private void bracketted(BrackettedExpressionGenerator expression) throws ParseException {
		expectSymbol("(");
		relational(expression.addRelationalExpression());
		// Operators are passed on in the order read. The parser applies no precedence between "&&"
		// and "||"; only nested brackets group.
		while (isSymbol("&&") || isSymbol("||")) {
			if (isSymbol("&&")) {
				expression.addAnd();
			} else {
				expression.addOr();
			}
			next();
			relational(expression.addRelationalExpression());
		}
		expectSymbol(")");
	}

	private void relational(RelationalExpressionGenerator expression) throws ParseException {
		primary(expression.addNumericExpression().addPrimaryExpression());
		// Only "=" is read. Any other comparison operator ends in a ParseException.
		if (isSymbol("=")) {
			expression.addEquals();
			next();
			primary(expression.addNumericExpression().addPrimaryExpression());
		}
	}

	private void primary(PrimaryExpressionGenerator expression) throws ParseException {
		if (isSymbol("(")) {
			bracketted(expression.addBrackettedExpression());
		} else if (kind == STRING) {
			expression.addLiteral().addSimpleLiteral(text);
			next();
		} else if (kind == VAR) {
			expression.addVar(text);
			next();
		} else {
			String iri = iri("a bracketed expression, a literal, a variable or an IRI");
			next();
			// An IRI followed by "(" would be a function call, which the generators cannot hold.
			if (isSymbol("(")) {
				throw error("no function call (not supported)");
			}
			expression.addIriOrFunction().setIri(iri);
		}
	}

	/**
	 * Returns the full IRI of the current IRI or prefixed name token, without moving on.
	 */
	private String iri(String expected) throws ParseException {
		if (kind == IRI) {
			return text;
		}
		if (kind != PNAME) {
			throw error(expected);
		}
		int colon = text.indexOf(':');
		String namespace = prefixes.get(text.substring(0, colon));
		if (namespace == null) {
			throw new ParseException("Undeclared prefix in '" + text + "' at " + where());
		}
		return namespace + text.substring(colon + 1);
	}

	private boolean isKeyword(String keyword) {
		// Keywords match in any case, so "select" is read as SELECT.
		return kind == NAME && text.equalsIgnoreCase(keyword);
	}

	private boolean isSymbol(String symbol) {
		return kind == SYMBOL && text.equals(symbol);
	}

	private boolean skipSymbol(String symbol) throws ParseException {
		if (isSymbol(symbol)) {
			next();
			return true;
		}
		return false;
	}

	private void expectKeyword(String keyword) throws ParseException {
		if (!isKeyword(keyword)) {
			throw error(keyword);
		}
		next();
	}

	private void expectSymbol(String symbol) throws ParseException {
		if (!skipSymbol(symbol)) {
			throw error("'" + symbol + "'");
		}
	}

	private ParseException error(String expected) {
		String found = kind == EOF ? "end of query" : "'" + input.substring(start, pos) + "'";
		return new ParseException("Unexpected " + found + " at " + where() + ", expected " + expected);
	}

	private String where() {
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < start; i++) {
			if (input.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return "line " + line + ", column " + (start - lineStart + 1);
	}

	/**
	 * Reads the next token into kind and text: IRIs without brackets, variables without "?" or
	 * "$", strings unescaped without quotes, prefixed names, keywords and symbols as written.
	 */
	private void next() throws ParseException {
		int length = input.length();
		// "#" starts a comment that runs to the end of the line, and the newline is then skipped
		// as whitespace. A "#" inside an IRI is read by the IRI branch instead.
		while (pos < length && (Character.isWhitespace(input.charAt(pos)) || input.charAt(pos) == '#')) {
			if (input.charAt(pos) == '#') {
				while (pos < length && input.charAt(pos) != '\n') {
					pos++;
				}
			} else {
				pos++;
			}
		}
		start = pos;
		if (pos >= length) {
			kind = EOF;
			text = "";
			return;
		}
		char c = input.charAt(pos);
		if (c == '<') {
			int end = pos + 1;
			while (end < length && input.charAt(end) != '>') {
				// Control characters, spaces and these characters stop the IRI with an error, so
				// "?o < ?x" fails on the space.
				if (input.charAt(end) <= ' ' || "<\"{}|^`\\".indexOf(input.charAt(end)) >= 0) {
					throw unexpectedCharacter();
				}
				end++;
			}
			// No closing ">" before the end of the input.
			if (end >= length) {
				throw unexpectedCharacter();
			}
			kind = IRI;
			text = input.substring(pos + 1, end);
			pos = end + 1;
		} else if (c == '?' || c == '$') {
			int end = pos + 1;
			// Variable names are letters, digits and "_"; a lone "?" or "$" is rejected.
			while (end < length && (Character.isLetterOrDigit(input.charAt(end)) || input.charAt(end) == '_')) {
				end++;
			}
			if (end == pos + 1) {
				throw unexpectedCharacter();
			}
			kind = VAR;
			text = input.substring(pos + 1, end);
			pos = end;
		} else if (c == '"' || c == '\'') {
			kind = STRING;
			text = readString(c);
		} else if (Character.isLetter(c) || c == ':') {
			int end = nameEnd(pos);
			kind = NAME;
			if (end < length && input.charAt(end) == ':') {
				kind = PNAME;
				end = nameEnd(end + 1);
			}
			text = input.substring(pos, end);
			pos = end;
		} else if ((c == '&' || c == '|') && input.startsWith("" + c + c, pos)) {
			kind = SYMBOL;
			text = "" + c + c;
			pos += 2;
		} else if ("{}().;,*=".indexOf(c) >= 0) {
			kind = SYMBOL;
			text = String.valueOf(c);
			pos++;
		} else {
			throw unexpectedCharacter();
		}
	}

	/**
	 * Returns the end of the letters, digits, '_', '-' and '.' from the given position; a name does
	 * not end with '.'.
	 */
	private int nameEnd(int from) {
		int end = from;
		while (end < input.length()
				&& (Character.isLetterOrDigit(input.charAt(end)) || "_-.".indexOf(input.charAt(end)) >= 0)) {
			end++;
		}
		// Trailing dots are given back, so in "?s ex:p ex:o." the final "." ends the triple.
		while (end > from && input.charAt(end - 1) == '.') {
			end--;
		}
		return end;
	}

	private String readString(char quote) throws ParseException {
		StringBuilder value = new StringBuilder();
		pos++;
		while (true) {
			// A string must end on the line where it starts.
			if (pos >= input.length() || input.charAt(pos) == '\n' || input.charAt(pos) == '\r') {
				throw new ParseException("Unterminated string at " + where());
			}
			char c = input.charAt(pos++);
			if (c == quote) {
				return value.toString();
			}
			if (c == '\\') {
				// The escape letter's index picks the character from the second list; "n" at index
				// 2 gives a newline.
				int escape = pos < input.length() ? "tbnrf\"'\\".indexOf(input.charAt(pos)) : -1;
				if (escape < 0) {
					throw new ParseException("Unknown escape in string at " + where());
				}
				value.append("\t\b\n\r\f\"'\\".charAt(escape));
				pos++;
			} else {
				value.append(c);
			}
		}
	}

	private ParseException unexpectedCharacter() {
		// start is the first character of the failing token. This can lie before the offending
		// character, as with the "<" of an IRI that contains a space.
		return new ParseException("Unexpected character '" + input.charAt(start) + "' at " + where()
				+ " (not supported by this parser)");
	}

}
