/*
 * Decides what a remote caller may see in four steps. It maps the caller's system to a pseudonym,
 * loads the single user with that pseudonym, reads that user's permissions, and collects the
 * predicates of the entity classes named by each permission's context. verifyQuery refuses a query
 * if any constant predicate outside the RDF and RDFS vocabularies is missing from that set, and
 * canAccess checks one predicate the same way. The allowed set is rebuilt from the entity manager
 * on every check, and local callers are always allowed.
 */
package eu.cysaria.system.query.jenaderivates.privacy;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.Context;
import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;
import eu.cysaria.sdk.entity.EntityField;
import eu.cysaria.sdk.entity.EntityReflection;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.SimplePrivacyManager;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.security.PseudonymUtils;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.SystemID;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelsarix.yasoop.parser.ParseException;

public class SimplePrivacyManagerForJena implements SimplePrivacyManager<String>{

	private final String RDFS_PREFIX = "http://www.w3.org/2000/01/rdf-schema#";
	private final String RDF_PREFIX = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private final SyncEntityManager<Triple, Node> em;
	/**
	 * Static, and reset by every constructor, so all instances share it; the access checks below
	 * compute their own set instead of reading it.
	 */
	private static Set<String> listOfPredicates;
	private static SystemID currentSystem = null;
    private static final String notValidSPARQL = "The given query is not valid SPARQL";
	
	public SimplePrivacyManagerForJena(SyncEntityManager<Triple, Node>em) {
		this.em = em; 
		listOfPredicates = new HashSet<String>();
	}

	private void generateAccessingList(RemoteCallerContext remoteCaller)  {
		listOfPredicates = accessingListFor(remoteCaller);
	}

	private Set<String> accessingListFor(CallerContext caller) {
		Set<String> predicates = new HashSet<String>();
		// A caller that is not a RemoteCallerContext yields an empty set, which both checks treat
		// as refusal.
		if(!(caller instanceof RemoteCallerContext))
			return predicates;
		RemoteCallerContext remoteCaller = (RemoteCallerContext) caller;
		Pseudonym remotePseudonym = PseudonymUtils.fromSystemID(remoteCaller.getSystem());   
		
		Set<User> users = em.findAll(User.class,new EqualitySelector("pseudonym", remotePseudonym.asString()), new String[]{"permissions.context"}); 
		
		// Zero users and several users both yield an empty set, so an unknown or ambiguous caller
		// is refused.
		if(users.size() != 1){
			Logging.debug(this.getClass(), "Found more than one user with pseudonym the caller with pseudonym "+ remotePseudonym.asString()+" is not trush");
			return predicates;
		}
		
		User user  = users.iterator().next();
		
		Set<Permission> permissions = user.getPermissions();   
		for(Permission p: permissions){
			// Predicates from all of the user's permissions are merged into one set.
			collectPredicates(predicates, p.getContext());
		}
		return predicates;
	}
	
	/**
	 * Recurses through nested contexts. Only leaf contexts, whose child list is null or empty,
	 * contribute predicates, so a context with two children adds both children's predicates and
	 * none of its own.
	 */
	private void collectPredicates(Set<String> listOfPredicates,
			Context context) {
		if(context.getContextList() != null && context.getContextList().size() != 0){
			for(Context c: context.getContextList()){
				collectPredicates(listOfPredicates, c);
			}
		}else
			generateListOfPredicates(listOfPredicates, context);
		
	}

	/**
	 * Loads the leaf context's Java class by name and adds the predicate of each entity field; an
	 * unknown class name prints a message and adds nothing.
	 */
	private  void generateListOfPredicates(Set<String> listOfPredicates, Context context) {
		String javaClass = context.getJavaClass();
		try {
			Class typeClass = Class.forName(javaClass);
			List<EntityField> fields = Collections.unmodifiableList(EntityReflection.loadEntityFields(typeClass));
			for(EntityField field: fields){
				listOfPredicates.add(field.predicate);
			}
		} catch (ClassNotFoundException e) {
			System.out.println("Class "+javaClass+" is not found");
		}

	}
	private  Set<String> extractListOfPredicateFromQuery(String query) {
        Set<String> predicates = new HashSet<String>();
        
        SparqlQueryParser parser = new SparqlQueryParser();
        SelectQuery parsedQuery = null;
        try {
        	parsedQuery = parser.create(query);
        } catch (ParseException e) {
            throw new IllegalArgumentException(notValidSPARQL, e);
        }
        
        List<TriplePattern> triples = parsedQuery.getQueryPattern().getAllTriples();
        for (TriplePattern triple: triples){
        	// Only constant predicates are collected; a variable predicate such as ?p is not
        	// checked at this stage.
        	if(!(triple.getPredicate() instanceof Variable)){
        		String predicate = triple.getPredicate().asSparqlString();
        		predicates.add(predicate.replaceFirst("^<(.*)>$", "$1"));
        	}
        }
        return predicates;
    }

	
	@Override
	public boolean canAccess(String predicate, CallerContext remoteCaller) {
		if(remoteCaller.isLocal())
			return true;
		// Uses contains, so any predicate whose text includes the RDF or RDFS namespace passes
		// before the permission lookup.
		if(predicate.contains(RDF_PREFIX))
			return true;
		if(predicate.contains(RDFS_PREFIX))
			return true;
		
		Set<String> allowedPredicates = accessingListFor(remoteCaller);

		
		if(allowedPredicates == null)
			return false;
		
		
		// An empty allowed set refuses every predicate outside RDF and RDFS, e.g. for a caller
		// that matches no user.
		if(allowedPredicates.isEmpty())
			return false;
		
		if(allowedPredicates.contains(predicate))
			return true;
		else
			return false;

	}

	@Override
	public boolean verifyQuery(String query, CallerContext remoteCaller) {
		if(remoteCaller.isLocal())
			return true;
		// Computed before the query is parsed, so a caller without permissions is refused even for
		// invalid SPARQL; for other callers, an unparsable query throws IllegalArgumentException.
		Set<String> allowedPredicates = accessingListFor(remoteCaller);
		
		if(allowedPredicates == null)
			return false;
		
		if(allowedPredicates.isEmpty())
			return false;
		
		Set<String> listPredicatesFromQuery = extractListOfPredicateFromQuery(query);
		for(String predicate: listPredicatesFromQuery){
			// RDF and RDFS predicates are always allowed; the remaining ones still have to be checked
			if(predicate.contains(RDF_PREFIX))
				continue;
			if(predicate.contains(RDFS_PREFIX))
				continue;
			// One disallowed predicate refuses the whole query, while a query whose predicates are
			// all variables passes.
			if(!allowedPredicates.contains(predicate))
				return false;
		}
		return true;
	}

}
