/*
 * Runs a node in this JVM against three child JVMs: a gateway registry, the SDK example node
 * holding a certificate, and a RemoteNode that shares a key with this node's user. It checks
 * descriptor verification, SERVICE queries, privacy-filtered answers, remote entity access, remote
 * updates and continuous queries. setUp wraps System.err to capture logged continuous-query
 * results, picks a port and starts the children. It builds the local CoreService and reads the
 * other nodes' pseudonyms from their stdout. It then stores triples that link example subjects to
 * those pseudonyms, which the SERVICE clauses name. All tests share the static service, the child
 * processes and the key store, and tearDown restores stderr and stops everything. The helpers sort
 * their results so that assertions do not depend on arrival order.
 */
package eu.cysaria.sdk.api.j2se.remote;

import static info.dalmeto.base.plugin.ip.ChildJvm.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.api.j2se.CoreSetting;
import eu.cysaria.sdk.api.j2se.core.CommunicationSystem;
import eu.cysaria.sdk.api.j2se.example.CoreServiceExample;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.EntityException;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.system.communication.data.IDataStorage;
import eu.cysaria.system.communication.data.SerializableUpdates;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.security.PseudonymUtils;
import gateway.GatewayRegistry;

import info.dalmeto.base.plugin.ip.ChildJvm;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.SystemID;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the remote jobs of a node in this process, with the certificate ecc-node1, against two
 * nodes in child JVMs, all reaching each other through the gateway stand-in in a third child JVM,
 * as the README starts them: the SDK example serving with the certificate ecc-node2 (both trust
 * ecc-root), and a {@link RemoteNode} without a certificate that shares a key with this node's
 * user and has privacy on.
 */
public class RemoteJobsTest {

	/**
	 * One folder for the whole class; each child and the local store get a subfolder of their own
	 * through newFolder.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String EX = "http://example.org/";

	private static final String PSEUDO = "http://www.cysaria-ict.eu/ont/pseudo";

	/**
	 * Marks the log lines carrying a continuous-query result; the rest of such a line is a JSON
	 * object that results() parses.
	 */
	private static final String RECEIVED = "[CqelsProcessorSystem] Received data: ";

	/**
	 * Filled by ChildJvm.start, and destroyed and awaited in tearDown.
	 */
	private static final List<Process> processes = new ArrayList<Process>();

	// the continuous query results that this node logs
	private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	/**
	 * The original stream, used both as the target of the wrapper and to restore stderr
	 * afterwards.
	 */
	private static PrintStream err;

	private static CoreService service;

	/**
	 * Pseudonym printed by the example node; it is both the lookup key and the value linked to
	 * certUser.
	 */
	private static Pseudonym certNode;

	/**
	 * Pseudonym printed by RemoteNode, linked to keyUser.
	 */
	private static Pseudonym keyNode;

