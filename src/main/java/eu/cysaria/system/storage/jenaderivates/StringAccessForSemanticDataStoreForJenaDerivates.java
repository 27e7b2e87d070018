/*
 * Lets callers work with the storage through strings. N-Triples text is parsed into Jena triples
 * and SPARQL text into Query objects, and the matching list or Query method of the storage passed
 * in is then called. A ParseException from the triple parser is rethrown as
 * IllegalArgumentException, so callers deal only with unchecked exceptions.
 */
package eu.cysaria.system.storage.jenaderivates;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.system.storage.jenaderivates.ntriples.JenaTripleSequenceFactory;
import eu.cysaria.system.storage.jenaderivates.ntriples.SimpleTripleSerializer;

import java.util.ArrayList;
import java.util.List;

import org.pelsarix.yantrip.parser.ParseException;

public class StringAccessForSemanticDataStoreForJenaDerivates {

	/**
	 * The factory creates a new parser and generator on every call, so one instance can be reused
	 * for all calls.
	 */
	private final JenaTripleSequenceFactory TRIPLE_SEQUENCE_FACTORY = new JenaTripleSequenceFactory();
	private final SemanticDataStorageForJenaDerivates sds;

	public StringAccessForSemanticDataStoreForJenaDerivates(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory) {
		if(sds == null || bindingFactory == null) throw new NullPointerException();
		this.sds = sds;
	}

	public void addTriple(final String triple) {
		addTriples(triple);
	}

	public void addTriples(final String triples) {
		try {
			addOrThrowException(triples);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void addOrThrowException(final String triples)
			throws ParseException {
		// The whole string is parsed before anything is stored, so a parse error leaves the store
		// unchanged.
		Triple[] allTriples = TRIPLE_SEQUENCE_FACTORY.create(triples);
		List<Triple> tripleList = new ArrayList<Triple>();
		for(Triple t: allTriples){
			tripleList.add(t);
		}
		sds.addTriples(tripleList);
	}

	public void removeTriple(final String triple) {
		removeTriples(triple);	}

	public void removeTriples(final String triples) {
		try {
			removeOrThrowException(triples);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	private void removeOrThrowException(final String triples)
			throws ParseException {
		Triple[] allTriples = TRIPLE_SEQUENCE_FACTORY.create(triples);
		List<Triple> tripleList = new ArrayList<Triple>();
		for(Triple t: allTriples){
			tripleList.add(t);
		}
		sds.removeTriples(tripleList);
	}

	public void addIntermediateResult(final String originalQuery,
			ResultSet resultOfQuery) {
		Query query = QueryFactory.create(originalQuery);
		sds.addIntermediateResult(query, resultOfQuery);
	}

	/**
	 * Each triple is written in the simple format followed by " ." with no separator after it, so
	 * two triples come out as <a> <b> <c> .<d> <e> <f> .
	 */
	public String queryForTriples(String query) {
		Query jenaQuery = QueryFactory.create(query);
		List<Triple> triples = sds.queryForTriples(jenaQuery);
		StringBuilder result = new StringBuilder();
		for (Triple triple : triples) {
			result.append(SimpleTripleSerializer.convertTripleToSimpleString(triple));
			result.append(" .");
		}
		return result.toString();
	}

	/**
	 * Additions run before removals, so a triple listed in both strings ends up removed; a null
	 * removal string skips the removal step.
	 */
	public void updateTriples(final String triplesToAdd,
			final String triplesToRemove) {
		addTriples(triplesToAdd);
		if (triplesToRemove != null) {
			removeTriples(triplesToRemove);
		}
	}
}
