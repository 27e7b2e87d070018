/*
 * Runtime field annotation with one required mappedBy string that has no default.
 */
package eu.cysaria.sdk.entity.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD } )
public @interface Relation
{
	 String mappedBy();
}
