package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;

import java.util.Set;

/**
 * A context type, e.g. Location, that permissions grant access to. A context either stands for
 * one ontology class or groups sub-contexts.
 */
@OntologyClass( "http://www.cysaria-ict.eu/ont/Context" )
public class Context extends Entity
{
	/**
	 * Display name only; contextClass, not this field, gives the IRI of the ontology class the
	 * context stands for.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/contextName" )
	private String contextName;

	@PredicateClass( "http://www.cysaria-ict.eu/ont/contextClass" )
	private String contextClass;

	@PredicateClass( "http://www.cysaria-ict.eu/ont/javaClass" )
	private String javaClass;

	/**
	 * Sub-contexts of a grouping context. This class has no setter for it, and the getter returns
	 * this set itself rather than a copy.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasSubContext" )
	private Set<Context> contextList;

	/**
	 * Sets the IRI; public because context types preset fixed IRIs.
	 * 
	 * @param iri the IRI
	 */
	@Override
	public void setIri( String iri )
	{
		// Overridden only to make the inherited setter public.
		super.setIri( iri );
	}

	/**
	 * @return the display name of the context
	 */
	public String getContextName()
	{
		return contextName;
	}

	/**
	 * @param contextName the display name of the context
	 */
	public void setContextName( String contextName )
	{
		this.contextName = contextName;
	}

	/**
	 * @return the IRI of the ontology class this context stands for
	 */
	public String getContextClass()
	{
		return contextClass;
	}

	/**
	 * @param contextClass the IRI of the ontology class this context stands for
	 */
	public void setContextClass( String contextClass )
	{
		this.contextClass = contextClass;
	}

	/**
	 * @return the name of the Java class that implements the context type
	 */
	public String getJavaClass()
	{
		return javaClass;
	}

	/**
	 * @param javaClass the name of the Java class that implements the context type
	 */
	public void setJavaClass( String javaClass )
	{
		this.javaClass = javaClass;
	}

	/**
	 * @return the sub-contexts, or null if not loaded
	 */
	public Set<Context> getContextList()
	{
		return contextList;
	}
}
