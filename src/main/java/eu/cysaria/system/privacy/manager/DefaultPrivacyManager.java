package eu.cysaria.system.privacy.manager;

import eu.cysaria.data.user.Context;
import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.privacy.policygenerator.PolicyGenerator;
import eu.cysaria.system.security.PseudonymUtils;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.SystemID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Checks access rights based on the users and permissions stored in a
 * SyncEntityManager. Also exposes components for managing Context Types and
 * generating Privacy Policies.
 * 
 */
public class DefaultPrivacyManager implements PrivacyManager {

    /**
     * Local entity manager for SDS access.
     */
    private final SyncEntityManager<?, ?> em;
    
    /**
     * The context manager for accessing Context Types. 
     */
    private final ContextManager cm;

    /**
     * Creates a new DefaultPrivacyManager for use with a
     * {@link SyncEntityManager}.
     * 
     * @param em the SyncEntityManager which is wrapped by this
     *            DefaultPrivacyManager
     */
    public DefaultPrivacyManager(SyncEntityManager<?, ?> em) {
        this.em = em;
        this.cm = new ContextManager(em);
        // PolicyGenerator is a shared singleton. Each new DefaultPrivacyManager replaces the
        // entity manager all holders of it use.
        PolicyGenerator.INSTANCE.setEm(em);
    }


    @Override
    public boolean canAccess(CallerContext context, List<String> classes) {
        // An empty class list is granted before the null check, so even a null context passes
        // here.
        if (classes.size() == 0) {
            Logging.debug(getClass(), "No classes, access granted");
            return true; // if there are no classes, is is also allowed
            // to access them
        }

        Logging.debug(getClass(), "Checking canAccess with context for the following classes:");

        // Builds a comma-separated list only for the log, e.g. [A, B] gives "A,B".
        StringBuilder sb = new StringBuilder();
        for(String s:classes) {
            sb.append(s);
            sb.append(',');
        }

        String classesString = sb.toString();
        if (classesString.length() != 0) { // remove last ","
            classesString = classesString.substring(0, classesString.length() - 1);
            Logging.debug(getClass(), classesString);
        } else {
            Logging.debug(getClass(), "No classes found");
        }

        if (context == null) {
            Logging.debug(getClass(), "Context is null, access denied");
            return false;
        }

        // Local callers are granted before the type check, so any CallerContext implementation
        // works locally.
        if(context.isLocal()) { // Local access is always allowed
            Logging.debug(getClass(), "Local context, access granted");
            return true;
        }

        if(context instanceof RemoteCallerContext == false) {
            Logging.debug(DefaultPrivacyManager.class, "Caller context is not of type RemoteCallerContext, " +
                            "access refused");
            return false;
        }

        RemoteCallerContext remoteContext = (RemoteCallerContext) context;

        // Insecure remote callers are refused before any SDS lookup.
        if (!remoteContext.isSecure()) {
            Logging.debug(getClass(), "Insecure remote context, access denied");
            return false;
        }

        // classes granted to the system pseudonym are accessible by everybody
        if (canAccess(PseudonymUtils.fromSystemID(SystemID.SYSTEM), classes)) {
            Logging.debug(getClass(), "Context may be accessed by everybody, access granted");
            return true;
        }

        Pseudonym remotePseudonym = PseudonymUtils.fromSystemID(remoteContext.getSystem());

        return canAccess(remotePseudonym, classes);
    }

    /**
     * True only if exactly one user has this pseudonym and their permission contexts cover every
     * class requested.
     */
    private boolean canAccess(Pseudonym remotePseudonym, List<String> classes) {
        if (classes.size() == 0) {
            Logging.debug(getClass(), "No classes, access granted");
            return true; // if there are no classes, is is also allowed
            // to access them
        }

        Logging.debug(getClass(), "Checking canAccess with pseudonym for the following classes:");
        StringBuilder sb = new StringBuilder();
        for(String s:classes) {
            sb.append(s);
            sb.append(',');
        }

        String classesString = sb.toString();
        if (classesString.length() != 0) { // remove last ","
            classesString = classesString.substring(0, classesString.length() - 1);
            Logging.debug(getClass(), classesString);
        } else {
            Logging.debug(getClass(), "No classes found");
        }

        // load user from SDS with all permissions and their context
        Set<User> users = em.findAll(User.class, new EqualitySelector("pseudonym", remotePseudonym.asString()),
                new String[] { "permissions.context" });

        // Both zero and several matches deny, so a duplicated pseudonym locks that user out.
        if (users.size() != 1) { // no (or more than one) user with
            // given pseudonym stored in SDS
            Logging.debug(DefaultPrivacyManager.class, "Found more than one user or no user with pseudonym: "
                    + remotePseudonym);
            return false;
        }
        User user = users.iterator().next();

        Logging.debug(getClass(), "Checking rights for user with pseudonym: " + remotePseudonym);

        // get all permissions and go from "top to bottom" in the context
        // hierarchy
        Set<Permission> permissions = user.getPermissions();

        if (permissions == null || permissions.size() == 0) {
            Logging.debug(getClass(),
                    "User " + remotePseudonym
                    + " has no permissions (" + user.getPermissions()
                    + ")" + ", abort.");
            return false;
        }

        // Every requested class starts denied. Entries added for classes not requested are
        // harmless, because only FALSE values are checked.
        HashMap<String, Boolean> access = new HashMap<String, Boolean>(classes.size());
        // we start with no permission
        for (String c : classes) {
            access.put(c, Boolean.FALSE);
        }

        for (Permission p : permissions) {
            // for all permissions: add context with its children to the map
            addContextToMap(access, p.getContext());
        }
        // check whether all classes may be accessed (i.e., all entries
        // of the hash map set to true)
        return !access.containsValue(Boolean.FALSE);
    }

    /**
     * Adds a context - given by the <code>context</code> object - to the map
     * passed via <code>access</code>. The method also adds the contexts
     * <code>context</code> subtypes (i.e., context contained in
     * <code>context</code>). All relevant subcontexts are added.
     * 
     * @param access - HashMap to which entries are added
     * @param context - the context to be added to the map
     */
    private void addContextToMap(HashMap<String, Boolean> access, Context context) {

        // Only leaf contexts grant their own contextClass. A parent with children grants just what
        // its descendants grant. The recursion assumes the hierarchy has no cycles.
        if (context.getContextList() == null || context.getContextList().size() == 0) {
            // use manually defined context class name
            access.put(context.getContextClass(), Boolean.TRUE);
        } else {
            for (Context c : context.getContextList()) {
                addContextToMap(access, c);
            }
        }
    }

    @Override
    public boolean isAccessible(CallerContext context, String iri, Set<String> possibleClasses) {
        // The iri is not used. The decision rests on the classes alone, so an empty set is
        // granted.
        ArrayList<String> argument = new ArrayList<String>(possibleClasses.size());
        argument.addAll(possibleClasses);
        return canAccess(context, argument);
    }

    public ContextManager getContextManager() {
        return cm;
    }

    public PolicyGenerator getPolicyGenerator() {
        // This is the same shared instance for every manager, configured with the latest entity
        // manager.
        return PolicyGenerator.INSTANCE;
    }
}
