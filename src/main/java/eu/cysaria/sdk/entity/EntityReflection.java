package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;
import eu.cysaria.sdk.entity.model.Relation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the mapping annotations of entity classes.
 */
public final class EntityReflection
{
	private EntityReflection()
	{
	}

	/**
	 * Returns the RDF class of an entity class, given by its {@link OntologyClass} annotation.
	 * 
	 * @param type the entity class
	 * @return the class IRI
	 * @throws EntityException if the class has no such annotation
	 */
	public static String getOntologyClass( Class<? extends Entity> type )
	{
		OntologyClass oc = type.getAnnotation( OntologyClass.class );
		if( oc == null ) {
			throw new EntityException( "No ontology class for " + type.getName() );
		}
		return oc.value();
	}

	/**
	 * Returns the mapped field of the given name.
	 * 
	 * @param type the entity class
	 * @param fieldName the name of the Java field
	 * @return the field description
	 * @throws EntityException if the class has no mapped field of that name
	 */
	public static EntityField loadEntityField( Class<? extends Entity> type, String fieldName )
	{
		for( EntityField ef : loadEntityFields( type ) )
		{
			if( ef.name.equals( fieldName ) ) {
				return ef;
			}
		}
		throw new EntityException( "No mapped field " + fieldName + " in " + type.getName() );
	}

	/**
	 * Returns the mapped fields of a class and its superclasses: those marked with
	 * {@link PredicateClass} or {@link Relation}. A class without such fields gives an empty list.
	 * 
	 * @param type the class
	 * @return the field descriptions
	 */
	@SuppressWarnings( "unchecked" )
	public static List<EntityField> loadEntityFields( Class<?> type )
	{
		List<EntityField> result = new ArrayList<EntityField>();

		// Walks from the class up to, but not including, Object, so a subclass's fields come
		// before inherited ones.
		for( Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass() )
		{
			for( Field f : c.getDeclaredFields() )
			{
				PredicateClass pc = f.getAnnotation( PredicateClass.class );
				Relation rel = f.getAnnotation( Relation.class );
				// Static fields and fields carrying neither annotation are not mapped.
				if( Modifier.isStatic( f.getModifiers() ) || ( pc == null && rel == null ) ) {
					continue;
				}
				// Lets Field.get and Field.set reach private fields later.
				f.setAccessible( true );

				EntityField ef = new EntityField();
				ef.field = f;
				ef.name = f.getName();
				ef.isCollection = Collection.class.isAssignableFrom( f.getType() );
				ef.type = ef.isCollection ? elementType( f ) : f.getType();
				// Any value type that is not an Entity counts as primitive and is stored as a
				// literal.
				ef.isPrimitive = !Entity.class.isAssignableFrom( ef.type );
				if( rel != null ) {
					ef.reverse = true;
					// A relation has no predicate of its own: it takes the predicate of the
					// mappedBy field on the element type, which must be mapped there, or
					// loadEntityField throws.
					ef.predicate = loadEntityField( (Class<? extends Entity>) ef.type, rel.mappedBy() ).predicate;
				} else {
					ef.predicate = pc.value();
				}
				result.add( ef );
			}
		}
		return result;
	}

	/**
	 * Converts the lexical form of a literal into the value type of the field.
	 * 
	 * @param field the field
	 * @param value the lexical form
	 * @return the value, or null if the type is not supported or the text does not fit it
	 */
	public static Object convertPrimitiveValue( EntityField field, String value )
	{
		Class<?> t = field.type;
		try
		{
			if( t == String.class ) {
				return value;
			} else if( t == boolean.class || t == Boolean.class ) {
				// True only for "true" in any case; every other text gives false, never null.
				return Boolean.valueOf( value );
			} else if( t == int.class || t == Integer.class ) {
				// E.g. "42" gives 42; "4.2" or "x" throws NumberFormatException, which yields
				// null.
				return Integer.valueOf( value );
			}
		}
		catch( NumberFormatException e )
		{
			return null;
		}
		return null;
	}

	private static Class<?> elementType( Field f )
	{
		Type g = f.getGenericType();
		if( g instanceof ParameterizedType ) {
			// Only the first type argument counts, e.g. Set<User> gives User; a raw collection, a
			// wildcard or a type variable throws.
			Type arg = ( (ParameterizedType) g ).getActualTypeArguments()[ 0 ];
			if( arg instanceof Class ) {
				return (Class<?>) arg;
			}
		}
		throw new EntityException( "Unknown element type of " + f.getName() );
	}
}