	@BeforeClass
	public static void setUp() throws Exception {
		err = System.err;
		// Every line is still printed, with autoflush; only println(String) is overridden, so only
		// lines written through it are queued.
		System.setErr(new PrintStream(err, true) {
			public void println(String line) {
				super.println(line);
				int index = line.indexOf(RECEIVED);
				if (index >= 0) {
					received.add(line.substring(index + RECEIVED.length()));
				}
			}
		});
		// Port 0 lets the OS choose a free port; the socket is closed before the gateway child
		// binds it, and the same number goes to every node.
		ServerSocket socket = new ServerSocket(0);
		String port = String.valueOf(socket.getLocalPort());
		socket.close();
		AbstractCertificate certificate = CoreCertificates.loadECC(RemoteJobsTest.class, "certs/ecc-node1.der",
				"certs/ecc-node1.key");
		// This node's pseudonym, derived from its certificate fingerprint, tells RemoteNode which
		// user it shares KEY with.
		String own = PseudonymUtils.fromSystemID(SystemID.valueOf(certificate.getFingerprint())).asString();

		// the nodes connect as soon as the gateway is up
		start(GatewayRegistry.class.getName(), port);
		// Arguments are the store folder, the gateway port, the node's certificate and key, and
		// the root it trusts.
		BlockingQueue<String> cert = start(CoreServiceExample.class.getName(), folder.newFolder().getPath(), port,
				"certs/ecc-node2.der", "certs/ecc-node2.key", "certs/ecc-root.der");
		BlockingQueue<String> key = start(RemoteNode.class.getName(), port, folder.newFolder().getPath(), own);

		CoreSetting settings = new CoreSetting();
		settings.setStorageDataLocation(folder.newFolder().getPath());
		settings.setGatewayAddress(new byte[] { 127, 0, 0, 1 });
		settings.setGatewayPort((short) Integer.parseInt(port));
		settings.setCertificate(certificate);
		// With the root added, this node can verify the example node's descriptor, signed under
		// ecc-node2.
		settings.addCertificate(CoreCertificates.loadECC(RemoteJobsTest.class, "certs/ecc-root.der"));
		service = new CoreService(settings);

		// Blocks until the child prints its serving line, then cuts the trailing text, leaving the
		// pseudonym.
		certNode = new Pseudonym(await(cert, "Serving as ").replace(" until stdin ends.", ""));
		keyNode = new Pseudonym(await(key, "pseudonym="));
		List<DataUpdate> data = new ArrayList<DataUpdate>();
		// The PSEUDO predicate ties each example subject to a node's pseudonym, so that SERVICE EX
		// certUser reaches the example node.
		data.add(insert("certUser", PSEUDO, literal(certNode.asString())));
		data.add(insert("keyUser", PSEUDO, literal(keyNode.asString())));
		// A pseudonym that no running node uses; the SILENT test relies on it failing.
		data.add(insert("nobody", PSEUDO, literal("[0123]")));
		// Local data, joined with the remote names in the service test.
		data.add(insert("alice", EX + "age", literal("30")));
		service.executeUpdate(data);
		// The same key RemoteNode holds for this node's user, so signatures on its descriptor
		// verify here.
		CYSARIAKeyStore.getInstance().addSharedKeyFor(RemoteNode.KEY, keyNode.asString());
		// the other nodes send continuous query results to this node, found by its pseudonym
		waitFor(settings.getPseudonym());
	}

	@AfterClass
	public static void tearDown() throws InterruptedException {
		// Restored first, so a failure below still leaves stderr as it was.
		System.setErr(err);
		// setUp may have failed before service was assigned.
		if (service != null) {
			service.shutdown();
		}
		// destroy alone does not wait, so waitFor makes sure each child has ended.
		for (Process p : processes) {
			p.destroy();
			p.waitFor();
		}
	}

	@Test(timeout = 30000)
	public void findsANodeOnlyWhenASignatureOnItsDescriptorVerifies() throws Exception {
		CommunicationSystem communication = service.getCommunicationSystem();
		// with a certificate signed by the root
		assertEquals(1, communication.lookupQueryProcessor(certNode).size());
		assertEquals(1, communication.lookupDataStorage(certNode).size());
		assertEquals(1, communication.lookupContQueryProcessor(certNode).size());
		// without, by the key shared with its user
		waitFor(keyNode);
		assertEquals(1, communication.lookupDataStorage(keyNode).size());
		// A different key for keyNode makes its signature fail, so all three lookups below are
		// expected to find nothing; finally puts KEY back because later tests share the key store.
		CYSARIAKeyStore.getInstance().addSharedKeyFor("another key", keyNode.asString());
		try {
			assertEquals(0, communication.lookupQueryProcessor(keyNode).size());
			assertEquals(0, communication.lookupDataStorage(keyNode).size());
			assertEquals(0, communication.lookupContQueryProcessor(keyNode).size());
		} finally {
			CYSARIAKeyStore.getInstance().addSharedKeyFor(RemoteNode.KEY, keyNode.asString());
		}
	}

