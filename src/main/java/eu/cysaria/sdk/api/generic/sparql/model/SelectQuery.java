package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.SelectQueryGenerator;

/**
 * A SPARQL SELECT query with its projection and WHERE pattern, and the splits used to run it
 * across devices: the local part, the remote SERVICE parts and the full query over both.
 */
public class SelectQuery implements SelectQueryGenerator {

	private boolean distinct;
	private boolean reduced;
	private boolean allVariables;
	private List<Variable> resultVariables = new ArrayList<Variable>();
	private ComposedQueryPattern queryPattern = new ComposedQueryPattern();

	/**
	 * Creates an empty query, to be filled through the generator methods.
	 */
	public SelectQuery() {
		// filled by the parser
	}

	/**
	 * Copies the projection (DISTINCT, REDUCED, "*" and a new list of the result variables) and
	 * shares the WHERE pattern of the other query.
	 * 
	 * @param other the query to copy
	 */
	public SelectQuery(SelectQuery other) {
		distinct = other.distinct;
		reduced = other.reduced;
		allVariables = other.allVariables;
		// A new list, so adding result variables to the copy leaves the other query's projection
		// unchanged.
		resultVariables = new ArrayList<Variable>(other.resultVariables);
		// Shared, not copied: a change to this pattern also shows in the other query. getFullQuery
		// sets its own pattern right after copying.
		queryPattern = other.queryPattern;
	}

	/**
	 * Selects DISTINCT.
	 */
	@Override
	public void setDistinct() {
		distinct = true;
	}

	/**
	 * Selects REDUCED.
	 */
	@Override
	public void setReduced() {
		reduced = true;
	}

	/**
	 * Adds a result variable.
	 */
	@Override
	public void addResultVariable(String name) {
		resultVariables.add(new Variable(name));
	}

	/**
	 * Selects all variables ("*").
	 */
	@Override
	public void setReturnAllVariables() {
		allVariables = true;
	}

	/**
	 * Returns the listed result variables; empty for "SELECT *".
	 * 
	 * @return the listed result variables
	 */
	public List<Variable> getResultVariables() {
		return resultVariables;
	}

	/**
	 * Tells whether the variable is in the result.
	 * 
	 * @param variable the variable
	 * @return true for "SELECT *" or a listed variable
	 */
	public boolean shouldReturnVariable(Variable variable) {
		// With "*" this is true for any variable, even though the list is empty.
		return allVariables || resultVariables.contains(variable);
	}

	/**
	 * Starts a new WHERE pattern.
	 */
	@Override
	public QueryPatternGenerator setQueryPattern() {
		queryPattern = new ComposedQueryPattern();
		return queryPattern;
	}

	/**
	 * Sets the WHERE pattern.
	 * 
	 * @param queryPattern the pattern
	 */
	public void setQueryPattern(ComposedQueryPattern queryPattern) {
		this.queryPattern = queryPattern;
	}

	/**
	 * Returns the WHERE pattern.
	 * 
	 * @return the pattern
	 */
	public ComposedQueryPattern getQueryPattern() {
		return queryPattern;
	}

	/**
	 * Returns the top-level SERVICE patterns.
	 * 
	 * @return the SERVICE patterns in document order
	 */
	public List<ServicePattern> getServicePatterns() {
		return queryPattern.getRemoteParts();
	}

	/**
	 * Tells whether a top-level SERVICE pattern has a variable as endpoint.
	 * 
	 * @return true if an endpoint is a variable
	 */
	public boolean hasServicePatternWithUnboundEndpoint() {
		for (ServicePattern pattern : getServicePatterns()) {
			// Only top-level patterns are checked. A pattern whose endpoint is unset does not
			// count, since instanceof is false for null.
			if (pattern.getEndPoint() instanceof Variable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the WHERE pattern is exactly one SERVICE pattern with an IRI endpoint.
	 * 
	 * @return true if the whole query can be sent to one endpoint
	 */
	public boolean isSimpleRemote() {
		List<QueryPattern> parts = queryPattern.getParts();
		// Any other element beside the SERVICE, a filter included, makes this false.
		return parts.size() == 1 && parts.get(0) instanceof ServicePattern
				&& ((ServicePattern) parts.get(0)).getEndPoint() instanceof Iri;
	}

	/**
	 * Tells whether the WHERE pattern has a top-level SERVICE pattern.
	 * 
	 * @return true if part of the query runs remotely
	 */
	public boolean isDistributed() {
		return !getServicePatterns().isEmpty();
	}

	/**
	 * Returns "SELECT * { local parts }": the WHERE pattern without SERVICE patterns, so that every
	 * variable of the local part is bound. Top-level filters are left out too, since they may name
	 * variables bound only remotely; the full query applies them.
	 * 
	 * @return a new query over the local parts
	 */
	public SelectQuery getLocalQueryForAllResultVariables() {
		ComposedQueryPattern local = new ComposedQueryPattern();
		for (QueryPattern part : queryPattern.getLocalParts()) {
			// Every other element is kept as the same object, so it is shared with this query.
			if (!(part instanceof Filter)) {
				local.add(part);
			}
		}
		SelectQuery query = new SelectQuery();
		query.setReturnAllVariables();
		query.setQueryPattern(local);
		return query;
	}

	/**
	 * Returns this query with each top-level SERVICE pattern replaced by its body as a group, to
	 * run over the collected local and remote results.
	 * 
	 * @return a new query without top-level SERVICE patterns
	 */
	public SelectQuery getFullQuery() {
		ComposedQueryPattern full = new ComposedQueryPattern();
		for (QueryPattern part : queryPattern.getParts()) {
			// For example, { A SERVICE <u> { B } FILTER F } becomes { A { B } FILTER F }. Order is
			// kept, SILENT and the endpoint are dropped, and the body object stays shared with the
			// ServicePattern.
			full.add(part instanceof ServicePattern ? ((ServicePattern) part).getQueryPattern() : part);
		}
		// The copy keeps DISTINCT, REDUCED and the projection of this query.
		SelectQuery query = new SelectQuery(this);
		query.setQueryPattern(full);
		return query;
	}

	/**
	 * Returns the query as SPARQL text with full IRIs.
	 * 
	 * @return the SPARQL text
	 */
	public String asSparqlString() {
		StringBuilder result = new StringBuilder("SELECT ");
		// When both are set, DISTINCT wins and REDUCED is not printed.
		if (distinct) {
			result.append("DISTINCT ");
		} else if (reduced) {
			result.append("REDUCED ");
		}
		if (allVariables) {
			result.append("* ");
		} else {
			// With no listed variables and no "*", nothing is printed between SELECT and WHERE.
			for (Variable variable : resultVariables) {
				result.append(variable.asSparqlString()).append(' ');
			}
		}
		// Example: SELECT * WHERE { ... }.
		return result.append("WHERE ").append(queryPattern.asSparqlString()).toString();
	}

}
