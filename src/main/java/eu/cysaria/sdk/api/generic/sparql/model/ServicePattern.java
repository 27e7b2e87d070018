package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.List;

import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.ServicePatternGenerator;

/**
 * A SERVICE block: a pattern to be answered by the device of the user named by the endpoint.
 */
public class ServicePattern implements QueryPattern, ServicePatternGenerator {

	private boolean silent;
	private GraphNode endPoint;
	private ComposedQueryPattern queryPattern = new ComposedQueryPattern();

	/**
	 * Marks the block SILENT: a failure of the remote part is tolerated.
	 */
	@Override
	public void setSilent() {
		// There is no way to clear the flag once it is set.
		silent = true;
	}

	/**
	 * Tells whether the block is SILENT.
	 * 
	 * @return true for SERVICE SILENT
	 */
	public boolean isSilent() {
		return silent;
	}

	/**
	 * Sets an IRI as endpoint.
	 */
	@Override
	public void setEndPointIri(String iri) {
		// Each setter replaces the endpoint; the last call wins.
		endPoint = new Iri(iri);
	}

	/**
	 * Sets a variable as endpoint.
	 */
	@Override
	public void setEndPointVar(String variable) {
		endPoint = new Variable(variable);
	}

	/**
	 * Sets the endpoint.
	 * 
	 * @param endPoint an IRI or a variable
	 */
	public void setEndPoint(GraphNode endPoint) {
		this.endPoint = endPoint;
	}

	/**
	 * Returns the endpoint.
	 * 
	 * @return an IRI or a variable
	 */
	public GraphNode getEndPoint() {
		return endPoint;
	}

	/**
	 * Starts a new body.
	 */
	@Override
	public QueryPatternGenerator setQueryPattern() {
		queryPattern = new ComposedQueryPattern();
		return queryPattern;
	}

	/**
	 * Sets the body.
	 * 
	 * @param queryPattern the body, which may be shared with other patterns
	 */
	public void setQueryPattern(ComposedQueryPattern queryPattern) {
		// Shared, not copied, so a change to the body shows in every holder, e.g. in a full query
		// built by SelectQuery.
		this.queryPattern = queryPattern;
	}

	/**
	 * Returns the body.
	 * 
	 * @return the body
	 */
	public ComposedQueryPattern getQueryPattern() {
		return queryPattern;
	}

	/**
	 * Returns "SELECT * WHERE { body }", the query sent to the endpoint, without the SERVICE
	 * wrapper.
	 * 
	 * @return a new query over the body
	 */
	public SelectQuery getRemoteQueryForAll() {
		SelectQuery query = new SelectQuery();
		query.setReturnAllVariables();
		// The body is shared, not copied. The endpoint and SILENT are not carried over, so the
		// receiver sees only the body.
		query.setQueryPattern(queryPattern);
		return query;
	}

	/**
	 * Returns "SERVICE [SILENT] endpoint { body }".
	 */
	@Override
	public String asSparqlString() {
		// The endpoint must be set before printing. Example: SERVICE SILENT <u> { ... }.
		return "SERVICE " + (silent ? "SILENT " : "") + endPoint.asSparqlString() + " " + queryPattern.asSparqlString();
	}

	/**
	 * Adds the triple patterns of the body.
	 */
	@Override
	public void collectTriples(List<TriplePattern> triples) {
		// Remote triples count too, so getAllTriples includes the bodies of SERVICE blocks.
		queryPattern.collectTriples(triples);
	}

}
