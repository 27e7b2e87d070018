/*
 * Drives CqelsProcessorForJ2SE by registering continuous SELECT and CONSTRUCT queries for two
 * device pseudonyms, pushing stream lines through stream and reading what reaches each device. The
 * communication stub hands out a dynamic proxy per pseudonym that records every updateResult text
 * in received, so each test checks rows by device. The privacy manager from setUp grants
 * everything. Tests that check refusals replace it with DefaultPrivacyManager over stored
 * permissions or swap the processor's verifier. Other tests cover shared query ids, stream
 * requests, templates with tokens, static graphs, unregistering and observers used directly.
 */
package eu.cysaria.system.query.j2se.continuous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;

import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.communication.data.IDataStorage;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.query.IQueryProcessor;
import eu.cysaria.system.privacy.context.IContext;
import eu.cysaria.system.privacy.context.types.Jogging;
import eu.cysaria.system.privacy.context.types.Step;
import eu.cysaria.system.privacy.manager.DefaultPrivacyManager;
import eu.cysaria.system.query.generic.privacy.ClassesAndPredicatesMap;
import eu.cysaria.system.query.generic.privacy.ObjectPredicatesExtractorFromTriples;
import eu.cysaria.system.query.generic.privacy.ResourceClassIdentifier;
import eu.cysaria.system.query.generic.privacy.StaticPrivacyQueryVerifier;
import eu.cysaria.system.query.generic.privacy.SubjectPredicatesExtractorFromTriples;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import info.dalmeto.base.system.SystemID;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pelsarix.cqels.data.Mapping;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CqelsProcessorForJ2SETest {

	private static final String PREFIX = "PREFIX ex: <http://example.org/> ";
	/**
	 * Selects each subject and value of ex:p seen on stream s1 within a one-hour window.
	 */
	private static final String SELECT = PREFIX
			+ "SELECT ?s ?v WHERE { STREAM <http://example.org/s1> [RANGE 1h] { ?s ex:p ?v } }";
	/**
	 * A stream line is the stream IRI followed by one triple; this one gives subject a and literal
	 * "v" on s1.
	 */
	private static final String EVENT = "http://example.org/s1 <http://example.org/a> <http://example.org/p> \"v\" .";
	private static final CallerContext LOCAL = new LocalCallerContext();
	/**
	 * Pseudonym strings of SystemID 1 and 2; the proxy files updates under ps.toString(), so these
	 * are the keys for of().
	 */
	private static final String DEVICE1 = PseudonymUtils.fromSystemID(new SystemID(1L)).toString();
	private static final String DEVICE2 = PseudonymUtils.fromSystemID(new SystemID(2L)).toString();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What each subscribing device received through updateResult, by device. */
	private final Map<String, List<String>> received = new HashMap<String, List<String>>();
	private CqelsProcessorForJ2SE cp;
	private ICommunication comm;

	@Before
	public void setUp() {
		comm = new ICommunication() {
			public List<IDataStorage> lookupDataStorage(Pseudonym ps) {
				return null;
			}

			public List<IQueryProcessor> lookupQueryProcessor(Pseudonym ps) {
				return null;
			}

			// Each call builds a new proxy bound to the requested pseudonym; updateResult appends
			// its first argument to that device's list, and every call returns null.
			public List<IContQueryProcessor> lookupContQueryProcessor(final Pseudonym ps) {
				return Collections.singletonList((IContQueryProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { IContQueryProcessor.class }, new InvocationHandler() {
							public Object invoke(Object proxy, Method method, Object[] args) {
								if (method.getName().equals("updateResult")) {
									of(ps.toString()).add((String) args[0]);
								}
								return null;
							}
						}));
			}
		};
		// Grants every caller access to every URI, so queries registered against this manager are
		// not refused.
		PrivacyManager pm = new PrivacyManager() {
			public boolean canAccess(CallerContext callerContext, List<String> uris) {
				return true;
			}

			public boolean isAccessible(CallerContext callerContext, String uri, Set<String> tags) {
				return true;
			}
		};
		cp = new CqelsProcessorForJ2SE(comm, pm);
	}

	/**
	 * Creates the list on first use, so a device that received nothing reads as an empty list.
	 */
	private List<String> of(String device) {
		if (!received.containsKey(device)) {
			received.put(device, new ArrayList<String>());
		}
		return received.get(device);
	}

	/**
	 * Parses the JSON of the index-th update sent to a device; an index beyond what arrived
	 * throws.
	 */
	private JSONObject row(String device, int index) {
		return (JSONObject) JSONValue.parse(of(device).get(index));
	}

	@Test
	public void selectRowsReachObserverAndUnreadStreamIsDropped() {
		cp.registerContinuousQuery(LOCAL, SELECT, DEVICE1);
		cp.stream(EVENT);
		// No registered query reads stream s2, so this line yields no row.
		cp.stream("http://example.org/s2 <http://example.org/b> <http://example.org/p> \"w\" .");
		// A line without angle brackets or quotes is still read as stream s1 with subject c and
		// object o, giving the second row.
		cp.stream("http://example.org/s1 http://example.org/c http://example.org/p http://example.org/o");
		assertEquals(2, of(DEVICE1).size());
		assertEquals("http://example.org/a", row(DEVICE1, 0).get("?s"));
		// Literals keep their quotes in the row, while IRIs are given bare.
		assertEquals("\"v\"", row(DEVICE1, 0).get("?v"));
		assertEquals("http://example.org/o", row(DEVICE1, 1).get("?v"));
	}

	@Test
	public void constructFromSecureRemoteCallerGivesNTriplesLines() {
		// a remote caller's query goes through the privacy check, which parses the CQELS text
		cp.registerContinuousQuery(new RemoteCallerContext(new SystemID(1L), true), PREFIX
				+ "CONSTRUCT { ?s ex:q ?v } WHERE { STREAM <http://example.org/s1> [NOW] { ?s ex:p ?v } }", DEVICE1);
		cp.stream(EVENT);
		// The CONSTRUCT template swaps ex:p for ex:q, and each result triple arrives as one
		// N-Triples line.
		assertEquals(Arrays.asList("<http://example.org/a> <http://example.org/q> \"v\" ."), of(DEVICE1));
	}

	@Test
	public void sameQuerySameIdAndStreamsAreRequested() {
		String id = cp.registerContinuousQuery(LOCAL, SELECT, DEVICE1);
		// The same text from a second device returns the first id, and both devices are then
		// served by that one query.
		assertEquals(id, cp.registerContinuousQuery(LOCAL, SELECT, DEVICE2));
		// requestStreaming answers as text: "true" for a stream that a registered query reads,
		// "false" otherwise.
		assertEquals("true", cp.requestStreaming("http://example.org/s1"));
		assertEquals("false", cp.requestStreaming("http://example.org/s2"));
		cp.stream(EVENT);
		assertEquals(1, of(DEVICE1).size());
		// One event gives one row per device, even though the query was registered twice.
		assertEquals(1, of(DEVICE2).size());
	}

	@Test
	public void templateWithTokenValuesRegistersFilledQuery() {
		String template = cp.registerContinuousTemplate(PREFIX
				+ "SELECT ?s WHERE { STREAM <http://example.org/_s_> [NOW] { ?s ex:p \"$v\" } }");
		// token names are plain text, not patterns
		cp.registerTokenValues(LOCAL, "{\"_s_\":\"s1\",\"$v\":\"v\"}", template, DEVICE1);
		// Filled in, the template reads stream s1 and requires object "v", which EVENT matches.
		cp.stream(EVENT);
		assertEquals("http://example.org/a", row(DEVICE1, 0).get("?s"));
		// An unknown template id gives null.
		assertNull(cp.registerTokenValues(LOCAL, "{}", "123", DEVICE1));
		// Malformed token JSON gives null as well.
		assertNull(cp.registerTokenValues(LOCAL, "{\"_s_\":", template, DEVICE2));
	}

	@Test
	public void queriesDifferingOnlyInLetterCaseGetTheirOwnIds() {
		String query = PREFIX + "SELECT ?s WHERE { STREAM <http://example.org/s1> [NOW] { ?s ex:p \"v\" } }";
		String id = cp.registerContinuousQuery(LOCAL, query, DEVICE1);
		// Query ids tell letter case apart, so "V" registers a second query; EVENT carries "v", so
		// only DEVICE1 gets a row.
		assertFalse(id.equals(cp.registerContinuousQuery(LOCAL, query.replace("\"v\"", "\"V\""), DEVICE2)));
		cp.stream(EVENT);
		assertEquals(1, of(DEVICE1).size());
		assertTrue(of(DEVICE2).isEmpty());
	}

	@Test
	public void staticGraphsJoinWithStream() throws Exception {
		cp.loadDefaultGraph(write("default.ttl", "<http://example.org/a> <http://example.org/name> \"Alice\" ."));
		cp.loadNamedGraph("http://example.org/g", write("named.ttl", "<http://example.org/a> <http://example.org/age> \"30\" ."));
		// Loading a file that does not exist must not throw, and the joins below still work.
		cp.loadDefaultGraph(new File(folder.getRoot(), "missing.ttl").getPath());
		cp.registerContinuousQuery(LOCAL, PREFIX + "SELECT ?n ?age WHERE { ?s ex:name ?n . GRAPH ex:g { ?s ex:age ?age }"
				+ " STREAM <http://example.org/s1> [NOW] { ?s ex:p ?v } }", DEVICE1);
		// Subject a from the stream joins with its name from the default graph and its age from
		// graph ex:g.
		cp.stream(EVENT);
		assertEquals("\"Alice\"", row(DEVICE1, 0).get("?n"));
		assertEquals("\"30\"", row(DEVICE1, 0).get("?age"));
	}

	@Test
	public void unregisterStopsOnlyTheCallingDevice() {
		String id = cp.registerContinuousQuery(LOCAL, SELECT, DEVICE1);
		cp.registerContinuousQuery(LOCAL, SELECT, DEVICE2);
		// The remote caller of SystemID 1 has DEVICE1's pseudonym, so only DEVICE1's subscription
		// ends while DEVICE2 keeps receiving rows.
		cp.unregisterContinuousQuery(new RemoteCallerContext(new SystemID(1L), true), id);
		cp.stream(EVENT);
		assertTrue(of(DEVICE1).isEmpty());
		assertEquals(1, of(DEVICE2).size());
	}

	@Test
	public void observersWithoutAProcessorOrAProxyTakeUpdates() {
		SelectObserver so = new SelectObserver(cp.getContext());
		// The observer's qpp field is set by hand to the proxy for DEVICE1 instead of being looked
		// up through the processor.
		so.qpp = comm.lookupContQueryProcessor(new Pseudonym(DEVICE1)).get(0);
		// A single binding of ?s turns into a JSON row keyed "?s".
		so.update(new Mapping(BindingFactory.binding(Var.alloc("s"), Node.createURI("http://example.org/a"))));
		assertEquals("http://example.org/a", row(DEVICE1, 0).get("?s"));
		// a processor without a communication layer resolves no proxy
		new ConstructObserver(new CqelsProcessorForJ2SE(), DEVICE2, "1").update(Collections.singletonList(Triple.create(
				Node.createURI("http://example.org/a"), Node.createURI("http://example.org/p"), Node.createURI("http://example.org/o"))));
	}

	@Test
	public void remoteCallerNeedsTheContextsOfTheQueriedClasses() {
		SyncEntityManager<Triple, Node> em = new SyncEntityManager<Triple, Node>(new SemanticDataStorageForJ2SE());
		// SystemID 1 may read Jogging and Step, while SystemID 2 may read only Step.
		permit(em, 1L, Jogging.INSTANCE, Step.INSTANCE);
		permit(em, 2L, Step.INSTANCE);
		cp = new CqelsProcessorForJ2SE(comm, new DefaultPrivacyManager(em));
		// the subject map gives ont:distance the classes Jogging and Step
		String distance = "<http://www.cysaria-ict.eu/ont/distance>";
		String query = "SELECT ?s ?v WHERE { STREAM <http://example.org/s1> [NOW] { ?s " + distance + " ?v } }";
		// Step alone does not cover both classes, so registration returns null.
		assertNull(cp.registerContinuousQuery(new RemoteCallerContext(new SystemID(2L), true), query, DEVICE2));
		assertNotNull(cp.registerContinuousQuery(new RemoteCallerContext(new SystemID(1L), true), query, DEVICE1));
		// Only the query accepted for DEVICE1 exists, so only that device gets the row.
		cp.stream("http://example.org/s1 <http://example.org/a> " + distance + " \"5\" .");
		assertEquals(1, of(DEVICE1).size());
		assertTrue(of(DEVICE2).isEmpty());
	}

	@Test
	public void remoteCallerIsCheckedForResourcesOnlyInObjectPosition() {
		String p = "http://example.org/p";
		// Subjects of ex:p count as Person and objects of ex:p as Place; the manager below refuses
		// any list that contains "Place".
		cp.verifier = new StaticPrivacyQueryVerifier<ResultSet, Triple, Node>(new ResourceClassIdentifier(
				new SubjectPredicatesExtractorFromTriples(), new ClassesAndPredicatesMap().putClass("Person", p)),
				new ResourceClassIdentifier(new ObjectPredicatesExtractorFromTriples(),
						new ClassesAndPredicatesMap().putClass("Place", p)), new PrivacyManager() {
					public boolean canAccess(CallerContext callerContext, List<String> uris) {
						return !uris.contains("Place");
					}

					public boolean isAccessible(CallerContext callerContext, String uri, Set<String> tags) {
						return true;
					}
				});
		// ?v appears only as an object, and callers may not see places
		assertNull(cp.registerContinuousQuery(new RemoteCallerContext(new SystemID(1L), true), SELECT, DEVICE1));
	}

	// stores the user of a system's pseudonym, with a permission for each context
	private static void permit(SyncEntityManager<Triple, Node> em, long system, IContext... contexts) {
		Set<Permission> permissions = new HashSet<Permission>();
		for (IContext c : contexts) {
			c.addContextToSDS(em);
			Permission p = new Permission();
			p.setContext(c.getContextElement());
			em.persist(p);
			permissions.add(p);
		}
		User user = new User();
		user.setPseudonym(PseudonymUtils.fromSystemID(new SystemID(system)).asString());
		user.setPermissions(permissions);
		em.persist(user);
	}

	/**
	 * Writes the text into a new file in the temporary folder, which the rule removes after the
	 * test, and returns its path for the load methods.
	 */
	private String write(String name, String content) throws Exception {
		File file = folder.newFile(name);
		FileWriter out = new FileWriter(file);
		out.write(content);
		out.close();
		return file.getPath();
	}

}
