package eu.cysaria.system.query.generic.privacy;

import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * This is a static verifier class that can be used to check if a query
 * can be submitted given the query provided and the CallerContext.
 * </p>
 * <p>
 * It makes use of ResourceClassIdentifier instances
 * in order to distinguish among the resources interrogated by the query
 * (subject position of every the triple patterns) and their possible classes.
 * </p>
 * <p>
 * During the verification it uses the ClassesAndPredicatesMap built
 * from the static file provided in order to distinguish among the possible
 * class that the resource interrogated could be, building this set the function
 * can be used to check if the resource is accessible by the caller (through
 * the PrivacyManager).
 * </p>
 * <p>
 * Since resources could be in the object position, you can also pass an
 * object identifier through the constructor. When this is not passed
 * only resources in the subject position will be components of the set to consider for
 * the verification.
 * </p>
 *
 * @see eu.cysaria.sdk.spi.privacy.PrivacyManager
 *
 * @param <ResultSetType> the type used for the ResultSet.
 * @param <TripleType> the type used for Triple.
 * @param <NodeType> the type used for Node.
 */
public class StaticPrivacyQueryVerifier<ResultSetType, TripleType, NodeType>
        implements PrivacyQueryVerifier<ResultSetType, TripleType, NodeType> {

    /**
     * The resource distinguisher with related class that uses to decide
     * if a query is runnable or not given a CallerContext.
     *
     * In case of using a triple pattern as
     * (subject) (predicate) (object) then the possible class
     * will be determined by the resource in subject position.
     */
    private final ResourceClassIdentifier subjectResourceClassIdentifier;
    /**
     * The resource distinguisher with related class that uses to decide
     * if a query is runnable or not given a CallerContext.
     *
     * In case of using a triple pattern as
     * (subject) (predicate) (object) then the possible class
     * will be determined by the resource in the object position.
     * If null, then it will not be used, in this case just the result related
     * to the resource subject would be returned.
     */
    private final ResourceClassIdentifier objectResourceClassIdentifier;

    /**
     * The privacy manager that will be used to verify if the provided
     * set of classes can be accessed given a caller context.
     */
    private final PrivacyManager privacyManager;

    /**
     * Create a new verifier given only the privacy manager to user.
     * This constructor initializes the other needed parameters.
     *
     * @param privacyManager the privacy manager requested.
     */
    public StaticPrivacyQueryVerifier(PrivacyManager privacyManager) {
        // The default setup checks both positions, each with its own identifier loaded from
        // properties.
        this(new ResourceClassIdentifier(new SubjectPredicatesExtractorFromTriples(),
                ClassesAndPredicatesMap.loadSubjectMapFromProperties()),
            new ResourceClassIdentifier(new ObjectPredicatesExtractorFromTriples(),
                    ClassesAndPredicatesMap.loadObjectMapFromProperties()),
                privacyManager);
    }

    /**
     * Create a new verifier given only the resource distinguisher
     * with related class and the privacy manager to user.
     * However, the related predicate checking for objects is disabled.
     *
     * In case of using a triple pattern as
     * (subject) (predicate) (object) then the possible class
     * will be determined by the resource in subject position.
     *
     * @param subjectResourceClassIdentifier the map of classes for resources to consider for verification.
     * @param privacyManager the privacy manager requested.
     */
    public StaticPrivacyQueryVerifier(ResourceClassIdentifier subjectResourceClassIdentifier,
                                      PrivacyManager privacyManager) {
        // A null object identifier turns off the object-position pass in verify.
        this(subjectResourceClassIdentifier, null,
                privacyManager);
    }

    /**
     * Create a new verifier given all the needed parameters.
     *
     * In case of using a triple pattern as
     * (subject) (predicate) (object) then the possible class
     * will be determined by the resource in subject and/or in object position.
     * If the object ResourceClassIdentifier is null, then it will not be used, in this case
     * just the result related to the resource subject would be returned.
     *
     * @param subjectResourceClassIdentifier the map of classes for resources to consider for verification.
     * @param objectResourceClassIdentifier the map of classes for resources to consider for verification.
     * @param privacyManager the privacy manager requested.
     */
    public StaticPrivacyQueryVerifier(ResourceClassIdentifier subjectResourceClassIdentifier,
            ResourceClassIdentifier objectResourceClassIdentifier,
            PrivacyManager privacyManager) {

        // The object identifier may be null, but the subject identifier and privacy manager are
        // required. Either one missing fails with IllegalArgumentException.
        Utilities.validatePresence(subjectResourceClassIdentifier,"resourceClassIdentifier");
        Utilities.validatePresence(privacyManager,"privacyManager");

        this.subjectResourceClassIdentifier = subjectResourceClassIdentifier;
        this.objectResourceClassIdentifier = objectResourceClassIdentifier;
        this.privacyManager = privacyManager;
    }

    @Override
    public boolean verify(CallerContext context, String query) {
        // A null query is rejected even for local callers, because this check runs before the
        // context is inspected.
        Utilities.validatePresence(query,"query");

        // A null context or a local caller is admitted without consulting the privacy manager.
        if(context == null || context.isLocal()) {
            return true;
        } else {
            Map<String, Set<String>> resources = subjectResourceClassIdentifier.
                    identify(query);
            Set<String> resourceIdentifiers = resources.keySet();

            if(objectResourceClassIdentifier != null) {
                // The object pass receives the subject map and updates it in place. Resources seen
                // in both positions keep only the classes common to both, and resources seen only
                // as objects are added.
                resources = objectResourceClassIdentifier.identify(query,resources);
                // The key set is read again after the object pass so that object-only resources
                // are included.
                resourceIdentifiers = new TreeSet<String>(resources.keySet());
            }

            // This is the union of the possible classes of every resource. The TreeSet removes
            // duplicates and sorts them. Resources with empty class sets add nothing, so the
            // manager may be asked about an empty list.
            Set<String> setOfResources = new TreeSet <String>();
            for (String resource : resourceIdentifiers) {
                setOfResources.addAll(resources.get(resource));
            }

            return privacyManager.canAccess(context, new ArrayList<String>(setOfResources));
        }
    }



    /**
     * No privacy check happens here: the result is returned for any context.
     */
    @Override
    public ResultSetType filter(CallerContext context, String query,
            SemanticDataStorage<ResultSetType, TripleType, NodeType> sds) {
        /* No filtering is applied, the query result is returned as is */
        return sds.queryForResultSet(query);
    }
}
