/*
 * Receives the parser's callbacks for a single triple. The parser first announces which position
 * comes next through the expect methods, then supplies a URI, a blank node or a literal. handle
 * stores that node in the announced slot, and once subject, predicate and object are all set it
 * passes a new Triple to the parent sequence generator and clears its state. A literal's datatype
 * or language must be prepared before addLiteral is called.
 */
package eu.cysaria.system.storage.jenaderivates.ntriples;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.AnonId;

import org.pelsarix.yantrip.generator.TripleGenerator;

class JenaTripleGenerator implements TripleGenerator {

	/**
	 * The position of the triple that the next node is assigned to.
	 */
	private enum ExpectedType {
		NONE, SUBJECT, PREDICATE, OBJECT
	}

	private JenaTripleSequenceGenerator parent;
	/**
	 * Set by the expect methods; while it is NONE an incoming node is dropped.
	 */
	private ExpectedType expected;

	private Node subject;
	private Node predicate;
	private Node object;

	private String lang;
	private String type;

	public JenaTripleGenerator(JenaTripleSequenceGenerator parent) {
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
		Node n = Node.createURI(uri);

		handle(n);
	}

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
		default:
			break;

		}

		// The triple is emitted as soon as the third slot is filled, in whatever order the slots
		// arrived. The reset afterwards lets the same generator start another triple.
		if (subject != null && predicate != null && object != null) {
			parent.addTriple(new Triple(subject, predicate, object));
			reset();
		}
	}

	/**
	 * Also clears the prepared language and datatype, so they apply to one literal only.
	 */
	private void reset() {
		expected = ExpectedType.NONE;
		object = null;
		predicate = null;
		subject = null;
		type = null;
		lang = null;
	}

	@Override
	public void addAnonym(String id) {
		Node n = Node.createAnon(new AnonId(id));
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

		// if no type or language is given
		if (type == null && lang == null) {
			n = Node.createLiteral(value);
		}
		// if a type is given but no lang
		else if (type != null && lang == null) {
			// The datatype is looked up by its name through Jena's TypeMapper.
			RDFDatatype rdfType = TypeMapper.getInstance().getSafeTypeByName(
					type);
			n = Node.createLiteral(value, null, rdfType);

		}
		// if a language is given but no type
		else if (type == null && lang != null) {
			n = Node.createLiteral(value, lang, null);
		} else
			throw new IllegalArgumentException(
					"The literal contains both a type and a language. It can only contain one.");

		handle(n);

	}

}
