package eu.cysaria.sdk.api.j2se.core;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.api.j2se.CoreSetting;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.sdk.spi.lod.StorageForQueryProcessor;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.data.ILocalDataStorage;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import info.dalmeto.base.log.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Delegates to a SemanticDataStorageForJ2SE that exists only between onCreate and onDestroy; any
 * call outside that window hits a null field.
 */
public class DataStorageSystem extends AbstractSystem implements ILocalDataStorage, StorageForQueryProcessor<Query, ResultSet, Triple, Node> {

	private SemanticDataStorageForJ2SE sds;

	@Override
	public void onCreate(CoreService pService) {
		super.onCreate(pService);

		CoreSetting settings = pService.getSettings();
		// The storage location comes from the service settings, so the settings must be ready
		// before onCreate runs.
		String basePath = settings.getStorageDataLocation();
		// The store writes its graphs into this folder when it is closed.
		new File(basePath).mkdirs();

		sds = new SemanticDataStorageForJ2SE(basePath);
	}

	@Override
	public void onDestroy() {
		// Drops the storage before the service reference; shutdown is not called here, so
		// CoreService.shutdown calls it first to write the store to its folder.
		sds = null;
		super.onDestroy();
	}
	
	@Override
	public ResultSet queryForResultSet(String querySerialization) {
		// Execute a SPARQL query and return the results
		return sds.queryForResultSet(querySerialization);
	}
	
	@Override
	public String queryForTriples(String query) {
		return sds.queryForTriples(query);
	}
		
	@Override
	// Storage for query processor
	public void resetIntermediateResults() {
		sds.resetIntermediateResults();		
	}
	
	@Override
	public void addIntermediateResult(String id, ResultSet result) {
		sds.addIntermediateResult(id, result);
	}
	
	@Override
	public void addIntermediateResult(Query id, ResultSet result) {
		sds.addIntermediateResult(id, result);
	}
	
	@Override
	public String queryIntermediateForResultSet(String intermediateTableIdentifier) {
		return sds.queryIntermediateForResultSet(intermediateTableIdentifier);
	}

	@Override
	public ResultSet queryIntermediateForResultSet(Query intermediateTableIdentifier) {
		return sds.queryIntermediateForResultSet(intermediateTableIdentifier);
	}

	public void update(LocalCallerContext caller, List<DataUpdate> updates) {
		// The cast makes this call the CallerContext overload instead of calling itself again.
		update((CallerContext) caller, updates); 
	}
	
	/**
	 * Executes a query and removes the resulting triples from the triple store.
	 * 
	 * @param query query as serialized string
	 */
	private void removeTriplesByQuery(String query) {
		List<Triple> triples = sds.queryForTriples(QueryFactory.create(query));
		sds.removeTriples(triples);
	}
	
	@Override
	public void update(CallerContext caller, List<DataUpdate> updates) {
		
		// reusable list to wrap insert and delete triples into to satisfy how
		// the SDS works
		List<Triple> triples = new ArrayList<Triple>();
		
		// apply the updates to the triple store
		for (int i = 0; i < updates.size(); i++) {
			DataUpdate u = updates.get(i);
			Triple triple = u.getTriple() == null ? null : convertToJena(u.getTriple());
			if (u.getTriple() != null && triple == null) {
				// a triple with a node of a type that is not supported is left out
				continue;
			}
			if (u.getType() == DataUpdate.UpdateType.INSERT) {
				
				// need to perform add immediately and reset at it needs to
				// be separated from deletes
				triples.add(triple);
				sds.addTriples(triples);
				triples.remove(0);
			} else if (u.getType() == DataUpdate.UpdateType.DELETE) {
				
				triples.add(triple);
				sds.removeTriples(triples);
				triples.remove(0);
			} else if (u.getType() == DataUpdate.UpdateType.DELETE_QUERY) {
				// The query runs against the current state of the store, so it sees every insert
				// and delete that came earlier in the same batch.
				removeTriplesByQuery(u.getQuery());
			}
		}
	}

	/**
	 * Converts a DataTriple to Jena.
	 * 
	 * @param triple the triple to translate
	 * 
	 * @return translated triple, {@code null} if a node's type is not supported
	 */
	private Triple convertToJena(DataTriple triple) {
		Node subject = convertToJenaNode(triple.getSubject());
		Node predicate = convertToJenaNode(triple.getPredicate());
		Node object = convertToJenaNode(triple.getObject());
		
		if (subject == null || predicate == null || object == null) {
			return null;
		}
		return new Triple(subject, predicate, object);
	}
	
	/**
	 * Converts a DataNode to Jena, currently only IRI and LITERAL are supported.
	 * 
	 * @param node the node to translate, if the type is not supported the
	 * method returns {@code null}
	 * 
	 * @return translated node, {@code null} if the type is not supported
	 */
	private Node convertToJenaNode(DataNode node) {
		// For node types other than IRI and LITERAL, an error is logged and null is returned; no
		// Triple is built from that value.
		switch (node.getType()) {
			case IRI:
				return Node.createURI(node.getValue());
			case LITERAL:
				return Node.createLiteral(node.getValue());
			default:
				Logging.error(getClass(),
						"Could not deserialize update message.",
						new IllegalArgumentException(
								"Type of passed DataNode is not yet supported.")
				);
		}
		
		return null;
	}

	@Override
	public void update(CallerContext caller, String triplesToAdd, String triplesToRemove) {
		sds.updateTriples(triplesToAdd, triplesToRemove);
	}
	
	@Override
	public void addTriples(List<Triple> triples) {
		// Syncs after every list-based change; the string-based variants below do not.
		sds.addTriples(triples);
		sds.sync();
	}
	
	@Override
	public void addTriples(String triples) {
		sds.addTriples(triples);
	}

	@Override
	public void removeTriples(List<Triple> triples) {
		sds.removeTriples(triples);
		sds.sync();
	}
	
	@Override
	public void removeTriples(String triples) {
		sds.removeTriples(triples);
	}
	
	@Override
	public void updateTriples(String triplesToAdd, String triplesToRemove) {
		sds.updateTriples(triplesToAdd, triplesToRemove);
	}
	
	@Override
	public void shutdown() {
		sds.shutdown();
	}
	
	@Override
	public SparqlQueryResults queryForSparqlQueryResults(String query) {
		return sds.queryForSparqlQueryResults(query);
	}
	
	@Override
	public TripleFactory<Triple, Node> getTripleFactory() {
		return sds.getTripleFactory();
	}
	
	@Override
	public void sync() {
		sds.sync();
	}
}
