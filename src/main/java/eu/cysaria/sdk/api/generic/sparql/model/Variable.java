package eu.cysaria.sdk.api.generic.sparql.model;

/**
 * A query variable; two variables with the same name are equal.
 */
public class Variable extends GraphNode {

	private final String name;

	/**
	 * Creates a variable.
	 * 
	 * @param name the name without the leading question mark
	 */
	public Variable(String name) {
		this.name = name;
	}

	/**
	 * Returns the name without the leading question mark.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the name with a leading question mark.
	 */
	@Override
	public String asSparqlString() {
		return "?" + name;
	}

	/**
	 * Variables are equal when their names are.
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares names only, so "?x" in two patterns is the same variable, e.g. "x" and "x" are
		// equal.
		return obj instanceof Variable && name.equals(((Variable) obj).name);
	}

	/**
	 * Hash code of the name.
	 */
	@Override
	public int hashCode() {
		// Agrees with equals, so variables work as HashMap and HashSet keys.
		return name.hashCode();
	}

}
