/*
 * Decides whether a remote caller may run a SPARQL query, and filters what it returns, using a map
 * from query terms to the sets of predicates used with them. The subject identifier builds the
 * map, and the object identifier, if present, extends it. The map is cached with the query text,
 * so verify and filter called in turn on the same query compute it once. filter runs a widened
 * query that exposes every variable and hands the rows to FilteringResultSet, which drops rows
 * whose bound IRIs the privacy manager refuses. Local callers bypass filtering.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.query.generic.privacy.ClassesAndPredicatesMap;
import eu.cysaria.system.query.generic.privacy.ObjectPredicatesExtractorFromTriples;
import eu.cysaria.system.query.generic.privacy.PrivacyQueryVerifier;
import eu.cysaria.system.query.generic.privacy.ResourceClassIdentifier;
import eu.cysaria.system.query.generic.privacy.SubjectPredicatesExtractorFromTriples;
import eu.cysaria.system.query.generic.privacy.Utilities;

import java.util.Map;
import java.util.Set;

import org.pelsarix.yasoop.parser.ParseException;

/**
 * It inspects the given caller's request for informations (SPARQL queries) to retrieve the rdf:types of the resources involved in the
 * query. That types and the property names are used to check if the caller has access to the requested information, through
 * the {@link PrivacyManager} interface.
 */
public class FilteringPrivacyQueryVerifier<TripleType, NodeType> implements
        PrivacyQueryVerifier<ResultSet, TripleType, NodeType> {

    private final ResourceClassIdentifier subjectResourceClassIdentifier;
	private final ResourceClassIdentifier objectResourceClassIdentifier;
    private final PrivacyManager privacyManager;

    /**
     * Cached result of retrieveClasses for lastQuery. Both are replaced together and shared by
     * verify and filter, so an instance keeps per-query state between calls.
     */
    private Map<String, Set<String>> classesMap;
    private String lastQuery;

    public FilteringPrivacyQueryVerifier(PrivacyManager privacyManager) {
    	this(new ResourceClassIdentifier(new SubjectPredicatesExtractorFromTriples(),
				ClassesAndPredicatesMap.loadSubjectMapFromProperties()),

			 new ResourceClassIdentifier(new ObjectPredicatesExtractorFromTriples(),
				ClassesAndPredicatesMap.loadObjectMapFromProperties()),
			 privacyManager
		);
    }

    public FilteringPrivacyQueryVerifier(ResourceClassIdentifier subjectResourceClassIdentifier, PrivacyManager privacyManager) {
    	// The object identifier is optional; passing null makes retrieveClasses use the
    	// subject-side map alone.
    	this(subjectResourceClassIdentifier, null, privacyManager);
	}
	
	public FilteringPrivacyQueryVerifier(ResourceClassIdentifier subjectResourceClassIdentifier, ResourceClassIdentifier objectResourceClassIdentifier, PrivacyManager privacyManager) {
		// Only the subject identifier and the privacy manager are required; the object identifier
		// may be null.
		Utilities.validatePresence(subjectResourceClassIdentifier, "resourceClassIdentifier");
		Utilities.validatePresence(privacyManager, "privacyManager");
		this.subjectResourceClassIdentifier = subjectResourceClassIdentifier;
		this.objectResourceClassIdentifier = objectResourceClassIdentifier;
		this.privacyManager = privacyManager;
	}

    @Override
    public boolean verify(CallerContext context, String query) {
        // The cached map is reused only when the query text equals the last one exactly; any
        // difference in the text, even whitespace, triggers a new identification.
        if (!initializedWith(query))
            retrieveClasses(query);

        for (String iri: classesMap.keySet()) {
            // Keys that are not http or https IRIs, such as variable keys like "?x", are skipped
            // here. The first refused IRI denies the whole query, and an empty map allows it.
            if (isIRI(iri) && !privacyManager.isAccessible(context, iri, classesMap.get(iri))) {
                return false;
            }
        }
        return true;
    }

    private boolean isIRI(String possibleIRI) {
        return possibleIRI.matches("^https{0,1}://.*$");
    }

    @Override
    public ResultSet filter(CallerContext context, String query,
            SemanticDataStorage<ResultSet, TripleType, NodeType> sds) {
        // Local callers get the result of the unwidened query, with no filtering.
        if (context.isLocal()) {
            return sds.queryForResultSet(query);
        }

        // prepare query for "inner" filtering
        AllVariablesQueryWrapper wrapper = null;
		try {
			// A query that does not parse is rethrown unchecked, so no result is produced for it.
			wrapper = new AllVariablesQueryWrapper(query);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

        if (!initializedWith(query))
            retrieveClasses(query);

        // Runs the widened query so that each row binds every pattern variable, letting hidden
        // variables be checked too; FilteringResultSet later restores the original projection.
        ResultSet result = sds.queryForResultSet(wrapper.asSparqlString());

        // now let's remove all the bindings with a result we want to take out
        return new FilteringResultSet(wrapper.getOriginalVariables(),
        		result, classesMap, privacyManager, context);
    }
    

    private boolean initializedWith(String query) {
        return (null != classesMap && null != lastQuery && query.equals(lastQuery));
    }

    private void retrieveClasses(String query) {
        lastQuery = query;
        classesMap = subjectResourceClassIdentifier.identify(query);
		if (objectResourceClassIdentifier != null)
        	classesMap = objectResourceClassIdentifier.identify(query, classesMap);
    }
}
