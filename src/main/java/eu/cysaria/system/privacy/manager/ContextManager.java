package eu.cysaria.system.privacy.manager;

import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.privacy.context.IContext;

import info.dalmeto.base.log.Logging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A ContextManager instance can be used to get information about accessible
 * {@link Context}s.
 */
public class ContextManager {

    /** An entity manager for retrieving the Context types. */
    private SyncEntityManager<?, ?> em;

    /**
     * Creates a new ContextManager which employs <code>em</code> to retrieve
     * the Context types.
     *
     * @param em
     *            The entity manager for retrieving the Context types.
     */
    public ContextManager(SyncEntityManager<?, ?> em) {
        this.em = em;
    }

    /**
     * Adds the given <code>context</code> to the SDS.
     * @param context The context to add to the SDS.
     */
    public void addContext(IContext context) {
        // The context writes itself through the given entity manager. This class adds no checks or
        // logging of its own.
        context.addContextToSDS(em); 
    }

    /**
     * Fetches all available context types (from the local SDS).
     * 
     * @return A Set with all available context types.
     */
    public Set<Context> getAllContextTypes() {
        // Asks for each type's "contextList" to be loaded with it, so subcontexts come back with
        // their parents.
        return em.findAll(Context.class, new String[] { "contextList" });
    }

    /**
     * Fetches all available context types (from the local SDS) and resolves the
     * Java implementations of IContext named by them through their static
     * <code>INSTANCE</code> field. Context types whose Java class cannot be
     * resolved are skipped.
     * 
     * @return A List with all available context types in Java code.
     */
    public List<IContext> getAllJavaContextTypes() {
        ArrayList<IContext> javaContextTypes = new ArrayList<IContext>();

        // get all Context types
        Set<Context> contexts = em.findAll(Context.class, new String[] { });
        // These are reused across iterations. Only the add at the end of the try block adds to the
        // result, so a type that fails part-way contributes nothing.
        String javaClass = null;
        Class<?> javaContextClass = null;
        Field instanceField = null;
        IContext instance = null;

        // create Java instances from javaClass string
        for (Context c : contexts) {
            javaClass = c.getJavaClass();
            // A type with no Java class name is skipped without any log entry.
            if (javaClass != null) {
                try {
                    // Resolves the name with the loader of this class, which loads and initializes
                    // the named class.
                    javaContextClass = Class.forName(javaClass);
                    // getField only finds public fields. INSTANCE must be public and static,
                    // because it is read with a null receiver.
                    instanceField = javaContextClass.getField("INSTANCE");
                    instance = (IContext) instanceField.get(null);
                    // Added only after load, lookup and cast all succeeded. Order follows
                    // iteration of the returned set.
                    javaContextTypes.add(instance);
                } catch (ClassNotFoundException e) {
                    Logging.debug(getClass(), "WARNING: Could not find class: "
                            + javaClass + " error message is: "
                            + e.getLocalizedMessage());
                } catch (SecurityException e) {
                    Logging.debug(getClass(), "WARNING: Could not access instance of: "
                            + javaClass + " error message is: "
                            + e.getLocalizedMessage());
                } catch (NoSuchFieldException e) {
                    Logging.debug(getClass(), "WARNING: Could not find field instance of: "
                            + javaClass + " error message is: "
                            + e.getLocalizedMessage());
                } catch (IllegalArgumentException e) {
                    Logging.debug(getClass(), "WARNING: Could not find static field instance of: "
                            + javaClass + " error message is: "
                            + e.getLocalizedMessage());
                } catch (IllegalAccessException e) {
                    Logging.debug(getClass(), "WARNING: Could not access instance of: "
                            + javaClass + " error message is: "
                            + e.getLocalizedMessage());
                } catch (ClassCastException e) {
                    Logging.debug(getClass(), "WARNING: Could not cast instance of: "
                            + javaClass + " to IContext, error message is: "
                            + e.getLocalizedMessage());
                }
            }
        }

        // This list is empty when no type could be resolved. Failures are only logged at debug
        // level, never thrown.
        return javaContextTypes;
    }
    
}
