package eu.cysaria.system.query.generic.privacy;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>
 * This class provides with the possibility to identify all the classes to which the
 * resources interrogated by a query may belong.
 * </p>
 * <p>
 * It extracts, for every resource of the query, the set of predicates that are
 * related to it in the triple patterns. From these predicates it derives the
 * possible classes of the resource by intersecting; if the intersection is empty,
 * the classes are derived without intersecting instead.
 * </p>
 * <p>
 * If the resource is already present in the passed map, only the classes that are
 * both in the map and in the newly derived set are kept, otherwise the derived set
 * is stored for the resource.
 * </p>
 */
public class ResourceClassIdentifier {
    /**
     * Predicate extractor from query.
     */
    private final PredicatesFromQueryExtractor predicatesFromQueryExtractor;
    /**
     * Class derivator given predicates
     */
    private final ClassFromPredicatesDerivator classFromPredicatesDerivator;

    /**
     * Initialize a new resource class identifier given the
     * two needed services.
     *
     * @param predicatesFromQueryExtractor a predicate extractor from query.
     * @param classFromPredicatesDerivator a class derivator from predicates.
     */
    public ResourceClassIdentifier(
            PredicatesFromQueryExtractor predicatesFromQueryExtractor,
            ClassFromPredicatesDerivator classFromPredicatesDerivator
    ) {
        // Both services are stored as given; neither is checked for null here.
        this.predicatesFromQueryExtractor = predicatesFromQueryExtractor;
        this.classFromPredicatesDerivator = classFromPredicatesDerivator;
    }

    /**
     * Identify and put in a map all the resources mapped to the related classes.
     *
     * @param query a String representing the query.
     * @param resourceClasses the available resource with related possible classes.
     * @return the map updated.
     */
    public Map<String,Set<String>> identify(String query, Map<String,Set<String>> resourceClasses) {
        Map<String,Set<String>> predicates = predicatesFromQueryExtractor.extractPredicates(query);

        for (Map.Entry<String, Set<String>> resource : predicates.entrySet()) {
            Set<String> classes = classFromPredicatesDerivator.
                                                deriveClassesByIntersecting(resource.getValue());

            // An empty intersection falls back to the non-intersecting derivation rather than
            // recording no classes for the resource.
            if(classes.size() == 0) {
                classes = classFromPredicatesDerivator.
                                           deriveClasses(resource.getValue());
            }

            // A resource not yet in the map gets the derived set as its entry.
            if(!resourceClasses.containsKey(resource.getKey())) {
                resourceClasses.put(resource.getKey(),classes);
            } else {
                // For a resource already present, the stored set is narrowed in place to the
                // classes both derivations agree on. If the two do not overlap, the resource ends
                // up with an empty set.
                resourceClasses.get(resource.getKey()).retainAll(classes);
            }
        }
        // This is the same map instance that was passed in, now modified, not a copy.
        return resourceClasses;
    }

    /**
     * Identify and put in a map all the resources mapped to the related classes.
     *
     * @param query a String representing the query.
     * @return the map initialized.
     */
    public Map<String,Set<String>> identify(String query) {
        // A TreeMap keeps resource keys in sorted order.
        return identify(query, new TreeMap<String,Set<String>>());
    }
}
