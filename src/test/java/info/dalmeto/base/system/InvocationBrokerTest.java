/*
 * Registers three skeletons with the singleton InvocationBroker after adding discovery, routing,
 * serializer, RMI and security plug-ins, then calls them through proxies aimed at this system's
 * own id. One test checks that synchronous, asynchronous and deferred calls return values that
 * crossed the serializer, and that the callee sees this system as a secure source. The other test
 * checks how an unknown object, an unknown method, an unreachable system and an implementation
 * exception reach the caller. tearDown shuts the broker down after each test, and setUp adds the
 * plug-ins and objects again before the next.
 */
package info.dalmeto.base.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.communication.data.DataStorageProxy;
import eu.cysaria.system.communication.data.DataStorageSkeleton;
import eu.cysaria.system.communication.data.IDataStorage;
import eu.cysaria.system.communication.data.SerializableUpdates;
import eu.cysaria.system.communication.query.ContQueryProcessorProxy;
import eu.cysaria.system.communication.query.ContQueryProcessorSkeleton;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.query.IQueryProcessor;
import eu.cysaria.system.communication.query.QueryProcessorProxy;
import eu.cysaria.system.communication.query.QueryProcessorSkeleton;
import eu.cysaria.system.communication.query.SerializableResults;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;
import info.dalmeto.base.plugin.common.ObjectSerializer;
import info.dalmeto.base.plugin.common.ProactiveDiscovery;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.plugin.common.RmiSemantic;
import info.dalmeto.base.plugin.security.SecureModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Calls skeletons of this system through their proxies, as CommunicationSystem exports them.
 */
public class InvocationBrokerTest {

	/**
	 * The skeleton fields are shared between the implementations set in setUp, which read their
	 * caller from them, and the registrations.
	 */
	private final QueryProcessorSkeleton query = new QueryProcessorSkeleton();

	private final DataStorageSkeleton storage = new DataStorageSkeleton();

	private final ContQueryProcessorSkeleton cont = new ContQueryProcessorSkeleton();

	/**
	 * This is the value the one-time query implementation wraps; the proxy must get back content
	 * equal to it but a different instance.
	 */
	private final CompactSparqlQueryResults results = new CompactSparqlQueryResults(new String[] { "x" },
			new String[] { "a" }, new ArrayList<int[]>());

	/**
	 * The count is two because update is called twice, once directly and once asynchronously;
	 * awaiting it waits for the asynchronous call.
	 */
	private final CountDownLatch updated = new CountDownLatch(2);

	/**
	 * This is volatile because the asynchronous update may run on another thread while the test
	 * thread reads it.
	 */
	private volatile String update;

	@Before
	public void setUp() {
		// A key store left by another test may sit on a closed store.
		CYSARIAKeyStore.getInstance().setEntityManager(new SyncEntityManager<Object, Object>(new SemanticDataStorageForJ2SE()));
		InvocationBroker broker = InvocationBroker.getInstance();
		PluginManager plugins = broker.getPluginManager();
		plugins.addPlugin(new ProactiveDiscovery());
		plugins.addPlugin(new ProactiveRouting(false));
		plugins.addPlugin(new ObjectSerializer());
		plugins.addPlugin(new RmiSemantic());
		plugins.addPlugin(new SecureModifier(CYSARIAKeyStore.getInstance()));

		query.setImplementation(new IQueryProcessor() {
			public SerializableResults executeOnetime(String q) {
				return new SerializableResults(results);
			}

			// This always throws, so the failure test can check that the exception type and
			// message come back to the caller.
			public String executeContinuous(String q) {
				throw new IllegalArgumentException("bad " + q);
			}
		});
		storage.setImplementation(new IDataStorage() {
			public void update(SerializableUpdates updates) {
				// Not called
			}

			public void update(String add, String remove) {
				// Records the arguments plus the caller's source and secure flag, e.g. add "a" and
				// remove "b" from this system give "ab|<this system>|true".
				update = add + remove + caller(storage);
				updated.countDown();
			}
		});
		cont.setImplementation(new IContQueryProcessor() {
			public String registerContinuousQuery(String q, String binding) {
				// Echoes query, binding and caller, so "q" and "s" give "qs" followed by the
				// caller suffix.
				return q + binding + caller(cont);
			}

			public String registerTokenValues(String tokenValues, String templateId, String subscriberId) {
				return null;
			}

			public String registerContinuousTemplate(String queryTemplate, String subscriberId) {
				return null;
			}

			public String requestStreaming(String streamId) {
				return null;
			}

			public void updateResult(String data) {
				// Not called
			}

			public void stream(String data) {
				// Not called
			}

			public void stopStreaming() {
				// Not called
			}

			public void unregisterContinuousQuery(String queryId) {
				// Not called
			}
		});
		ObjectRegistry objects = broker.getObjectRegistry();
		// Registers each skeleton under the processor id that its proxy is aimed at.
		objects.registerObject(IQueryProcessor.PROCESSOR_ID, query, null);
		objects.registerObject(IDataStorage.PROCESSOR_ID, storage, null);
		objects.registerObject(IContQueryProcessor.PROCESSOR_ID, cont, null);
	}

