package eu.cysaria.sdk.entity;

import java.lang.reflect.Field;

/**
 * Describes how one field of an entity class is stored as triples.
 */
public class EntityField
{
	/**
	 * The Java field.
	 */
	public Field field;

	/**
	 * The name of the Java field.
	 */
	public String name;

	/**
	 * The predicate IRI of the triples that hold the field's values. For a reverse field this is
	 * the predicate of the mapped-by field on the other class.
	 */
	public String predicate;

	/**
	 * True for a field marked with {@link eu.cysaria.sdk.entity.model.Relation}: its triples are
	 * <code>&lt;other&gt; predicate &lt;this&gt;</code> and are written by the other side.
	 */
	public boolean reverse;

	/**
	 * True if the values are literals, false if they are entities.
	 */
	public boolean isPrimitive;

	/**
	 * True if the field is a collection of values.
	 */
	public boolean isCollection;

	/**
	 * The type of one value: the field type, or the element type of a collection.
	 */
	public Class<?> type;
}
