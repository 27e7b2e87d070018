package eu.cysaria.system.privacy.manager;

import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;

import java.util.List;
import java.util.Set;

/**
 * A privacy manager that trivially accepts all access requests.
 * 
 */
public class NullPrivacyManager implements PrivacyManager {
    
    /**
     * Kept so callers can still work with context types when access checks are switched off.
     */
    private final ContextManager cm;
    
    /**
     * Creates a new NullPrivacyManager.
     * @param em The entity manager which allows access to contexts.
     */
    public NullPrivacyManager(SyncEntityManager<?, ?> em) {
        cm = new ContextManager(em);
    }
        
    @Override
    public boolean canAccess(CallerContext context, List<String> classes) {
        // Grants every request, including null and insecure remote contexts.
        return true;
    }

    @Override
    public boolean isAccessible(CallerContext context, String iri, Set<String> possibleClasses) {
        return true;
    }
    
    public ContextManager getContextManager() {
        return cm;
    }

}