	@After
	public void tearDown() {
		InvocationBroker.getInstance().shutdown();
	}

	/**
	 * Builds the suffix "|source|secure" from the skeleton's view of the current call.
	 */
	private static String caller(Skeleton skeleton) {
		return "|" + skeleton.getSource() + "|" + skeleton.isSecure();
	}

	/**
	 * Points a proxy at an object on this same system and returns the proxy so calls can be
	 * chained.
	 */
	private static <T extends Proxy> T aim(T proxy, ObjectID object) {
		proxy.setTargetID(new ReferenceID(SystemID.SYSTEM, object));
		return proxy;
	}

	@Test
	public void localCallsCrossTheSerializer() throws Exception {
		// This is the suffix expected when the call comes from this system and the skeleton
		// reports it as secure.
		String local = "|" + SystemID.SYSTEM + "|true";

		SerializableResults r = aim(new QueryProcessorProxy(), IQueryProcessor.PROCESSOR_ID).executeOnetime("q");
		// A different instance shows the result was serialized rather than passed by reference.
		assertNotSame(results, r.getResults());
		assertArrayEquals(new String[] { "x" }, r.getResults().getVariables());

		DataStorageProxy data = aim(new DataStorageProxy(), IDataStorage.PROCESSOR_ID);
		data.update("a", "b");
		assertEquals("ab" + local, update);
		data.updateAsync("c", "d");
		assertTrue(updated.await(5, TimeUnit.SECONDS));
		assertEquals("cd" + local, update);

		ContQueryProcessorProxy c = aim(new ContQueryProcessorProxy(), IContQueryProcessor.PROCESSOR_ID);
		assertEquals("qs" + local, c.registerContinuousQuery("q", "s"));
		// The deferred variant returns a handle whose result value carries the same echoed string.
		assertEquals("qt" + local, c.registerContinuousQueryDef("q", "t").getResult().getValue());
	}

	@Test
	public void failuresComeBackAsExceptions() throws Exception {
		List<String> messages = new ArrayList<String>();
		// unknown object, unknown method (a query processor proxy aimed at the continuous one)
		// and no route to another system
		QueryProcessorProxy[] proxies = { aim(new QueryProcessorProxy(), new ObjectID(999)),
				aim(new QueryProcessorProxy(), IContQueryProcessor.PROCESSOR_ID), new QueryProcessorProxy() };
		// This targets a system other than this one, and no route to it exists in this test.
		proxies[2].setTargetID(new ReferenceID(new SystemID(5L), IQueryProcessor.PROCESSOR_ID));
		for (int i = 0; i < proxies.length; i++) {
			try {
				proxies[i].executeOnetime("q");
				// fail throws an AssertionError, which the InvocationException handler does not
				// catch, so a call that succeeds fails the test.
				fail();
			} catch (InvocationException e) {
				messages.add(e.getMessage());
			}
		}
		assertTrue(messages.get(0), messages.get(0).startsWith("Unknown object"));
		assertEquals("Illegal signature.", messages.get(1));
		assertTrue(messages.get(2), messages.get(2).contains("No route"));

		// an exception of the implementation crosses the serializer too
		try {
			// The implementation's IllegalArgumentException reaches the caller with its own type
			// and message, not wrapped.
			aim(new QueryProcessorProxy(), IQueryProcessor.PROCESSOR_ID).executeContinuous("q");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("bad q", e.getMessage());
		}

		// a removed object leaves the device description
		InvocationBroker broker = InvocationBroker.getInstance();
		// removeObject returns the removed skeleton, and the removal also drops the service from
		// this system's device description.
		assertSame(cont, broker.getObjectRegistry().removeObject(IContQueryProcessor.PROCESSOR_ID));
		assertFalse(broker.getDeviceRegistry().getDeviceDescription(SystemID.SYSTEM).hasService(
				IContQueryProcessor.PROCESSOR_ID));
	}

}
