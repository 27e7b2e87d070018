/*
 * Models the Walk context as one shared instance that keeps a prebuilt Context record with its
 * IRI, name, ontology class and Java class name. The constructor builds the record once and
 * getContextElement returns it as is. addContextToSDS persists it via the caller's entity manager
 * only when no record with the same IRI exists. There is no recognizer: supportsRecognition is
 * false and recognize always throws.
 */
package eu.cysaria.system.privacy.context.types;

import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.privacy.context.IContext;
import eu.cysaria.system.privacy.context.IRecognizerTypes;
import eu.cysaria.system.privacy.context.recognizer.RecognitionException;
import eu.cysaria.system.privacy.context.recognizer.RecognizerResult;
import eu.cysaria.system.privacy.context.recognizer.RecognizerType;

import java.util.List;

/**
 * Implements the Walk context.
 *
 */
public final class Walk implements IContext {

	/**
	 * Created during class initialization. The private constructor prevents outside code from
	 * making another instance, so addContextToSDS always synchronizes on this object.
	 */
	public final static Walk INSTANCE = new Walk();

	private final String JAVA_CLASS = Walk.class.getName();
	private final String CONTEXT_NAME = "Walk";
	private final String IRI_SUFFIX = "17";
	private final Context contextElement;

	/**
	 * Private constructor!
	 */
	private Walk() {
		contextElement = new Context();
		// The suffix field is set before this body runs, so getIri yields an IRI ending in "/17",
		// the one addContextToSDS later searches for.
		contextElement.setIri(this.getIri());
		contextElement.setContextName(CONTEXT_NAME);
		contextElement.setContextClass("http://www.cysaria-ict.eu/ont/"
				+ CONTEXT_NAME);
		contextElement.setJavaClass(JAVA_CLASS);
	}

	@Override
	public String getIri() {
		return "http://eu/cysaria/sdk/api/generic/model/Context/" + IRI_SUFFIX;
	}

	@Override
	public final Context getContextElement() {
		return contextElement;
	}

	/**
	 * Adds the context to the SDS. If it is already in, do nothing.
	 *
	 * @param em
	 */
	@Override
	public void addContextToSDS(SyncEntityManager<?, ?> em) {
		Context context = em.findByIri(Context.class, this.getIri(),
				new String[] { "contextList" });

		// If the context IRI was not found, persist the new context in the SDS
		if (context == null) {
			// The lookup runs a second time inside the lock so that two threads that both found
			// nothing do not both persist the record.
			synchronized (this) {
				// Try again in the synchronized block! (thread safety)
				context = em.findByIri(Context.class, this.getIri(),
						new String[] { "contextList" });
				if (context == null) {
					em.persist(new Context[] { contextElement });
				}
			}
		}
	}

	@Override
	public RecognizerResult recognize(final Object rawData, final RecognizerType type) throws RecognitionException {
		throw new RecognitionException("The recognizer is not implemented for this context type.");
	}

	@Override
	public boolean supportsRecognition(){
		return false;
	}

	@Override
	public List<IRecognizerTypes> getRecognizerTypesForClass(final Class<?> clazz) {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	@Override
	public IRecognizerTypes[] getAllRecognizerTypes() {
		return null;
	}
}
