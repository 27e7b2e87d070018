package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yasoop.generator.BrackettedExpressionGenerator;
import org.pelsarix.yasoop.generator.IriOrFunctionGenerator;
import org.pelsarix.yasoop.generator.LiteralGenerator;
import org.pelsarix.yasoop.generator.NumericExpressionGenerator;
import org.pelsarix.yasoop.generator.PrimaryExpressionGenerator;
import org.pelsarix.yasoop.generator.RelationalExpressionGenerator;

/**
 * One level of a filter expression: its parts (sub-expressions, terms and the operators &&, || and
 * =) in document order, in brackets if it is a bracketed expression.
 */
final class Expression implements BrackettedExpressionGenerator, RelationalExpressionGenerator,
		NumericExpressionGenerator, PrimaryExpressionGenerator {

	private final boolean bracketted;
	/**
	 * Holds operator strings, sub-expressions and terms. toString prints each part through its own
	 * toString.
	 */
	private final List<Object> parts = new ArrayList<Object>();

	Expression(boolean bracketted) {
		this.bracketted = bracketted;
	}

	private <T> T addPart(T part) {
		parts.add(part);
		return part;
	}

	@Override
	public RelationalExpressionGenerator addRelationalExpression() {
		// Each new level is a non-bracketed Expression, so nesting alone adds no brackets; only
		// addBrackettedExpression does.
		return addPart(new Expression(false));
	}

	@Override
	public void addAnd() {
		parts.add("&&");
	}

	@Override
	public void addOr() {
		parts.add("||");
	}

	@Override
	public NumericExpressionGenerator addNumericExpression() {
		return addPart(new Expression(false));
	}

	@Override
	public void addEquals() {
		parts.add("=");
	}

	@Override
	public PrimaryExpressionGenerator addPrimaryExpression() {
		return addPart(new Expression(false));
	}

	@Override
	public BrackettedExpressionGenerator addBrackettedExpression() {
		return addPart(new Expression(true));
	}

	@Override
	public LiteralGenerator addLiteral() {
		return addPart(new Literal());
	}

	@Override
	public void addVar(String name) {
		parts.add(new Variable(name));
	}

	@Override
	public IriOrFunctionGenerator addIriOrFunction() {
		// The returned generator is not a part itself. An IRI is added only when setIri is called,
		// and each call adds one more.
		return new IriOrFunctionGenerator() {

			@Override
			public void setIri(String iri) {
				parts.add(new Iri(iri));
			}
		};
	}

	/**
	 * Returns the parts separated by spaces, in brackets if this is a bracketed expression.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Object part : parts) {
			if (result.length() > 0) {
				result.append(' ');
			}
			// sub-expressions and graph nodes print their SPARQL form
			result.append(part);
		}
		// For example, the IRI a, "=" and the literal b give <a> = "b", and in brackets (<a> =
		// "b"). With no parts the result is "" or "()".
		return bracketted ? "(" + result + ")" : result.toString();
	}

}
