package eu.cysaria.system.privacy.context;

import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.privacy.context.recognizer.RecognitionException;
import eu.cysaria.system.privacy.context.recognizer.RecognizerResult;
import eu.cysaria.system.privacy.context.recognizer.RecognizerType;

import java.util.List;

/**
 * A context type that can be stored in SDS and may optionally recognize itself from input objects.
 * Implementations in this package are singletons.
 */
public interface IContext {
	
	/**
	 * Prefix of the context class IRIs, e.g. the Location class IRI is this prefix plus
	 * "Location".
	 */
	String ONTOLOGY_PREFIX = "http://www.cysaria-ict.eu/ont/";
	
	/**
	 * Prefix of each context's own IRI; implementations append a fixed number to it.
	 */
	String IRI_PREFIX = "http://eu/cysaria/sdk/api/generic/model/Context/";
	
	String RECOGNIZER_NOT_IMPLEMENTED = "The recognizer is not implemented for this context type.";
	
	/**
	 * Name of the static singleton field that each implementation exposes.
	 */
	String INSTANCE_FIELD = "INSTANCE";
	
	/**
	 * @return URI of this context instance.
	 */
	String getIri();

	/**	 
	 * @return context element stored in SDS
	 */
	Context getContextElement();

	/**
	 * Add a context to the server
	 * 
	 * @param em  entity manager
	 */
	void addContextToSDS(SyncEntityManager<?, ?> em);
	
	/**
	 * Recognizes the context using an object.
	 * With this argument, the context can be seen as a probability that this context
	 * is active. For instance, when the setting is a wifi-connection with given SSID,
	 * this means that the higher the probability, the more likely the user is connected 
	 * to the wifi network.
	 * 
	 * This method returns a result only if the context supports recognition.
	 * 
	 * @param object 
	 * 			The object that should be used to detect this context.
	 * @param type
	 * 			The type of the recognizer. Its command describes how the recognition
	 * 			should be executed and its class is the type the object must have.
	 * @return
	 * 			A object containing the probability for detection. The probability ranges from 0 to 1,
	 * 			where 0 means that no context has been detected and 1 means that the context has
	 * 			definitely detected.
	 * @throws RecognitionException
	 * 			Can be thrown when the recognition fails. One reason can be that this context type
	 * 			has no recognition abilities.			
	 */
	RecognizerResult recognize(Object object, RecognizerType type) throws RecognitionException;

	/**
	 * With this method the user can check if recognition is supported at all.
	 * 
	 * @return True if recognition is supported. False otherwise.
	 */
	boolean supportsRecognition();
	
	/**
	 * Returns the recognizer types whose input class equals the given class exactly;
	 * implementations without recognition may return null.
	 */
	List<IRecognizerTypes> getRecognizerTypesForClass(Class<?> clazz);
	
	/**
	 * Implementations without recognition may return null rather than an empty array.
	 */
	IRecognizerTypes[] getAllRecognizerTypes();	
}
