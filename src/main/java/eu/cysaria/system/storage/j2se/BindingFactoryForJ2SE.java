/*
 * Adapts the SDK binding factory to Jena for the desktop Java runtime. Each method forwards to
 * Jena's static binding factory method of the same shape, except the map variant, which builds a
 * mutable binding one entry at a time.
 */
package eu.cysaria.system.storage.j2se;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import eu.cysaria.sdk.lod.BindingFactory;

import java.util.Map;

public class BindingFactoryForJ2SE implements BindingFactory {
	/**
	 * @see com.hp.hpl.jena.sparql.engine.binding.BindingFactory
	 */
	@Override
	public Binding binding() {
		return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding();
	}
	
	/**
	 * @see com.hp.hpl.jena.sparql.engine.binding.BindingFactory
	 */
	@Override
	public Binding binding(Binding parent) {
		return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding(parent);
	}

	/**
	 * @see com.hp.hpl.jena.sparql.engine.binding.BindingFactory
	 */
	@Override
	public Binding binding(Var var, Node node) {
		return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding(var, node);
	}
	
	/**
	 * @see com.hp.hpl.jena.sparql.engine.binding.BindingFactory
	 */
	@Override
	public Binding binding(Binding parent, Var var, Node node) {
		return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.binding(parent, var, node);
	}
	
	/**
	 * @see com.hp.hpl.jena.sparql.engine.binding.BindingFactory
	 */
	@Override
	public Binding binding(Map<Var, Node> entries) {
		// Starts from an empty mutable BindingMap and adds each map entry in the map's iteration
		// order. An empty map yields a binding with no variables and no parent, and the loop
		// itself puts no check on null keys or values.
		BindingMap binding = com.hp.hpl.jena.sparql.engine.binding.BindingFactory.create();
		
		for (Map.Entry<Var, Node> entry : entries.entrySet()) {
			binding.add(entry.getKey(), entry.getValue());
		}
		
		return binding;
	}
	
	/**
	 * @see com.hp.hpl.jena.sparql.engine.binding.BindingFactory
	 */
	@Override
	public Binding root() {
		return com.hp.hpl.jena.sparql.engine.binding.BindingFactory.root();
	}
}
