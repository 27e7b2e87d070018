package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.pelsarix.yasoop.generator.FilterGenerator;
import org.pelsarix.yasoop.generator.GraphGraphPatternGenerator;
import org.pelsarix.yasoop.generator.GroupOrUnionPatternGenerator;
import org.pelsarix.yasoop.generator.OptionalPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.ServicePatternGenerator;
import org.pelsarix.yasoop.generator.TriplePatternGenerator;

/**
 * A group graph pattern: its elements in document order. SERVICE elements are the remote parts,
 * all others the local parts.
 */
public class ComposedQueryPattern implements QueryPattern, QueryPatternGenerator {

	/**
	 * Order matters: printing, triple collection and the splits in SelectQuery all follow it.
	 * getParts hands this list out itself, so package code can change it directly.
	 */
	private final List<QueryPattern> parts = new ArrayList<QueryPattern>();

	/**
	 * Appends an element.
	 * 
	 * @param pattern the element
	 */
	public void add(QueryPattern pattern) {
		parts.add(pattern);
	}

	/**
	 * Returns the triple patterns of this group and of all nested SERVICE, GRAPH, OPTIONAL and
	 * UNION blocks.
	 * 
	 * @return the triple patterns in document order
	 */
	public List<TriplePattern> getAllTriples() {
		List<TriplePattern> triples = new ArrayList<TriplePattern>();
		collectTriples(triples);
		return triples;
	}

	/**
	 * Returns the top-level elements that are not SERVICE patterns.
	 * 
	 * @return the local elements in document order
	 */
	public List<QueryPattern> getLocalParts() {
		List<QueryPattern> local = new ArrayList<QueryPattern>();
		for (QueryPattern part : parts) {
			// Only the top level is checked; a SERVICE nested in OPTIONAL, GRAPH or a union counts
			// as part of a local element.
			if (!(part instanceof ServicePattern)) {
				local.add(part);
			}
		}
		return local;
	}

	/**
	 * Returns the top-level SERVICE patterns.
	 * 
	 * @return the SERVICE patterns in document order
	 */
	public List<ServicePattern> getRemoteParts() {
		List<ServicePattern> remote = new ArrayList<ServicePattern>();
		for (QueryPattern part : parts) {
			if (part instanceof ServicePattern) {
				remote.add((ServicePattern) part);
			}
		}
		return remote;
	}

	/**
	 * Removes this very SERVICE pattern (by identity, not by equality).
	 * 
	 * @param pattern the SERVICE pattern to remove
	 */
	public void removeRemotePart(ServicePattern pattern) {
		for (Iterator<QueryPattern> it = parts.iterator(); it.hasNext();) {
			// Identity, not equals: an equal but distinct pattern is kept, and every occurrence of
			// this very object is removed. Removing through the iterator keeps the loop valid.
			if (it.next() == pattern) {
				it.remove();
			}
		}
	}

	/**
	 * Returns the live list, not a copy; SelectQuery reads it to test the top-level shape.
	 */
	List<QueryPattern> getParts() {
		return parts;
	}

	/**
	 * Returns the element already placed, so the parser fills it in place and document order is
	 * kept.
	 */
	private <T extends QueryPattern> T added(T pattern) {
		parts.add(pattern);
		return pattern;
	}

	/**
	 * Adds a new SERVICE pattern.
	 */
	@Override
	public ServicePatternGenerator addServicePattern() {
		return added(new ServicePattern());
	}

	/**
	 * Adds a new triple pattern.
	 */
	@Override
	public TriplePatternGenerator addTriplePattern() {
		return added(new TriplePattern());
	}

	/**
	 * Adds a new GRAPH pattern.
	 */
	@Override
	public GraphGraphPatternGenerator addGraphGraphPattern() {
		return added(new GraphPattern());
	}

	/**
	 * Adds a new OPTIONAL pattern.
	 */
	@Override
	public OptionalPatternGenerator addOptionalPattern() {
		return added(new OptionalPattern());
	}

	/**
	 * Adds a new group or union of groups.
	 */
	@Override
	public GroupOrUnionPatternGenerator addGroupOrUnionPattern() {
		return added(new GroupOrUnionPattern());
	}

	/**
	 * Adds a new FILTER.
	 */
	@Override
	public FilterGenerator addFilter() {
		return added(new Filter());
	}

	/**
	 * Returns the elements in braces.
	 */
	@Override
	public String asSparqlString() {
		// An empty group prints "{ }"; elements are separated by single spaces, e.g. "{ a b }".
		StringBuilder result = new StringBuilder("{ ");
		for (QueryPattern part : parts) {
			result.append(part.asSparqlString()).append(' ');
		}
		return result.append('}').toString();
	}

	/**
	 * Adds the triple patterns of every element.
	 */
	@Override
	public void collectTriples(List<TriplePattern> triples) {
		// Filters add nothing; nested blocks add their own triples recursively.
		for (QueryPattern part : parts) {
			part.collectTriples(triples);
		}
	}

}
