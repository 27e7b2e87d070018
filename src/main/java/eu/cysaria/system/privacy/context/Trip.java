package eu.cysaria.system.privacy.context;

import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.privacy.context.recognizer.RecognitionException;
import eu.cysaria.system.privacy.context.recognizer.RecognizerResult;
import eu.cysaria.system.privacy.context.recognizer.RecognizerType;

import java.util.List;

/**
 * An instance of this class represents a context name and holds meta information
 * about a context.
 * 
 *
 */
public final class Trip implements IContext {

	// ***** fields
	private static final String IRI = "http://eu/cysaria/sdk/api/generic/model/Context/-5671065410392575014";
	private static final String CONTEXT_NAME = "Trip";
	private static final String CONTEXT_CLASS = "http://www.cysaria-ict.eu/ont/Trip";
	private static final String JAVA_CLASS = Trip.class.getName();

	// ***** accessors and instantiation
	public static final Trip INSTANCE = new Trip();
	/**
	 * Static unlike Location's instance field; it is assigned after INSTANCE is constructed, which
	 * is fine because the constructor does not touch it.
	 */
	private static final Context CONTEXT_ELEMENT;
	
	static {
		CONTEXT_ELEMENT = new Context();
		CONTEXT_ELEMENT.setIri(IRI);
		CONTEXT_ELEMENT.setContextName(CONTEXT_NAME);
		CONTEXT_ELEMENT.setContextClass(CONTEXT_CLASS);
		CONTEXT_ELEMENT.setJavaClass(JAVA_CLASS);
	}

	// ***** constructor

	/**
	 * Instantiates a new context.
	 */
	private Trip() {
	}

	/**
	 * Gets the IRI.
	 * 
	 * @see eu.cysaria.system.privacy.context.IContext#getIri()
	 */
	@Override
	public String getIri() {
		return IRI;
	}

	/**
	 * Gets the context element in SDS.
	 * 
	 * @see eu.cysaria.system.privacy.context.IContext#getContextElement()
	 */
	@Override
	public final Context getContextElement() {
		return CONTEXT_ELEMENT;
	}

	/**
	 * Adds the context element to the SDS.
	 * 
	 * @param em
	 *            The entity manager
	 * @see eu.cysaria.system.privacy.context.IContext#addContextToSDS(eu.cysaria.sdk.entity.SyncEntityManager)
	 */
	@Override
	public void addContextToSDS(SyncEntityManager<?, ?> em) {
		Context context = em.findByIri(Context.class, IRI, new String[] { "contextList" });
		if (context == null) {
			// Checks again under the lock so concurrent callers in this process persist the
			// element only once.
			synchronized (this) {
				context = em.findByIri(Context.class, IRI, new String[] { "contextList" });
				if (context == null) {
					em.persist(CONTEXT_ELEMENT);
				}
			}
		}
	}
	
	/**
	 * Recognize.
	 *
	 * @param object
	 *            The object
	 * @param type
	 *            The recognizer type
	 * @return the recognizer result
	 * @throws RecognitionException
	 *             the recognition exception
	 */
	@Override
	public RecognizerResult recognize(Object object, RecognizerType type) throws RecognitionException {
		// Always throws, matching supportsRecognition returning false.
		throw new RecognitionException(RECOGNIZER_NOT_IMPLEMENTED);
	}

	@Override
	public boolean supportsRecognition() {
		return false;
	}

	/**
	 * This method is not implemented but will not throw an exception. It will return
	 * null.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public List<IRecognizerTypes> getRecognizerTypesForClass(Class<?> clazz) {
		return null;
	}

	/**
	 * This method is not implemented but will not throw an exception. It will return
	 * null.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public IRecognizerTypes[] getAllRecognizerTypes() {
		return null;
	}

	@Override
	public String toString() {
		return CONTEXT_NAME;
	}
}
