package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.util.Map;

/**
 * Builds SPARQL bindings, so that shared code does not depend on the platform's Jena variant.
 */
public interface BindingFactory {

	/**
	 * @return a new empty binding
	 */
	public Binding binding();

	/**
	 * @param parent the parent binding
	 * @return a new empty binding below the parent
	 */
	public Binding binding(Binding parent);

	/**
	 * @param var the variable
	 * @param node its value
	 * @return a binding of one variable
	 */
	public Binding binding(Var var, Node node);

	/**
	 * @param parent the parent binding
	 * @param var the variable
	 * @param node its value
	 * @return a binding of one variable below the parent
	 */
	public Binding binding(Binding parent, Var var, Node node);

	/**
	 * @param entries the variables and their values
	 * @return a binding of all entries
	 */
	public Binding binding(Map<Var, Node> entries);

	/**
	 * @return the root binding
	 */
	public Binding root();

}
