package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.List;

import org.pelsarix.yasoop.generator.LiteralGenerator;
import org.pelsarix.yasoop.generator.TriplePatternGenerator;

/**
 * A triple pattern; each expect call chooses the position the next term fills.
 */
public class TriplePattern implements QueryPattern, TriplePatternGenerator {

	private GraphNode subject;
	private GraphNode predicate;
	private GraphNode object;
	/**
	 * Which term the next add call fills: 0 subject, 1 predicate, any other value object. It
	 * starts at 0, so a term added before any expect call goes to the subject.
	 */
	private int position;

	/**
	 * Returns the subject.
	 * 
	 * @return the subject
	 */
	public GraphNode getSubject() {
		return subject;
	}

	/**
	 * Returns the predicate.
	 * 
	 * @return the predicate
	 */
	public GraphNode getPredicate() {
		return predicate;
	}

	/**
	 * Returns the object.
	 * 
	 * @return the object
	 */
	public GraphNode getObject() {
		return object;
	}

	/**
	 * The next term is the subject.
	 */
	@Override
	public void expectSubject() {
		position = 0;
	}

	/**
	 * The next term is the predicate.
	 */
	@Override
	public void expectPredicate() {
		position = 1;
	}

	/**
	 * The next term is the object.
	 */
	@Override
	public void expectObject() {
		position = 2;
	}

	/**
	 * Sets a variable at the expected position.
	 */
	@Override
	public void addVariable(String name) {
		set(new Variable(name));
	}

	/**
	 * Sets a full IRI at the expected position.
	 */
	@Override
	public void addIri(String iri) {
		set(new Iri(iri));
	}

	/**
	 * Sets a literal at the expected position and returns it to receive its value.
	 */
	@Override
	public LiteralGenerator addLiteral() {
		// Set first and then returned, so the value the parser writes into it lands on the
		// instance this pattern already holds.
		Literal literal = new Literal();
		set(literal);
		return literal;
	}

	/**
	 * Overwrites the term at the current position without moving it, so a second add without a new
	 * expect call replaces the first.
	 */
	private void set(GraphNode node) {
		if (position == 0) {
			subject = node;
		} else if (position == 1) {
			predicate = node;
		} else {
			object = node;
		}
	}

	/**
	 * Returns "subject predicate object .".
	 */
	@Override
	public String asSparqlString() {
		return subject.asSparqlString() + " " + predicate.asSparqlString() + " " + object.asSparqlString() + " .";
	}

	/**
	 * Adds this triple pattern.
	 */
	@Override
	public void collectTriples(List<TriplePattern> triples) {
		triples.add(this);
	}

}
