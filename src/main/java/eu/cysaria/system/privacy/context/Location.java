/*
 * Provides the single Location context: it builds a Context entity with a fixed IRI, name,
 * ontology class and Java class, stores it in the SDS once, and detects a location in a text
 * message. Recognition needs setWordlist to have been called first. The message is normalized and
 * split on spaces, and the first word found in the word list gives probability 0.8 with that word
 * as content. Recognizer types come from the nested enum, so only types whose command and class
 * match a constant are accepted.
 */
package eu.cysaria.system.privacy.context;

import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.privacy.context.recognizer.RecognitionException;
import eu.cysaria.system.privacy.context.recognizer.RecognizerResult;
import eu.cysaria.system.privacy.context.recognizer.RecognizerType;

import info.dalmeto.base.log.Logging;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An instance of this class represents a context name and holds meta information
 * about a context.
 */
public final class Location implements IContext {

	// ***** fields
	private static final String IRI = "http://eu/cysaria/sdk/api/generic/model/Context/7690143230689525234";
	private static final String CONTEXT_NAME = "Location";
	private static final String CONTEXT_CLASS = "http://www.cysaria-ict.eu/ont/Location";
	private static final String JAVA_CLASS = Location.class.getName();

	// ***** accessors and instantiation
	public static final Location INSTANCE = new Location();
	/**
	 * Filled once in the constructor; getContextElement returns this same object and
	 * addContextToSDS persists it.
	 */
	private final Context contextElement;
	/**
	 * One RecognizerType per enum constant; recognize tests membership through
	 * RecognizerType.equals, which compares command and class.
	 */
	private final ArrayList<RecognizerType> recognizerTypes = new ArrayList<>();
	
	/**
	 * Null until setWordlist is called, and while null recognize returns probability 0. Only the
	 * message is normalized here, so word list entries must already be in normalized form to
	 * match.
	 */
	private HashSet<String> wordlist;

	// ***** constructor

	/**
	 * Instantiates a new context.
	 */
	private Location() {
		this.contextElement = new Context();
		this.contextElement.setIri(IRI);
		this.contextElement.setContextName(CONTEXT_NAME);
		this.contextElement.setContextClass(CONTEXT_CLASS);
		this.contextElement.setJavaClass(JAVA_CLASS);
		
		for (RecognizerTypes rt : RecognizerTypes.values()) {
			this.recognizerTypes.add(new RecognizerType(rt.name(), rt.getClazz()));
		}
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
		return this.contextElement;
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
		// Looks up without locking first, then repeats the lookup inside the lock so two threads
		// using this instance do not both persist the element.
		Context context = em.findByIri(Context.class, IRI, new String[] { "contextList" });
		if (context == null) {
			synchronized (this) {
				context = em.findByIri(Context.class, IRI, new String[] { "contextList" });
				if (context == null) {
					em.persist(this.contextElement);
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
		
		if (object == null || type == null)
			throw new IllegalArgumentException("Arguments may not be null!");
		
		// A type whose command or class differs from the enum's, for example MESSAGE_STRING paired
		// with Object.class, is rejected here.
		if (!this.recognizerTypes.contains(type))
			throw new RecognitionException("This is not a valid RecognizerType.");
		
		Class<?> clazz = type.getClazz();
		// Guarantees that the cast to String in the MESSAGE_STRING branch holds.
		if (!clazz.isInstance(object))
			throw new RecognitionException("The object that should be recognized has the wrong type.");
		
		// valueOf cannot fail here because the membership check above already tied the command to
		// an enum constant name.
		switch(RecognizerTypes.valueOf(type.getCommand())) {
		case MESSAGE_STRING:
			if (this.wordlist == null) {
				Logging.debug(this.getClass(), "No wordlist, cannot recognize context type location!");
				return new RecognizerResult(this, 0);
			} else {
				String normalizedMessage = normalize((String) object); 
				
				// Example: "Meet me in München-Süd." normalizes to "meet me in munchensud" and
				// splits into four words; consecutive spaces would yield empty strings.
				String[] words = normalizedMessage.split(" "); 
				
				boolean locationDetected = false;
				String content = null;
				// The first match wins, and content is that normalized word.
				for (int i = 0; i < words.length; i++) {
					if (this.wordlist.contains(words[i])) {
						locationDetected = true;
						content = words[i];
						break;
					}
				}
				RecognizerResult result;
				if (locationDetected)
					result = new RecognizerResult(this, 0.8, content);
				else
					result = new RecognizerResult(this, 0);
				
				return result;
			}
		// Reached only by enum constants that have no branch; with MESSAGE_STRING as the only
		// constant, every accepted type takes the branch above.
		default:
			throw new RecognitionException(type.getCommand() + " is not implemented for recognition!");
		}
	}
	
	/**
	 * Lowercases, drops dots and hyphens, maps ß to ss and trims, then decomposes to NFD so that
	 * accents become separate marks, which are removed; "Köln." becomes "koln".
	 */
	public static String normalize(String name) {
		name = name.toLowerCase().replace(".","").replace("-","").replace("ß","ss").trim(); 
		name = Normalizer.normalize(name, Normalizer.Form.NFD); 
		// strip the combining marks left over by the decomposition
		name = name.replaceAll("\\p{M}","");
		return name;
	}
	
	public void setWordlist(HashSet<String> wordlist) {
		this.wordlist = wordlist;
	}

	/**
	 * Each constant's name serves as the RecognizerType command, and its class is the input type
	 * it accepts.
	 */
	public static enum RecognizerTypes implements IRecognizerTypes {
		
		MESSAGE_STRING(String.class);
		
		private final Class<?> clazz;
		
		RecognizerTypes(Class<?> clazz) {
			this.clazz = clazz;
		}
		
		public Class<?> getClazz() {
			return this.clazz;
		}
		
		/**
		 * Matches by exact class equality, so a subtype or supertype of String gives an empty
		 * list.
		 */
		public static List<IRecognizerTypes> getTypesForClass(Class<?> clazz) {
			ArrayList<IRecognizerTypes> types = new ArrayList<>();
			for (RecognizerTypes rt : RecognizerTypes.values()) {
				if (rt.clazz.equals(clazz))
					types.add(rt);
			}
			return types;
		}
		
		@Override
		public String getName() {
			return this.name();
		}
	}

	@Override
	public boolean supportsRecognition() {
		return true;
	}

	@Override
	public List<IRecognizerTypes> getRecognizerTypesForClass(Class<?> clazz) {
		return RecognizerTypes.getTypesForClass(clazz);
	}

	@Override
	public IRecognizerTypes[] getAllRecognizerTypes() {
		return RecognizerTypes.values();
	}

	@Override
	public String toString() {
		return CONTEXT_NAME;
	}
}
