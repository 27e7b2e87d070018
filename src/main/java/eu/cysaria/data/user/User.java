package eu.cysaria.data.user;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;
import eu.cysaria.sdk.entity.model.Relation;

import java.util.Set;

/**
 * A known user, with pseudonym, keys and permissions. Its profiles are linked from the profiles'
 * side.
 */
@OntologyClass( "http://www.cysaria-ict.eu/ont/User" )
public class User extends Entity
{
	@PredicateClass( "http://xmlns.com/foaf/0.1/name" )
	private String name;

	/**
	 * Stored as a string in the bracketed text form. A bare value and its wrapped form differ as
	 * strings, so compare through Pseudonym.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/pseudo" )
	private String pseudonym;

	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasSharedKey" )
	private String key;

	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasCertificate" )
	private String certificate;

	/**
	 * Primitive, so a user that is never set stays non-local (false).
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/isLocal" )
	private boolean local;

	/**
	 * Only written here; this class offers no getter for the picture or its URL.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasPicture" )
	private String picture;

	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasPictureUrl" )
	private String pictureUrl;

	/**
	 * The getter hands out this set itself, so changes to it change the user.
	 */
	@PredicateClass( "http://www.cysaria-ict.eu/ont/hasPermission" )
	private Set<Permission> permissions;

	/**
	 * Not stored from this side: mappedBy "user" means Profile.user holds the link. Filling this
	 * set through setProfiles does not, on its own, link a profile to this user.
	 */
	@Relation( mappedBy = "user" )
	private Set<Profile> profiles;

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name
	 */
	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * @return the pseudonym, in the text form of {@link Pseudonym#asString()}
	 */
	public String getPseudonym()
	{
		return pseudonym;
	}

	/**
	 * @param pseudonym the pseudonym, in the text form of {@link Pseudonym#asString()}
	 */
	public void setPseudonym( String pseudonym )
	{
		this.pseudonym = pseudonym;
	}

	/**
	 * @return the shared key
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * @param key the shared key
	 */
	public void setKey( String key )
	{
		this.key = key;
	}

	/**
	 * @return the certificate
	 */
	public String getCertificate()
	{
		return certificate;
	}

	/**
	 * @param certificate the certificate
	 */
	public void setCertificate( String certificate )
	{
		this.certificate = certificate;
	}

	/**
	 * @return whether this is the user of the local device
	 */
	public boolean isLocal()
	{
		return local;
	}

	/**
	 * @param local whether this is the user of the local device
	 */
	public void setLocal( boolean local )
	{
		this.local = local;
	}

	/**
	 * @param picture the picture
	 */
	public void setPicture( String picture )
	{
		this.picture = picture;
	}

	/**
	 * @param pictureUrl the URL of the picture
	 */
	public void setPictureUrl( String pictureUrl )
	{
		this.pictureUrl = pictureUrl;
	}

	/**
	 * @return the permissions, or null if not loaded
	 */
	public Set<Permission> getPermissions()
	{
		return permissions;
	}

	/**
	 * @param permissions the permissions
	 */
	public void setPermissions( Set<Permission> permissions )
	{
		this.permissions = permissions;
	}

	/**
	 * @return the profiles, or null if not loaded
	 */
	public Set<Profile> getProfiles()
	{
		return profiles;
	}

	/**
	 * @param profiles the profiles; they are stored through their user field
	 */
	public void setProfiles( Set<Profile> profiles )
	{
		this.profiles = profiles;
	}
}
