/*
 * Checks that interceptors added to a node's interceptable storage and query processor decide, by
 * their boolean answer, whether a call goes through. Each test starts a node and adds anonymous
 * interceptors, and then counts matching rows with count(). The first test drives both
 * interceptors through the shared allow field, flipping it between calls. The second test refuses
 * a list of updates as a whole when any one of its updates carries a marked value.
 */
package eu.cysaria.sdk.api.j2se.intercept;

import static eu.cysaria.sdk.api.j2se.CoreServiceTest.EX;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.freePort;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.start;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.communication.LocalCallerContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Interceptors on a node's storage and query processor let calls through or drop them.
 */
public class InterceptableTest {

	/**
	 * Matches every object of the triple pattern EX a, EX p, so count() gives the number of such
	 * objects held.
	 */
	private static final String QUERY = "SELECT ?o WHERE { <" + EX + "a> <" + EX + "p> ?o . }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CoreService service;

	/**
	 * Read by both interceptors each time they are called, so setting it changes only the calls
	 * that follow.
	 */
	private boolean allow;

	/**
	 * Each test assigns service itself, so this shuts down whichever node the test started.
	 */
	@After
	public void tearDown() {
		service.shutdown();
	}

	private int count() {
		return service.executeOnetimeQuery(QUERY).size();
	}

	@Test
	public void interceptorsDropOrPassCalls() throws Exception {
		service = start(folder, false, null, freePort());
		InterceptableDataStorage storage = service.getInterceptableDataStorage();
		storage.addInterceptor(new DataStorageInterceptor("storage") {
			@Override
			public boolean update(CallerContext caller, String triplesToAdd, String triplesToRemove) {
				return allow;
			}
		});
		InterceptableQueryProcessor processor = service.getInterceptableQueryProcessor();
		processor.addInterceptor(new QueryProcessorInterceptor("query") {
			@Override
			public boolean executeOnetime(CallerContext caller, String query) {
				return allow;
			}
		});
		String triple = "<" + EX + "a> <" + EX + "p> \"x\" .";

		// While allow is false the update is refused, so no row is expected.
		allow = false;
		storage.update(new LocalCallerContext(), triple, "");
		assertEquals(0, count());
		allow = true;
		// The same triple, now allowed, gives exactly one row.
		storage.update(new LocalCallerContext(), triple, "");
		assertEquals(1, count());

		// While allowed, the interceptable processor answers with the stored row itself.
		assertEquals(1, processor.executeOnetime(new LocalCallerContext(), QUERY).size());
		allow = false;
		// A refused query returns the shared EMPTY instance itself, which assertSame checks by
		// identity.
		assertSame(CompactSparqlQueryResults.EMPTY, processor.executeOnetime(new LocalCallerContext(), QUERY));
	}

	private static DataUpdate insert(String value) {
		return update(DataUpdate.UpdateType.INSERT, "a", "p", new DataNode(DataNode.NodeType.LITERAL, value));
	}

	@Test
	public void listUpdatesReachTheirHook() throws Exception {
		service = start(folder, false, null, freePort());
		InterceptableDataStorage storage = service.getInterceptableDataStorage();
		// An interceptor that overrides nothing must let list updates pass, because the first
		// batch below arrives in the store.
		storage.addInterceptor(new DataStorageInterceptor("defaults"));
		storage.addInterceptor(new DataStorageInterceptor("list") {
			@Override
			public boolean update(CallerContext caller, List<DataUpdate> updates) {
				// One update whose object value is "blocked" is enough to refuse the whole list.
				for (DataUpdate u : updates) {
					if (u.getTriple().getObject().getValue().equals("blocked")) {
						return false;
					}
				}
				return true;
			}
		});

		storage.update(new LocalCallerContext(), Collections.singletonList(insert("x")));
		assertEquals(1, count());
		// The batch is refused as a whole, so "y" is not stored either and the count stays 1.
		storage.update(new LocalCallerContext(), Arrays.asList(insert("y"), insert("blocked")));
		assertEquals(1, count());
	}

}
