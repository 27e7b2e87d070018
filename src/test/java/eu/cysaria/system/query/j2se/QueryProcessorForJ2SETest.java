/*
 * Runs one-time SPARQL queries through QueryProcessorForJ2SE over in-memory storage that holds one
 * Journey and one Walk resource. A local caller sees both rows. The remote caller of SystemID 1,
 * permitted only Journey, sees the Journey row when the class is a variable, and gets the shared
 * EMPTY result when the query names Walk. The communication stub answers every lookup with null.
 */
package eu.cysaria.system.query.j2se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.communication.data.IDataStorage;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.query.IQueryProcessor;
import eu.cysaria.system.privacy.context.types.Journey;
import eu.cysaria.system.privacy.manager.DefaultPrivacyManager;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import info.dalmeto.base.system.SystemID;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class QueryProcessorForJ2SETest {

	private static final String C = "http://www.cysaria-ict.eu/ont/";
	/**
	 * Binds each resource, its class and its name, so each typed and named resource gives one row.
	 */
	private static final String NAMES = "PREFIX cysaria: <" + C + "> SELECT ?x ?c ?n WHERE { ?x a ?c ; cysaria:name ?n }";

	private SemanticDataStorageForJ2SE sds;
	/**
	 * Both fields are set afresh in setUp before each test.
	 */
	private QueryProcessorForJ2SE qp;

	@Before
	public void setUp() {
		sds = new SemanticDataStorageForJ2SE();
		SyncEntityManager<Triple, Node> em = new SyncEntityManager<Triple, Node>(sds);
		ICommunication comm = new ICommunication() {
			public List<IDataStorage> lookupDataStorage(Pseudonym ps) {
				return null;
			}

			public List<IQueryProcessor> lookupQueryProcessor(Pseudonym ps) {
				return null;
			}

			public List<IContQueryProcessor> lookupContQueryProcessor(Pseudonym ps) {
				return null;
			}
		};
		// The privacy manager reads users and permissions through an entity manager over the same
		// storage the queries run on.
		qp = new QueryProcessorForJ2SE(sds, comm, new DefaultPrivacyManager(em));
		// the remote caller of SystemID 1 may read Journey only
		Journey.INSTANCE.addContextToSDS(em);
		Permission permission = new Permission();
		permission.setContext(Journey.INSTANCE.getContextElement());
		em.persist(permission);
		User user = new User();
		user.setPseudonym(PseudonymUtils.fromSystemID(new SystemID(1L)).asString());
		user.setPermissions(new HashSet<Permission>(Collections.singleton(permission)));
		em.persist(user);
		// Gives two rows for NAMES: j1, typed Journey and named "to work", and w1, typed Walk and
		// named "in the park".
		sds.addTriples("<http://ex.org/j1> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <" + C + "Journey> .\n"
				+ "<http://ex.org/j1> <" + C + "name> \"to work\" .\n"
				+ "<http://ex.org/w1> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <" + C + "Walk> .\n"
				+ "<http://ex.org/w1> <" + C + "name> \"in the park\" .\n");
	}

	@Test
	public void localCallerGetsAllRows() throws Exception {
		CompactSparqlQueryResults results = qp.executeOnetimeSparqlQuery(new LocalCallerContext(), NAMES);
		assertEquals(2, results.size());
		// The name column as a set; together with the size check above, this shows both distinct
		// names arrived.
		assertEquals(new HashSet<String>(Arrays.asList("to work", "in the park")), column(results, "n"));
	}

	@Test
	public void remoteCallerWithJourneyPermissionGetsJourneyRowsOnly() throws Exception {
		RemoteCallerContext caller = new RemoteCallerContext(new SystemID(1L), true);
		CompactSparqlQueryResults results = qp.executeOnetimeSparqlQuery(caller, NAMES);
		// The class is a variable here, so the query is not refused; the Walk row is filtered out
		// and only the Journey class remains.
		assertEquals(Collections.singleton(C + "Journey"), column(results, "c"));
		// Exactly one row, since the set above would hide duplicates.
		assertEquals(1, results.size());
		// a query naming a class without permission is refused as a whole
		assertSame(CompactSparqlQueryResults.EMPTY,
				qp.executeOnetimeSparqlQuery(caller, "SELECT ?x WHERE { ?x a <" + C + "Walk> }"));
	}

	/**
	 * Collects the values of one variable over all rows into a set, so repeated values count once.
	 */
	private static Set<String> column(CompactSparqlQueryResults results, String variable) {
		Set<String> values = new HashSet<String>();
		for (SparqlQuerySolution solution : results) {
			values.add(solution.getLiteralFor(variable));
		}
		return values;
	}

}
