/*
 * Builds a small user graph in a file-backed semantic store and shows what two remote callers get
 * back from it through a privacy filter. main persists a context, a permission tied to it, two
 * profiles and two users through one entity manager. It then builds the privacy manager and the
 * filtering verifier from that same entity manager. The static fields hold this shared state, and
 * print and print1 read verifier and sds, so they work only after main has assigned both. Each
 * caller is run through both queries in turn.
 */
package eu.cysaria.system.query.jenaderivates.privacy.example;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.data.user.Context;
import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.Profile;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.spi.privacy.SimplePrivacyManager;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.query.jenaderivates.onetime.DistributedQueryProcessorForJenaDerivates;
import eu.cysaria.system.query.jenaderivates.privacy.SimpleFilteringPrivacyQueryVerifier;
import eu.cysaria.system.query.jenaderivates.privacy.SimplePrivacyManagerForJena;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;
import eu.cysaria.system.storage.jenaderivates.SemanticDataStorageForJenaDerivates;

import info.dalmeto.base.system.SystemID;

import java.util.HashSet;

public class ExampleWithSimplePrivacyManager {

	private static final String root ="/home/user/workspace/RDF_OTG/TestPrivacy";
	private static final String CONTEXT_PREFIX = "http://www.cysaria-itc.eu/ont/rroe/context/";
	private static final String ONTOLOGY_PREFIX = "http://www.cysaria-ict.eu/ont/";
	private static final String PACKAGE_PREFIX = "eu.cysaria.data.user.";
	
	/**
	 * Shared by main and the print methods: sds is the target of every persist call made through
	 * em, and it is also the store each filtered query runs against.
	 */
	private static SemanticDataStorageForJenaDerivates sds; 
	private static SimpleFilteringPrivacyQueryVerifier verifier;
	private static DistributedQueryProcessorForJenaDerivates queryProcessor;

	private static RemoteCallerContext caller1 ;
	private static RemoteCallerContext caller2 ;
private static SyncEntityManager<Triple,Node> em;
	
	private static SimplePrivacyManager<String> privacyManager ;
	
	public static void main(String[]args)
	{
		sds  = new SemanticDataStorageForJ2SE(root);
		em = new SyncEntityManager<Triple, Node>(sds);
		
		// The context class set here is the same type IRI that exampleQuery matches ?s against,
		// and the Java class names the User entity.
		Context userContext = new Context();
		userContext.setContextClass(ONTOLOGY_PREFIX + "jdoe/user");
		userContext.setContextName("context_user");
		userContext.setJavaClass(PACKAGE_PREFIX + "User");
		userContext.setIri(CONTEXT_PREFIX + "user");
		
		// The context is persisted before the permission that points to it, and the permission
		// before the user that holds it, so each referenced entity is already stored when the
		// referring one is written.
		em.persist(userContext);
		Permission permission = new Permission();
		permission.setContext(userContext);
		// Only user1 receives this permission set; user2 is persisted without any permissions.
		HashSet<Permission> permissions = new HashSet<>();
		permissions.add(permission);
		
		em.persist(permission);
		
		Profile profile1 = new Profile();
		profile1.setType("TypeProfile1");
		
		profile1.setId("1");
		
		Profile profile2 = new Profile();
		profile2.setType("TypeProfile2");
		
		profile2.setId("2");
		
		// Each user gets its own one-element profile set.
		HashSet<Profile> profiles1 = new HashSet<Profile>();
		profiles1.add(profile1);
		
		HashSet<Profile> profiles2 = new HashSet<Profile>();
		profiles2.add(profile2);
		
		em.persist(profile1,profile2);
		User user1 = new User();
		// The pseudonyms are derived from SystemID 1 and 2, the same IDs the two caller contexts
		// below are built with.
		user1.setPseudonym(PseudonymUtils.fromSystemID(new SystemID(1L)).asString());
		user1.setName("User_1");
		user1.setProfiles(profiles1);
		user1.setPicture("picture1");
		user1.setPictureUrl("http://user_picture_1");
		user1.setCertificate("certificate_1");
		user1.setLocal(false);
		user1.setPermissions(permissions);
		
		User user2 = new User();
		user2.setPseudonym(PseudonymUtils.fromSystemID(new SystemID(2L)).asString());
		user2.setName("User_2");
		user2.setProfiles(profiles2);
		user2.setPicture("picture2");
		user2.setPictureUrl("http://user_picture_2");
		user2.setCertificate("certificate_2");
		user2.setLocal(false);
		
		em.persist(user1,user2);

		caller1 = new RemoteCallerContext(new SystemID(1L), true);
		caller2 = new RemoteCallerContext(new SystemID(2L), true);
		
		// The privacy manager and verifier must be assigned before the print calls, because those
		// methods dereference the static verifier.
		privacyManager = new SimplePrivacyManagerForJena(em);
		verifier = new SimpleFilteringPrivacyQueryVerifier(privacyManager);
		
		print(caller1);
		print(caller2);
		
		print1(caller1);
		print1(caller2);
		
	}
	
	public static void print(RemoteCallerContext caller){
		System.out.println("Return results for caller  "+caller.getSystem().toString());
		// The verifier runs exampleQuery against sds on behalf of the given caller and returns a
		// result set filtered for that caller; each row is printed under the projected variable
		// names.
		ResultSet resultSet = verifier.filter(caller, exampleQuery, sds);
		while (resultSet.hasNext()) {
			QuerySolution sol = resultSet.next();
			System.out.println("User_URL:  "+sol.get("s"));
			System.out.println("Name:  "+sol.get("name"));
			System.out.println("Profile:  "+sol.get("profile"));
			System.out.println("isLocal:  "+sol.get("isLocal"));
			System.out.println("hasPicture:  "+sol.get("hasPicture"));System.out.println("hasPictureURL:  "+sol.get("hasPictureUrl"));
			System.out.println();
		}
	}
	
	public static void print1(RemoteCallerContext caller){
		System.out.println("Return results for caller  "+caller.getSystem().toString());
		// Uses the match-all pattern, so every triple in the store that passes the filter for this
		// caller is printed as subject, predicate and object.
		ResultSet resultSet = verifier.filter(caller, exampleQuery1, sds);
		while (resultSet.hasNext()) {
			QuerySolution sol = resultSet.next();
			System.out.print("[s:"+sol.get("s")+" ] ** ");
			System.out.print("[p:"+sol.get("p")+" ] ** ");System.out.println("[o:"+sol.get("o")+" ]");
			
		}
	}
	
	/**
	 * The pattern selects subjects typed with the same class IRI that was set as the context class
	 * of userContext in main.
	 */
	public static final String exampleQuery = 
			"SELECT ?s ?name ?profile ?isLocal ?hasPicture ?hasPictureUrl WHERE {"+ "\n" +
			"?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> \t<http://www.cysaria-ict.eu/ont/jdoe/user>." + "\n" +
			"}";
	private static final String exampleQuery1 = "SELECT ?s ?p ?o WHERE {"+ "\n" +"?s ?p ?o ."+ "\n" +"}";
}
