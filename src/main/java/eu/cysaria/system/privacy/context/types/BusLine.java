/*
 * Defines the Busline context type as a singleton that owns one Context record and can register it
 * in the store. The constructor sets IRI suffix "3", the name "Busline", the derived ontology
 * class and this class's Java name; addContextToSDS writes that record only when a lookup by its
 * IRI returns null. Recognition is switched off, so supportsRecognition is false and recognize
 * throws.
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
 * {@link Context}-class for context information: Busline
 * @see Context
 * @see IContext
 */
public final class BusLine implements IContext {

    // <editor-fold defaultstate="collapsed" desc="Members">
    private final String JAVA_CLASS = BusLine.class.getName();
    /**
     * Spelled "Busline", unlike the class name; the ontology class IRI ends with this exact
     * string, while the Java class field uses the real class name.
     */
    private final String CONTEXT_NAME = "Busline";
    
    /**
     * The singleton instance of this context type.
     */
    public static final BusLine INSTANCE = new BusLine();

    private final Context contextElement;
    
    /**
     * Suffix of the IRI of this context type.
     */
    private final String IRI_SUFFIX = "3";
    // </editor-fold>
    

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * {@link eu.cysaria.data.user.Context}-class for context information: Busline
     */
    private BusLine() {
        // Instance field initializers have already run here, so the name and suffix fields are set
        // before they are read.
        contextElement = new Context();
        contextElement.setIri("http://eu/cysaria/sdk/api/generic/model/Context/" + IRI_SUFFIX);
        contextElement.setContextName(CONTEXT_NAME);
        contextElement.setContextClass("http://www.cysaria-ict.eu/ont/" + CONTEXT_NAME);
        contextElement.setJavaClass(JAVA_CLASS);
    }
    // </editor-fold>
    
    
    // <editor-fold defaultstate="collapsed" desc="Getter Methods">
    @Override
    public String getIri() {
        // Recomputed rather than read from contextElement, so it stays the base IRI plus "3" even
        // if the record is changed through the getter.
        return "http://eu/cysaria/sdk/api/generic/model/Context/" + IRI_SUFFIX;
    }
    
    @Override
    public Context getContextElement() {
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
        
        throw new RecognitionException("The recognizer is not implemented for this context type.");
    }
    
    @Override
    public List<IRecognizerTypes> getRecognizerTypesForClass(final Class<?> javaClass) {
        // Both recognizer-type queries return null, so callers need a null check.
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
        Context findContext = em.findByIri(Context.class, IRI, new String[] { "contextList" });
        if (findContext == null) {
            // Double-checked: the lock on this singleton plus the repeated lookup keep concurrent
            // callers in this JVM from persisting the record twice.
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
