package eu.cysaria.sdk.api.j2se;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import eu.cysaria.data.user.User;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.system.privacy.manager.ContextManager;
import eu.cysaria.system.security.PseudonymUtils;

import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.SystemID;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts nodes with the gateway on 127.0.0.1 and a free port, and runs their local jobs.
 */
public class CoreServiceTest {

	/** The namespace of the test triples. */
	public static final String EX = "http://example.org/";

	/**
	 * A new folder for each test keeps the stores of different tests apart.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CoreService service;

	@After
	public void tearDown() {
		// Shuts down a node that a test left running, including after a failed assertion.
		if (service != null) {
			service.shutdown();
		}
	}

	/**
	 * Starts a node on a fresh folder, with the gateway on 127.0.0.1 and the given port.
	 */
	public static CoreService start(TemporaryFolder folder, boolean privacy, AbstractCertificate certificate, int port)
			throws IOException {
		CoreSetting settings = new CoreSetting();
		settings.setStorageDataLocation(folder.newFolder().getAbsolutePath());
		settings.setGatewayAddress(new byte[] { 127, 0, 0, 1 });
		settings.setGatewayPort((short) port);
		settings.setEnablePrivacy(privacy);
		settings.setCertificate(certificate);
		return new CoreService(settings);
	}

	/** Returns a TCP port that is free at the moment. */
	public static int freePort() throws IOException {
		// Port 0 asks the system for any free port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Returns the IRI node of a name in {@link #EX}. */
	public static DataNode iri(String name) {
		return new DataNode(DataNode.NodeType.IRI, EX + name);
	}

	/** Returns an update of a triple whose subject and predicate are names in {@link #EX}. */
	public static DataUpdate update(DataUpdate.UpdateType type, String s, String p, DataNode o) {
		return new DataUpdate(type, new DataTriple(iri(s), iri(p), o));
	}

	/** Returns the rows of a result, each as its values joined by spaces. */
	public static Set<String> rows(CompactSparqlQueryResults results, String... variables) {
		Set<String> rows = new HashSet<String>();
		for (SparqlQuerySolution row : results) {
			StringBuilder b = new StringBuilder();
			for (String v : variables) {
				// IRIs contribute the IRI and literals their text. Rows are kept in a set, so
				// duplicate rows count once.
				b.append(row.isIri(v) ? row.getIriFor(v) : row.getLiteralFor(v)).append(' ');
			}
			rows.add(b.toString().trim());
		}
		return rows;
	}

	@Test
	public void startsWithAndWithoutPrivacyAndCertificateAndShutsDown() throws Exception {
		AbstractCertificate own = CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der", "certs/ecc-node1.key");
		// Round 0 runs without privacy or a certificate, round 1 with both.
		for (int i = 0; i < 2; i++) {
			boolean withCertificate = i == 1;
			service = start(folder, withCertificate, withCertificate ? own : null, freePort());
			InvocationBroker broker = service.getCommunicationSystem().getInvocationBroker();
			assertEquals(20, new ContextManager(service.getEntityManager()).getAllContextTypes().size());
			if (withCertificate) {
				// With a certificate, the system ID is the certificate fingerprint, and the
				// pseudonym is derived from that ID.
				assertArrayEquals(own.getFingerprint(), SystemID.SYSTEM.getBytes());
				assertEquals(PseudonymUtils.fromSystemID(SystemID.valueOf(own.getFingerprint())).asString(),
						service.getSettings().getPseudonym().asString());
			}
			service.shutdown();
			service = null;
			// After shutdown another broker instance is in place. It is shut down too so that it
			// does not outlive the round.
			assertNotSame(broker, InvocationBroker.getInstance());
			InvocationBroker.getInstance().shutdown();
		}
	}

	@Test
	public void updatesAndQueriesTheStore() throws Exception {
		service = start(folder, true, null, freePort());
		DataNode alice = new DataNode(DataNode.NodeType.LITERAL, "Alice");
		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "name", alice));
		// a variable is no node of a stored triple: the update is left out, the others are made
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "name", new DataNode(DataNode.NodeType.VARIABLE, "x")));
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "knows", iri("b")));
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "knows", iri("c")));
		updates.add(update(DataUpdate.UpdateType.INSERT, "b", "knows", iri("c")));
		// Removes the a-knows-c triple inserted two lines above.
		updates.add(update(DataUpdate.UpdateType.DELETE, "a", "knows", iri("c")));
		// Removes the knows triples of b that the query finds, so b-knows-c is gone afterwards.
		updates.add(new DataUpdate(DataUpdate.UpdateType.DELETE_QUERY, "SELECT ?o WHERE { <" + EX + "b> <" + EX
				+ "knows> ?o . }"));
		service.executeUpdate(updates);

		Set<String> found = rows(service.executeOnetimeQuery("SELECT ?s ?p ?o WHERE { ?s ?p ?o . }"), "s", "p", "o");
		// Iterates over a copy so rows can be removed. Rows outside EX are dropped, because the
		// store may hold other triples.
		for (String row : new ArrayList<String>(found)) {
			if (!row.startsWith(EX)) {
				found.remove(row);
			}
		}
		Set<String> expected = new HashSet<String>();
		expected.add(EX + "a " + EX + "name Alice");
		expected.add(EX + "a " + EX + "knows " + EX + "b");
		assertEquals(expected, found);
		// A query that does not parse yields the shared EMPTY result rather than an exception.
		assertSame(CompactSparqlQueryResults.EMPTY, service.executeOnetimeQuery("SELECT ?s WHERE { ?s"));
	}

	@Test
	public void entityManagerPersistsAndFindsInTheStore() throws Exception {
		service = start(folder, false, null, freePort());
		SyncEntityManager<?, ?> manager = service.getEntityManager();
		User user = new User();
		user.setName("Carol");
		manager.persist(user);

		// The entity comes back by its IRI, and its name is also stored as a foaf:name triple.
		assertEquals("Carol", manager.findByIri(User.class, user.getIri(), new String[0]).getName());
		Set<String> expected = new HashSet<String>();
		expected.add("Carol");
		assertEquals(expected, rows(service.executeOnetimeQuery("SELECT ?n WHERE { <" + user.getIri()
				+ "> <http://xmlns.com/foaf/0.1/name> ?n . }"), "n"));
	}

	@Test
	public void shutdownWritesTheStoreToItsFolder() throws Exception {
		CoreSetting settings = new CoreSetting();
		// This folder does not exist yet; shutdown writes the store there.
		settings.setStorageDataLocation(new File(folder.getRoot(), "new/store").getPath());
		settings.setGatewayAddress(new byte[] { 127, 0, 0, 1 });
		settings.setGatewayPort((short) freePort());
		String query = "SELECT ?o WHERE { <" + EX + "a> <" + EX + "knows> ?o . }";
		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "knows", iri("b")));
		updates.add(update(DataUpdate.UpdateType.INSERT, "a", "knows", iri("c")));
		service = new CoreService(settings);
		service.executeUpdate(updates);
		service.shutdown();

		// A new node on the same folder reads both triples back.
		service = new CoreService(settings);
		assertEquals(2, rows(service.executeOnetimeQuery(query), "o").size());
		service.executeUpdate(Collections.singletonList(update(DataUpdate.UpdateType.DELETE, "a", "knows", iri("c"))));
		service.shutdown();

		service = new CoreService(settings);
		// The delete made before the second shutdown is kept as well.
		assertEquals(Collections.singleton(EX + "b"), rows(service.executeOnetimeQuery(query), "o"));
	}

}
