/*
 * Models the Place context type as one shared instance with a fixed Context record. Its private
 * constructor sets the record's IRI to the base plus suffix "10", its name and ontology class from
 * "Place", and its Java class name. addContextToSDS stores that record only when a lookup by the
 * IRI returns null, repeating the lookup under a lock; no recognition is implemented.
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
 * {@link Context}-class for context information: Place
 * @see Context
 * @see IContext
 */
public final class Place implements IContext {

    // <editor-fold defaultstate="collapsed" desc="Members">
    private final String JAVA_CLASS = Place.class.getName();
    private final String CONTEXT_NAME = "Place";
    
    /**
     * The singleton instance of this context type.
     */
    public static final Place INSTANCE = new Place();

    private final Context contextElement;
    
    /**
     * Suffix of the IRI of this context type.
     */
    private final String IRI_SUFFIX = "10";
    // </editor-fold>
    

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * {@link Context}-class for context information: Place
     */
    private Place() {
        contextElement = new Context();
        // With a two-digit suffix the IRI ends in "10", and it must not equal another context
        // type's IRI, or addContextToSDS would find that record and skip this one.
        contextElement.setIri("http://eu/cysaria/sdk/api/generic/model/Context/" + IRI_SUFFIX);
        contextElement.setContextName(CONTEXT_NAME);
        contextElement.setContextClass("http://www.cysaria-ict.eu/ont/" + CONTEXT_NAME);
        contextElement.setJavaClass(JAVA_CLASS);
    }
    // </editor-fold>

    
    // <editor-fold defaultstate="collapsed" desc="Getter Methods">
    @Override
    public String getIri() {
        // Repeats the constructor's concatenation; both must change together.
        return "http://eu/cysaria/sdk/api/generic/model/Context/" + IRI_SUFFIX;
    }
    
    @Override
    public Context getContextElement() {
        // The live shared record, the same object addContextToSDS persists.
        return contextElement;
    }
    // </editor-fold>

    
    // <editor-fold defaultstate="collapsed" desc="Classification Methods">
    
    @Override
    public boolean supportsRecognition() {
        return false;
    }
    
    @Override
    public RecognizerResult recognize(final Object object, final RecognizerType recognizerType) throws RecognitionException {            
        // Throws RecognitionException for any object and recognizer type.
        throw new RecognitionException("The recognizer is not implemented for this context type.");
    }
    
    @Override
    public List<IRecognizerTypes> getRecognizerTypesForClass(final Class<?> javaClass) {
        // Returns null for every class, so callers must null-check.
        return null;
    }

    @Override
    public IRecognizerTypes[] getAllRecognizerTypes() {
        return null;
    }
    // </editor-fold>

    
    // <editor-fold defaultstate="collapsed" desc="SDS Io Methods">
    
    @Override
    public void addContextToSDS(final SyncEntityManager<?, ?> em) {
        final String IRI = "http://eu/cysaria/sdk/api/generic/model/Context/" + IRI_SUFFIX;
        // Null means no record with this IRI is stored yet.
        Context findContext = em.findByIri(Context.class, IRI, new String[] { "contextList" });
        if (findContext == null) {
            // Held on this singleton so concurrent first calls cannot both reach persist; the
            // inner lookup sees a record stored by the thread that entered first.
            synchronized (this) {
                findContext = em.findByIri(Context.class, IRI, new String[] { "contextList" });
                if (findContext == null) {
                    em.persist(new Context[] { contextElement });
                }
            }
        }
    }
    // </editor-fold>
}