	@Test(timeout = 30000)
	public void runsTheServicePartsOfAQueryOnTheOtherNode() throws Exception {
		String names = "{ ?s <" + EX + "name> ?name } ";
		String ages = "?s <" + EX + "age> ?age ";
		// The name pattern runs on the example node, which is expected to hold two names.
		assertEquals("[Alice, Bob]", column("SELECT ?s ?name WHERE { SERVICE <" + EX + "certUser> " + names + "}",
				"name").toString());
		// The age pattern lies outside the SERVICE braces and matches local data, so the join on
		// ?s keeps only the subject that has both.
		assertEquals("[Alice 30]", rows("SELECT ?name ?age WHERE { SERVICE <" + EX + "certUser> " + names + ages
				+ "}", "name", "age").toString());
		// SILENT lets the unreachable node's part be skipped, leaving the local age as the only
		// row, [30].
		assertEquals("[30]", column("SELECT ?s ?age WHERE { SERVICE SILENT <" + EX + "nobody> " + names + ages + "}",
				"age").toString());
	}

	@Test(timeout = 30000)
	public void answersOnlyWithTheContextsTheCallersUserMaySee() throws Exception {
		waitFor(keyNode);
		// Asks RemoteNode for the steps of a journey and the type of each step's travel mode.
		String query = "PREFIX cysaria: <http://www.cysaria-ict.eu/ont/> "
				+ "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
				+ "SELECT ?step ?mode WHERE { SERVICE <" + EX + "keyUser> { "
				+ "?journey rdf:type cysaria:Journey . ?journey cysaria:singleStep ?step . "
				+ "?step cysaria:travelmode ?travelmode . ?travelmode rdf:type ?mode } }";
		// the walk, not the bus ride
		assertEquals("[" + EX + "step1 http://www.cysaria-ict.eu/ont/Walk]", rows(query, "step", "mode").toString());
		// Pinning the type to BusRide asks for the step whose context RemoteNode's user may not
		// see, so no row comes back.
		assertEquals("[]", rows(query.replace("?mode }", "cysaria:BusRide }"), "step").toString());
	}

	@Test(timeout = 30000)
	public void readsTheEntitiesOfTheOtherNodeButDoesNotWriteThem() throws Exception {
		// An entity manager for the node named by certUser's pseudonym.
		SyncEntityManager<?, ?> manager = service.getEntityManager(EX + "certUser");
		Set<User> found = manager.findAll(User.class, new EqualitySelector("name", "Carol"), new String[0]);
		assertEquals(1, found.size());
		assertEquals("Carol", found.iterator().next().getName());
		// Writing through the remote manager must throw EntityException; reaching fail means it
		// did not.
		try {
			manager.persist(new User());
			fail();
		} catch (EntityException e) {
			// refused
		}
	}

	@Test(timeout = 30000)
	public void updatesTheStoreOfTheOtherNode() throws Exception {
		// Takes the first storage that the lookup finds for the example node.
		IDataStorage storage = service.getCommunicationSystem().lookupDataStorage(certNode).get(0);
		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		updates.add(insert("carol", EX + "likes", literal("tea")));
		storage.update(new SerializableUpdates(updates));
		// First argument adds the coffee triple, second removes the tea triple just inserted, so
		// only coffee remains.
		storage.update("<" + EX + "dave> <" + EX + "likes> \"coffee\" .", "<" + EX + "carol> <" + EX
				+ "likes> \"tea\" .");
		assertEquals("[coffee]", column("SELECT ?x WHERE { SERVICE <" + EX + "certUser> { ?s <" + EX
				+ "likes> ?x } }", "x").toString());
	}

