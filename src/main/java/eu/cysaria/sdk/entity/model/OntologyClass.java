/*
 * Runtime annotation on entity classes carrying one required string naming their ontology class.
 */
package eu.cysaria.sdk.entity.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE } )
public @interface OntologyClass
{
	String value();
}
