/*
 * Names a recognizer kind and the class its input must have.
 */
package eu.cysaria.system.privacy.context;

public interface IRecognizerTypes {
	
	Class<?> getClazz();
	
	String getName();
	
	String name();

}
