/*
 * Runtime annotation on entity fields naming their predicate, as the index field in
 * AbstractSortableEntity does.
 */
package eu.cysaria.sdk.entity.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD } )
public @interface PredicateClass
{
	String value();
}
