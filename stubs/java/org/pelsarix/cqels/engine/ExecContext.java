// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphFactory;
import com.hp.hpl.jena.sparql.graph.GraphFactory;
import com.hp.hpl.jena.util.FileManager;

/**
 * Context of continuous queries: static graphs, registered queries and their engine (stand-in for
 * the one of the continuous-query engine, which is outside this code). Everything is kept in
 * memory.
 */
public class ExecContext {

	private final DatasetGraph dataset = DatasetGraphFactory.createMem();
	private final ExecEngine engine = new ExecEngine();

	/**
	 * Creates an empty context.
	 * 
	 * @param home folder of the engine's files; unused, this stand-in keeps all in memory
	 * @param cleanDataset whether to start without static data; this stand-in always does
	 */
	public ExecContext(String home, boolean cleanDataset) {
		// in memory, empty
	}

	/**
	 * Adds the triples of a file (Turtle, N-Triples or RDF/XML, by extension) to the default graph.
	 * 
	 * @param file the file
	 */
	public void loadDefaultDataset(String file) {
		FileManager.get().readModel(ModelFactory.createModelForGraph(dataset.getDefaultGraph()), file);
	}

	/**
	 * Adds the triples of a file (Turtle, N-Triples or RDF/XML, by extension) to a named graph.
	 * 
	 * @param graphUri the graph name
	 * @param file the file
	 */
	public void loadDataset(String graphUri, String file) {
		Node name = Node.createURI(graphUri);
		if (!dataset.containsGraph(name)) {
			dataset.addGraph(name, GraphFactory.createDefaultGraph());
		}
		FileManager.get().readModel(ModelFactory.createModelForGraph(dataset.getGraph(name)), file);
	}

	/**
	 * Registers a continuous SELECT query in CQELS syntax.
	 * 
	 * @param query the query
	 * @return the registered query, to which listeners are added
	 */
	public ContinuousSelect registerSelect(String query) {
		ContinuousSelect select = new ContinuousSelect(this, query);
		engine.add(select);
		return select;
	}

	/**
	 * Registers a continuous CONSTRUCT query in CQELS syntax.
	 * 
	 * @param query the query
	 * @return the registered query, to which listeners are added
	 */
	public ContinuousConstruct registerConstruct(String query) {
		ContinuousConstruct construct = new ContinuousConstruct(this, query);
		engine.add(construct);
		return construct;
	}

	/**
	 * @return the engine to which stream triples are sent
	 */
	public ExecEngine engine() {
		return engine;
	}

	DatasetGraph dataset() {
		return dataset;
	}

}
