/*
 * Keeps the main RDF data in one graph and intermediate query results in a separate helper graph,
 * and answers SPARQL queries against either graph. The methods that take triple lists and parsed
 * Query objects do the work. The String-based methods forward to a
 * StringAccessForSemanticDataStoreForJenaDerivates, which parses the text and calls back into
 * those list and Query methods. An intermediate result is stored by turning each solution of a
 * query's result set back into triples, using that query's pattern, and adding them to the helper
 * graph, which queryIntermediateForResultSet then queries. Most public methods are synchronized on
 * the instance, and Java monitors are reentrant, so these callbacks from the accessor run under
 * the lock the caller already holds.
 */
package eu.cysaria.system.storage.jenaderivates;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphFactory;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.SparqlQueryResultsForJenaDerivates;
import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the semantic data that is used for query processing.
 * 
 * @see StorageForQueryProcessor
 */
public abstract class SemanticDataStorageForJenaDerivates implements
		StorageForQueryProcessor<Query, ResultSet, Triple, Node> {

	public final static boolean HEAVY_DEBUG = false;

	// the datastore
	protected DatasetGraph tripleStore;
	/**
	 * Query view over the default graph; queries on the main store go through this dataset, while
	 * writes go through tripleStore.
	 */
	private Dataset dataset;

	// a helper for all transitory results
	private String helperName = "http://helper";
	/**
	 * Helper graph for intermediate results, filled by addIntermediateResult and emptied by
	 * resetIntermediateResults.
	 */
	private Graph tmpStore;
	/**
	 * Model wrapper around tmpStore so that queryIntermediateForResultSet can run SPARQL over the
	 * helper graph.
	 */
	private Model tmpModel;
	
	private StringAccessForSemanticDataStoreForJenaDerivates stringAccessor;

	private TripleFactory<Triple, Node> rdfFactory;
	
	private BindingFactory bindingFactory;
	/**
	 * Strategy that runs main-store queries; the four-argument constructor installs a
	 * QueryForResultSet.
	 */
	private IQueryForResultSet queryForResultSet;
	

	/**
	 * This constructor allows to pass an implementation of
	 * {@link IQueryForResultSet} which is then used to execute query requests.
	 * 
	 * @param defaultGraph
	 * @param helperGraph
	 * @param bindingFactory
	 * @param rdfFactory
	 * @param queryForResultSet
	 */
	public SemanticDataStorageForJenaDerivates(final Graph defaultGraph,
			final Graph helperGraph, BindingFactory bindingFactory,
			TripleFactory<Triple, Node> rdfFactory,
			IQueryForResultSet queryForResultSet) {
		init(defaultGraph, helperGraph, bindingFactory, rdfFactory);
		setQueryForResultSet(queryForResultSet);
	}

	/**
	 * This constructor uses a standard implementation of
	 * {@link IQueryForResultSet} for query execution.
	 * 
	 * @param defaultGraph
	 * @param helperGraph
	 * @param bindingFactory
	 * @param rdfFactory
	 */
	public SemanticDataStorageForJenaDerivates(final Graph defaultGraph,
			final Graph helperGraph, BindingFactory bindingFactory,
			TripleFactory<Triple, Node> rdfFactory) {
		init(defaultGraph, helperGraph, bindingFactory, rdfFactory);
		setQueryForResultSet(new QueryForResultSet());
	}
	
	private void init(final Graph defaultGraph,
			final Graph helperGraph, BindingFactory bindingFactory,
			TripleFactory<Triple, Node> rdfFactory){
		// All four arguments are required, and a null one fails fast before any field is set.
		if(defaultGraph == null || helperGraph == null|| bindingFactory == null || rdfFactory == null) throw new NullPointerException("Parameter should not be null");
		
		// tripleStore (used for writes and shutdown) and dataset (used for queries) are both built
		// from the same defaultGraph.
		tripleStore = DatasetGraphFactory.create(defaultGraph);
		tmpStore = helperGraph;

		Model defaultModel = new ModelCom(defaultGraph);
		tmpModel = new ModelCom(tmpStore);
		dataset = new DatasetImpl(defaultModel);

		this.rdfFactory = rdfFactory;

		// allow String based access for data store
		this.stringAccessor = new StringAccessForSemanticDataStoreForJenaDerivates(
				this, bindingFactory);

		this.bindingFactory = bindingFactory;
	}
	
	private void setQueryForResultSet(IQueryForResultSet qfrs){
		queryForResultSet = qfrs;
	}

		
	@Override
	public synchronized void shutdown() {
		tripleStore.close();
	}

	@Override
	public synchronized void addTriples(final List<Triple> triples) {
		for(Triple triple : triples){
			addTripleWithoutSync(triple);
		}
	}

	/**
	 * Adds to the default graph without taking the lock; addTriples calls it once per triple while
	 * holding the lock, and subclasses can override it to change how a single triple is stored.
	 */
	protected void addTripleWithoutSync(Triple triple){
		tripleStore.getDefaultGraph().add(triple);
	}
	
	@Override
	public synchronized void removeTriples(final List<Triple> triples) {
		for (Triple triple : triples) {
			tripleStore.getDefaultGraph().delete(triple);
		}
	}

	/**
	 * The strategy receives the binding factory and the dataset over the default graph, so the
	 * query sees only main-store data and never the helper graph.
	 */
	public synchronized ResultSet queryForResultSet(final Query query) {
		return queryForResultSet.queryForResultSet(bindingFactory, dataset, query);
	}
	
	@Override
	public ResultSet queryForResultSet(String query) {
		Query q = QueryFactory.create(query);
		return queryForResultSet(q);
	}
	
	/**
	 * @see eu.cysaria.sdk.spi.lod.StorageForQueryProcessor#queryForSparqlQueryResults(String)
	 */
	@Override
	public synchronized SparqlQueryResults queryForSparqlQueryResults(final String query){
		 Query jenaQuery = QueryFactory.create(query);
		 
		 ResultSet result = queryForResultSet(jenaQuery);
		 
		 return new SparqlQueryResultsForJenaDerivates(result);
	}

	
	/**
	 * Every solution is rebuilt into triples using the query's own pattern, and the triples from
	 * all solutions are appended in order with duplicates kept, so two solutions that yield the
	 * same triple produce it twice.
	 */
	public synchronized List<Triple> queryForTriples(final Query query) {

		ResultSet resultSet = queryForResultSet(query);

		Element queryPattern = query.getQueryPattern();
		List<Triple> resultTriples = new ArrayList<Triple>();
		
		while (resultSet.hasNext()) {
			QuerySolution aResultPart = resultSet.next();

			List<Triple> triples = convertResultToTriples(
					queryPattern, aResultPart);

			resultTriples.addAll(triples);
		}
		
		return resultTriples;

	}
	
	@Override
	public synchronized void resetIntermediateResults() {
		// First pass removes each triple through the iterator itself.
		ExtendedIterator<Triple> triples = tmpStore.find(Node.ANY, Node.ANY,
				Node.ANY);
		while(triples.hasNext()){
			triples.removeNext();
		}
		triples.close();
		// If the helper graph still reports content after the first pass, a second pass deletes
		// the remaining triples one by one through the graph.
		if(!tmpStore.isEmpty()){
			triples = tmpStore.find(Node.ANY, Node.ANY,
					Node.ANY);
			while (triples.hasNext()) {
				Triple t =  triples.next();
				tmpStore.delete(t);
			}
			triples.close();
		}
	}

	@Override
	public synchronized void addIntermediateResult(final Query originalQuery,
			ResultSet resultOfQuery) {
		Element queryPattern = originalQuery.getQueryPattern();
		// Only the query pattern is needed, because it tells the converter where each bound
		// variable goes in the rebuilt triples.
		addTmpResultFor(queryPattern, resultOfQuery);
	}

	private void addTmpResultFor(final Element thePatternOfTheQuery,
			final ResultSet theResultOfTheQuery) {
		while (theResultOfTheQuery.hasNext()) {
			QuerySolution aResultPart = theResultOfTheQuery.next();

			List<Triple> triples = convertResultToTriples(
					thePatternOfTheQuery, aResultPart);

			addTriplesToTmp(triples);

		}
	}

	private List<Triple> convertResultToTriples(final Element thePatternOfTheQuery,
			final QuerySolution aResultPart) {
		// A new converter is created for each solution, so no state carries over between
		// solutions.
		ResultSetToTriplesConverter converter = new ResultSetToTriplesConverter();
		return converter.reconstructTriplesFor(aResultPart,
				thePatternOfTheQuery);
	}
	

	private void addTriplesToTmp(final List<Triple> triples) {
		for (Triple tripleToAdd : triples) {
			tmpStore.add(tripleToAdd);
		}
	}

	@Override
	public synchronized ResultSet queryIntermediateForResultSet(Query query) {
		QueryExecution qExec = QueryExecutionFactory.create(query, tmpModel);
		// ResultSetMem copies every row into memory, which keeps the returned result usable after
		// qExec is closed on the next line.
		ResultSet result = new ResultSetMem(qExec.execSelect());
		qExec.close();
		return result;
	}

	@Override
	public synchronized String queryForTriples(String query) {
		return stringAccessor.queryForTriples(query);
	}

	public synchronized void addTriple(String triple) {
		stringAccessor.addTriple(triple);
	}

	@Override
	public synchronized void addTriples(String triples) {
		stringAccessor.addTriples(triples);
	}

	@Override
	public synchronized void removeTriples(String triples) {
		stringAccessor.removeTriples(triples);
	}

	@Override
	public synchronized void updateTriples(String triplesToAdd,
			String triplesToRemove) {
		stringAccessor.updateTriples(triplesToAdd, triplesToRemove);
	}

	@Override
	public synchronized void addIntermediateResult(String originalQuery,
			ResultSet result) {
		stringAccessor.addIntermediateResult(originalQuery, result);
	}

	@Override
	public synchronized String queryIntermediateForResultSet(String query) {
		// The string variant hands this instance to the strategy, so the strategy decides how to
		// reach the helper graph and how to format the result.
		return queryForResultSet.queryIntermediateForResultSet(this, bindingFactory, query);
	}

	@Override
	public TripleFactory<Triple,Node> getTripleFactory() {
		return rdfFactory;
	}


}
