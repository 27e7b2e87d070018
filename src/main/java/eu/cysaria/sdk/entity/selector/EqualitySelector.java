package eu.cysaria.sdk.entity.selector;

import eu.cysaria.sdk.entity.AbstractSelector;
import eu.cysaria.sdk.entity.EntityField;
import eu.cysaria.sdk.entity.EntityReflection;
import eu.cysaria.sdk.entity.model.Entity;

/**
 * Keeps the entities whose field has the given value: the lexical form of a literal field, or the
 * IRI of a related entity. A null value keeps the entities without that field.
 */
public class EqualitySelector extends AbstractSelector
{
	private final String value;

	/**
	 * Creates the selector.
	 * 
	 * @param fieldName the name of the Java field
	 * @param value the value the field must have, or null for no value
	 */
	public EqualitySelector( String fieldName, String value )
	{
		super( fieldName );
		this.value = value;
	}

	@Override
	protected String toSparql( Class<? extends Entity> type, String subject, String variable )
	{
		EntityField ef = EntityReflection.loadEntityField( type, fieldName );
		// When reverse is set, the entity is the object of the triple and the related value is its
		// subject.
		String pattern = ef.reverse
				? variable + " <" + ef.predicate + "> " + subject + " "
				: subject + " <" + ef.predicate + "> " + variable + " ";

		// A null value selects entities that lack the field. OPTIONAL with !bound keeps subjects
		// that have no matching triple, which a plain pattern would drop.
		if( value == null ) {
			return "OPTIONAL { " + pattern + "} . FILTER ( !bound( " + variable + " ) ) . ";
		}
		// Primitive fields are compared as literals. Other fields are compared as the IRI in angle
		// brackets.
		String term = ef.isPrimitive ? literal( value ) : "<" + value + ">";
		// The pattern ends in a space, so this gives for example "?s <p> ?v . FILTER ( ?v = <x> )
		// . ".
		return pattern + ". FILTER ( " + variable + " = " + term + " ) . ";
	}
}