	@Test(timeout = 30000)
	public void runsContinuousQueriesOnTheOtherNodeAndReceivesTheirResults() throws Exception {
		String stream = EX + "stream";
		String says = " <" + EX + "says> ";
		// Registers the query on the example node; the returned id is used to unregister it later.
		String id = service.registerContinuousQuery("SELECT ?s ?o WHERE { STREAM <" + stream + "> [NOW] { ?s" + says
				+ "?o } }", certNode);
		// "true" only for a stream that some registered query reads, "false" for any other.
		assertEquals("true", service.requestStreaming(stream, certNode));
		assertEquals("false", service.requestStreaming(EX + "other", certNode));
		// another node, which has no query on the stream
		waitFor(keyNode);
		// RemoteNode has no query on this stream, so it answers "false" for the same stream.
		assertEquals("false", service.requestStreaming(stream, keyNode));
		// each result has reached this node when stream returns
		service.stream(stream + " <" + EX + "a>" + says + "\"hi\" .", certNode);
		// Keys come sorted by the TreeMap in results(), so ?o comes before ?s.
		assertEquals("[{?o=\"hi\", ?s=" + EX + "a}]", results().toString());

		String template = service.registerContinuousTemplate("SELECT ?s WHERE { STREAM <" + stream + "> [NOW] { ?s"
				+ says + "\"WORD\" } }", certNode);
		// Fills the WORD token with "bye", making a query from the template; a non-null answer
		// means it was registered.
		assertTrue(service.registerTokenValues("{\"WORD\":\"bye\"}", template, certNode) != null);
		// Removes the first query, so the next stream line reaches only the template query.
		service.resolveQueryProcessor(certNode).unregisterContinuousQuery(id);
		service.stream(stream + " <" + EX + "b>" + says + "\"bye\" .", certNode);
		// only the query made from the template still sends results
		assertEquals("[{?s=" + EX + "b}]", results().toString());
	}

	// waits until a node is registered with a signature that verifies
	private static void waitFor(Pseudonym node) throws InterruptedException {
		// Polls every 200 ms, with no limit of its own; in the tests the timeout bounds the wait.
		while (service.getCommunicationSystem().lookupQueryProcessor(node).isEmpty()) {
			Thread.sleep(200);
		}
	}

	private static String value(SparqlQuerySolution row, String variable) {
		// IRIs and literals both become plain strings, so the joined rows compare as text.
		return row.isIri(variable) ? row.getIriFor(variable) : row.getLiteralFor(variable);
	}

	// the values of a variable in the rows of a query, sorted
	private static List<String> column(String query, String variable) {
		List<String> values = new ArrayList<String>();
		for (SparqlQuerySolution row : service.executeOnetimeQuery(query)) {
			values.add(value(row, variable));
		}
		Collections.sort(values);
		return values;
	}

	// the rows of a query, the values of the variables separated by spaces, sorted
	private static List<String> rows(String query, String... variables) {
		List<String> rows = new ArrayList<String>();
		for (SparqlQuerySolution row : service.executeOnetimeQuery(query)) {
			StringBuilder s = new StringBuilder();
			for (String variable : variables) {
				// The space goes only between values, e.g. a name and "30" become "name 30".
				s.append(s.length() == 0 ? "" : " ").append(value(row, variable));
			}
			rows.add(s.toString());
		}
		Collections.sort(rows);
		return rows;
	}

	// the results this node received since the last call, each with its variables sorted
	private static List<Map<?, ?>> results() throws ParseException {
		List<String> lines = new ArrayList<String>();
		// Takes only what has arrived so far without waiting, relying on stream returning after
		// delivery.
		received.drainTo(lines);
		List<Map<?, ?>> results = new ArrayList<Map<?, ?>>();
		for (String line : lines) {
			// Copies into a TreeMap so that toString lists the variables in sorted order.
			results.add(new TreeMap<Object, Object>((Map<?, ?>) new JSONParser().parse(line)));
		}
		return results;
	}

	private static DataUpdate insert(String subject, String predicate, DataNode object) {
		// Only the subject is placed under EX; the predicate is used as the full IRI given.
		return new DataUpdate(DataUpdate.UpdateType.INSERT, new DataTriple(new DataNode(DataNode.NodeType.IRI, EX
				+ subject), new DataNode(DataNode.NodeType.IRI, predicate), object));
	}

	private static DataNode literal(String value) {
		return new DataNode(DataNode.NodeType.LITERAL, value);
	}

	// starts a main class in a child JVM in a folder of its own; returns the lines of its stdout
	private static BlockingQueue<String> start(String main, String... args) throws IOException {
		// ChildJvm.start adds the process to processes, so that tearDown can stop it.
		return ChildJvm.start(processes, folder.newFolder(), main, args);
	}

}
