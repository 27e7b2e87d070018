package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.List;

/**
 * One element of a group graph pattern: a triple pattern, a group, a SERVICE, GRAPH or OPTIONAL
 * block, a union or a filter.
 */
public interface QueryPattern {

	/**
	 * Returns the element as SPARQL text with full IRIs.
	 * 
	 * @return the SPARQL text
	 */
	String asSparqlString();

	/**
	 * Adds every triple pattern of this element, nested ones included, to the list.
	 * 
	 * @param triples the list to add to
	 */
	void collectTriples(List<TriplePattern> triples);

}
