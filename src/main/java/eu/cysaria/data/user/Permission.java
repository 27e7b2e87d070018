package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;

/**
 * Grants a user access to a context.
 */
@OntologyClass( "http://www.cysaria-ict.eu/ont/Permission" )
public class Permission extends Entity
{
	/**
	 * Each permission links exactly one context; a user holds several permissions to reach several
	 * contexts.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasContext" )
	private Context context;

	/**
	 * @return the granted context, or null if not loaded
	 */
	public Context getContext()
	{
		return context;
	}

	/**
	 * @param context the granted context
	 */
	public void setContext( Context context )
	{
		this.context = context;
	}
}
