package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.List;

import org.pelsarix.yasoop.generator.GraphGraphPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

/**
 * A GRAPH block: a pattern matched in the named graph given by the endpoint.
 */
public class GraphPattern implements QueryPattern, GraphGraphPatternGenerator {

	private GraphNode endPoint;
	/**
	 * Starts with an empty body so printing and collecting work before setQueryPattern. Each call
	 * to that method replaces the body, and elements added to the earlier body are dropped.
	 */
	private ComposedQueryPattern queryPattern = new ComposedQueryPattern();

	/**
	 * Sets a variable as graph name.
	 */
	@Override
	public void setEndPointVar(String variable) {
		endPoint = new Variable(variable);
	}

	/**
	 * Sets an IRI as graph name.
	 */
	@Override
	public void setEndPointIri(String iri) {
		endPoint = new Iri(iri);
	}

	/**
	 * Returns the graph name.
	 * 
	 * @return an IRI or a variable
	 */
	public GraphNode getEndPoint() {
		return endPoint;
	}

	/**
	 * Starts the body.
	 */
	@Override
	public QueryPatternGenerator setQueryPattern() {
		queryPattern = new ComposedQueryPattern();
		return queryPattern;
	}

	/**
	 * Returns "GRAPH name { body }".
	 */
	@Override
	public String asSparqlString() {
		// The endpoint must be set before printing. Example: GRAPH <g> { ... }.
		return "GRAPH " + endPoint.asSparqlString() + " " + queryPattern.asSparqlString();
	}

	/**
	 * Adds the triple patterns of the body.
	 */
	@Override
	public void collectTriples(List<TriplePattern> triples) {
		// Triples inside a named graph are collected too, so getAllTriples includes them.
		queryPattern.collectTriples(triples);
	}

}
