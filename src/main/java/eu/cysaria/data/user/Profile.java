package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;

/**
 * An account of a user with some service, given by its type and id. The profile holds the link to
 * its user.
 */
@OntologyClass( "http://www.cysaria-ict.eu/ont/Profile" )
public class Profile extends Entity
{
	/**
	 * Type and id together name the account, so the same id under two types means two profiles.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasType" )
	private String type;

	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasId" )
	private String id;

	/**
	 * This is the side that holds the link: User.profiles is mapped by this field, so linking a
	 * profile to a user means setting it here.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/user" )
	private User user;

	/**
	 * @return the type of the profile
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @param type the type of the profile
	 */
	public void setType( String type )
	{
		this.type = type;
	}

	/**
	 * @return the id of the profile
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @param id the id of the profile
	 */
	public void setId( String id )
	{
		this.id = id;
	}

	/**
	 * @return the user, or null if not loaded
	 */
	public User getUser()
	{
		return user;
	}

	/**
	 * @param user the user
	 */
	public void setUser( User user )
	{
		this.user = user;
	}
}
