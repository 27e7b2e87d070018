/*
 * Runtime annotation on an entity class naming the IIriGenerator implementation that creates its
 * IRIs; without a value, RandomIriGenerator is used.
 */
package eu.cysaria.sdk.entity.model;

import eu.cysaria.sdk.entity.IIriGenerator;
import eu.cysaria.sdk.entity.iri.RandomIriGenerator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE } )
public @interface IriGenerator
{
	Class<? extends IIriGenerator> value() default RandomIriGenerator.class;
}
