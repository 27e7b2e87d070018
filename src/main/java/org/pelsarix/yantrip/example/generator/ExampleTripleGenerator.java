/*
 * Turns parser callbacks into one Triple. An expect call picks which slot the next node fills, and
 * each add call builds a node and stores it in that slot. Once subject, predicate and object are
 * all non-null, the triple is passed to the parent sequence and all state is cleared. The language
 * and type from the prepare calls stay set until that reset, so they also apply to any later
 * literal of the same triple.
 */
package org.pelsarix.yantrip.example.generator;

import org.pelsarix.yantrip.example.datamodel.Anonymous;
import org.pelsarix.yantrip.example.datamodel.Node;
import org.pelsarix.yantrip.example.datamodel.PlainLiteral;
import org.pelsarix.yantrip.example.datamodel.Triple;
import org.pelsarix.yantrip.example.datamodel.TypedLiteral;
import org.pelsarix.yantrip.example.datamodel.Uri;
import org.pelsarix.yantrip.generator.TripleGenerator;

public class ExampleTripleGenerator implements TripleGenerator {

	private enum ExpectedType {
		NONE, SUBJECT, PREDICATE, OBJECT
	};

	private ExampleTripleSequenceGenerator parent;

	private ExpectedType expected;

	private Node subject, predicate, object;

	private String lang, type;

	public ExampleTripleGenerator(ExampleTripleSequenceGenerator parent) {
		this.parent = parent;
		reset();
	}

	@Override
	public void expectSubject() {
		expected = ExpectedType.SUBJECT;
	}

	@Override
	public void expectPredicate() {
		expected = ExpectedType.PREDICATE;
	}

	@Override
	public void expectObject() {
		expected = ExpectedType.OBJECT;
	}

	@Override
	public void addUri(String uri) {
		Node n = new Uri(uri);
		handle(n);
	}

	/**
	 * A node that arrives while NONE is expected is dropped, but the completeness check still
	 * runs; a second node for the same slot replaces the first.
	 */
	private void handle(Node n) {
		switch (expected) {
		case SUBJECT:
			subject = n;
			break;
		case PREDICATE:
			predicate = n;
			break;
		case OBJECT:
			object = n;
			break;
		case NONE:
		default:
			break;
		}
		if ((subject != null) && (predicate != null) && (object != null)) {
			parent.addTriple(new Triple(subject, predicate, object));
			reset();
		}
	}

	private void reset() {
		expected = ExpectedType.NONE;
		subject = object = predicate = null;
		lang = type = null;
	}

	@Override
	public void addAnonym(String id) {
		Node n = new Anonymous(id);
		handle(n);
	}

	@Override
	public void prepareLiteralWithLanguage(String lang) {
		this.lang = lang;
	}

	@Override
	public void prepareLiteralWithType(String type) {
		this.type = type;
	}

	@Override
	public void addLiteral(String value) {
		Node n;
		// When both a type and a language are set, n stays null, so the expected slot is set to
		// null and no triple can complete until that slot is filled again.
		if (type == null)
			n = new PlainLiteral(value, lang);
		else if (lang == null)
			n = new TypedLiteral(value, type);
		else
			n = null;
		handle(n);
	}

}
