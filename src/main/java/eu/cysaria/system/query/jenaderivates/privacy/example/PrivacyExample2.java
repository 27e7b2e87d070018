/*
 * Loads permissions for two predefined contexts and a user into a file-backed store and adds
 * triples read from an N-Triples text file. It then prints what one remote caller gets back from a
 * journey query through FilteringPrivacyQueryVerifier2. The entity manager wraps the storage and
 * is shared with DefaultPrivacyManager, so permissions persisted through it sit in the same store
 * the verifier later queries. main has to assign verifier and sds before print1 or print2 run,
 * since both read those static fields.
 */
package eu.cysaria.system.query.jenaderivates.privacy.example;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.privacy.context.types.Journey;
import eu.cysaria.system.privacy.context.types.Walk;
import eu.cysaria.system.privacy.manager.DefaultPrivacyManager;
import eu.cysaria.system.query.jenaderivates.privacy.FilteringPrivacyQueryVerifier2;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;
import eu.cysaria.system.storage.jenaderivates.ntriples.JenaTripleSequenceFactory;

import info.dalmeto.base.system.SystemID;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.pelsarix.yantrip.parser.ParseException;

public class PrivacyExample2 {
	private static final String root = "/home/user/workspace/RDF_OTG/TestPrivacy";
	
	private static SemanticDataStorageForJ2SE sds;
	private static FilteringPrivacyQueryVerifier2 verifier;
	
	private static PrivacyManager pr_manager;
	
	private static SyncEntityManager<Triple,Node> em;
	
	public static void main(String[]args)
	{
		sds  = new SemanticDataStorageForJ2SE(root);
		em = new SyncEntityManager<Triple, Node>(sds);
		pr_manager = new DefaultPrivacyManager(em);
		Permission permission  = new Permission();
		HashSet<Permission> permissions_user1= new HashSet<Permission> ();
		
		permission  = new Permission();
		// Each context is written into the store before the permission that refers to its context
		// element is persisted.
		Journey.INSTANCE.addContextToSDS(em);
		permission.setContext(Journey.INSTANCE.getContextElement());
		permissions_user1.add(permission);
		em.persist(permission);
		
		// A fresh Permission object is created for each context, and both are added to user1's
		// set.
		permission  = new Permission();
		Walk.INSTANCE.addContextToSDS(em);
		permission.setContext(Walk.INSTANCE.getContextElement());
		permissions_user1.add(permission);
		em.persist(permission);
		
		User user1 = new User();
		
		// The pseudonym comes from SystemID 1, the same ID caller1 is built with below.
		user1.setPseudonym(PseudonymUtils.fromSystemID(new SystemID(1L)).asString());
		user1.setPermissions(permissions_user1);
		em.persist(user1);	
		
		
		RemoteCallerContext caller1 = new RemoteCallerContext(new SystemID(1L), true);
		new LocalCallerContext();
		verifier = new FilteringPrivacyQueryVerifier2(pr_manager);
		
		// The file triples are added after the entities are persisted and before the query runs,
		// so the query sees both.
		addTriples(sds);
		print1(caller1);
		
	}
	
	public static void print2(CallerContext caller){
		// Runs the match-all query from PrivacyExample and prints each returned triple; main does
		// not call this method.
		ResultSet resultSet = verifier.filter (caller,PrivacyExample.query_about_user_3, sds);
		while (resultSet.hasNext()) {
			QuerySolution sol = resultSet.next();
			System.out.print("["+sol.get("s")+" ]  ");
			System.out.print("["+sol.get("p")+" ]  ");System.out.println("["+sol.get("o")+" ]");
			
		}
	}
	
	public static void print1(CallerContext caller){
		// Rows are printed using the three projected variable names of query_about_user_1.
		ResultSet resultSet = verifier.filter (caller,PrivacyExample.query_about_user_1, sds);
		while (resultSet.hasNext()) {
			QuerySolution sol = resultSet.next();
			System.out.println("x:  "+sol.get("activity")+"   "+sol.get("step")+" "+sol.get("mode"));
			
			System.out.println();
		}
	}
	
	private static void addTriples(SemanticDataStorageForJ2SE sds)
	{
		JenaTripleSequenceFactory TRIPLE_SEQUENCE_FACTORY = new JenaTripleSequenceFactory();

		StringBuffer triples = new StringBuffer();
		try{

			// The relative file name is resolved against the process working directory; a missing
			// file surfaces as a RuntimeException that wraps the FileNotFoundException.
			BufferedReader reader = new BufferedReader(new FileReader("data_nt.txt"));
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				// readLine drops line terminators and none is added back, so the factory receives
				// all lines joined end to end in one string.
				triples.append(strLine);
			}
			reader.close();
		}catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Triple[] tr_array;
		try {
			// A parse failure from the triple factory is rethrown unchecked; on success the array
			// is copied into an ArrayList for addTriples.
			tr_array = TRIPLE_SEQUENCE_FACTORY.create(triples.toString());
			ArrayList<Triple> list = new ArrayList<Triple>(Arrays.asList(tr_array));
			sds.addTriples(list);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
