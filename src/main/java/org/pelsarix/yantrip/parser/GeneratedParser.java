package org.pelsarix.yantrip.parser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.pelsarix.yantrip.generator.TripleGenerator;
import org.pelsarix.yantrip.generator.TripleSequenceGenerator;

/**
 * Parser over the tokens of GeneratedParserTokenManager, for the grammar
 * <code>((IRI|ANONYM) IRI (IRI|ANONYM|STRING [LANG|TYPE]) ".")* EOF</code>; comment tokens are
 * skipped. Each triple is reported to the generator as it is read.
 */
class GeneratedParser implements GeneratedParserConstants {

	/** Kind of the "." token, which has no named constant. */
	private static final int DOT = 18;

	private final GeneratedParserTokenManager tokenSource;

	/** The next token not yet consumed. */
	private Token token;

	GeneratedParser(Reader in) {
		tokenSource = new GeneratedParserTokenManager(new SimpleCharStream(in));
	}

	/**
	 * Reads the stream as UTF-8.
	 */
	GeneratedParser(InputStream in) {
		// The charset is fixed, so the platform default never applies.
		this(new InputStreamReader(in, Charset.forName("UTF-8")));
	}

	/**
	 * Reads the whole input; a lexical error is thrown as a ParseException too.
	 */
	void parse(TripleSequenceGenerator out) throws ParseException {
		try {
			// Loads the first token, so the token field always holds the lookahead.
			next();
			// Each pass reads one whole triple. Input holding only comments gives no triples.
			while (token.kind != EOF) {
				// The generator gets its triple before parsing, so a triple that fails midway has
				// already been started.
				triple(out.addTriple());
			}
		} catch (TokenMgrError e) {
			// TokenMgrError is an Error; wrapping it keeps it as the cause, so callers catch one
			// exception type.
			throw new ParseException(e.getMessage(), e);
		}
	}

	private void triple(TripleGenerator triple) throws ParseException {
		triple.expectSubject();
		if (token.kind == ANONYM) {
			triple.addAnonym(Converter.getAnonymId(consume(ANONYM)));
		} else {
			// Any token other than ANONYM is consumed as an IRI, so the error names IRI as
			// expected.
			triple.addUri(Converter.getUriValue(consume(IRI)));
		}
		triple.expectPredicate();
		triple.addUri(Converter.getUriValue(consume(IRI)));
		triple.expectObject();
		if (token.kind == ANONYM) {
			triple.addAnonym(Converter.getAnonymId(consume(ANONYM)));
		} else if (token.kind == STRING) {
			String value = Converter.getLiteralAsString(consume(STRING));
			// A literal takes at most one of a language tag or a type, and it is prepared before
			// addLiteral.
			if (token.kind == LANG) {
				triple.prepareLiteralWithLanguage(Converter.getLang(consume(LANG)));
			} else if (token.kind == TYPE) {
				triple.prepareLiteralWithType(Converter.getType(consume(TYPE)));
			}
			triple.addLiteral(value);
		} else {
			triple.addUri(Converter.getUriValue(consume(IRI)));
		}
		consume(DOT);
	}

	/**
	 * Returns the next token if it is of the given kind and moves on; otherwise throws.
	 */
	private Token consume(int kind) throws ParseException {
		Token t = token;
		if (t.kind != kind) {
			// The position given is where the unexpected token starts.
			throw new ParseException("Encountered " + tokenImage[t.kind] + " \"" + t.image + "\" at line "
					+ t.beginLine + ", column " + t.beginColumn + ". Was expecting " + tokenImage[kind]
					+ ".");
		}
		next();
		return t;
	}

	private void next() {
		// Comments are dropped here, so consume never sees them.
		do {
			token = tokenSource.getNextToken();
		} while (token.kind == COMMENT);
	}

}
