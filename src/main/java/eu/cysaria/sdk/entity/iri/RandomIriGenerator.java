/*
 * Builds an IRI from the entity's fully qualified class name, with dots turned into slashes, plus
 * a random long.
 */
package eu.cysaria.sdk.entity.iri;

import eu.cysaria.sdk.entity.IIriGenerator;
import eu.cysaria.sdk.entity.model.Entity;

import java.util.Random;

public class RandomIriGenerator implements IIriGenerator
{
	private Random random = new Random();
	
	@Override
	public <T extends Entity> String generateIri( T entity )
	{
		// The long may be negative, so the last segment can begin with '-'.
		return new String( "http://" + entity.getClass().getName().replace( '.', '/' ) + "/" + random.nextLong() );
	}
}
