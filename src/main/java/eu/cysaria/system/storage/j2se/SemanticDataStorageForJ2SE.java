/*
 * Builds a Jena-based semantic data storage for the desktop runtime from two graphs, one named
 * "store" and one named "helper", together with the Jena binding and triple factories. When a root
 * is given, both graphs are opened under it by Jena's file graph maker. Without a root, they are
 * in-memory graphs from a simple graph maker. One constructor also takes the query strategy used
 * for result sets.
 */
package eu.cysaria.system.storage.j2se;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.impl.FileGraphMaker;
import com.hp.hpl.jena.graph.impl.SimpleGraphMaker;

import eu.cysaria.system.storage.jenaderivates.IQueryForResultSet;
import eu.cysaria.system.storage.jenaderivates.SemanticDataStorageForJenaDerivates;

public class SemanticDataStorageForJ2SE extends SemanticDataStorageForJenaDerivates {

	public SemanticDataStorageForJ2SE(String root) {
		super(initPersistentDataStore(root, "store"), 
				initPersistentDataStore(root, "helper"),
				new BindingFactoryForJ2SE(), new TripleFactoryForJena());
	}

	public SemanticDataStorageForJ2SE(String root, IQueryForResultSet qfrs) {
		super(initPersistentDataStore(root, "store"), 
				initPersistentDataStore(root, "helper"),
				new BindingFactoryForJ2SE(), new TripleFactoryForJena(),
				qfrs);
	}
	
	public SemanticDataStorageForJ2SE() { 
		super(initDataStore("store"), 
				initDataStore("helper"), 
				new BindingFactoryForJ2SE(), new TripleFactoryForJena());
	}
	
	/**
	 * A null root or name throws NullPointerException here, before any graph maker is created.
	 */
	private static Graph initPersistentDataStore(String root, String name) {
		if(root == null || name == null) {	
			throw new NullPointerException("Parameter must not be null");
		}
		FileGraphMaker maker = new FileGraphMaker(root);
		return maker.openGraph(name);
	}
	
	private static Graph initDataStore(String name) {
		if(name == null) {	
			throw new NullPointerException("Parameter must not be null");
		}
		SimpleGraphMaker maker = new SimpleGraphMaker();
		return maker.openGraph(name);
	}
	
	@Override
	public void sync() {
	}
}
