package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;

/**
 * Creates the IRI of an entity that is persisted without one. Implementations need a public
 * no-argument constructor, because they are instantiated from the
 * {@link eu.cysaria.sdk.entity.model.IriGenerator} annotation.
 */
public interface IIriGenerator
{
	/**
	 * Generates a new IRI for the given entity.
	 * 
	 * @param entity the entity that needs an IRI
	 * @return the new IRI
	 */
	public <T extends Entity> String generateIri( T entity );
}
