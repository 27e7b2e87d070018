/*
 * Runs a GatewayRegistry in this JVM on a free local port and starts GatewayNode processes through
 * ChildJvm, following their printed lines for gateway state, registrations and calls. One test
 * checks the lease of a registration, a call from node bb to node aa's processor through the
 * gateway, and a fast failure for an unconnected system. The other checks a new registration after
 * the lease runs out, reconnection after the gateway restarts, and disconnection after the plug-in
 * is uninstalled. Each child gets the port as its first argument and is destroyed after the test.
 */
package info.dalmeto.base.plugin.ip;

import static info.dalmeto.base.plugin.ip.ChildJvm.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.system.communication.registry.DeviceListResult;
import eu.cysaria.system.communication.registry.PseudonymQuery;
import gateway.GatewayRegistry;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the gateway stand-in in this process and nodes ({@link GatewayNode}) in child JVMs that
 * reach each other through it.
 */
public class MxIPProactiveRoutingTest {

	private int port;

	private GatewayRegistry gateway;

	private final List<Process> nodes = new ArrayList<Process>();

	@Before
	public void setUp() throws IOException {
		// Binding port 0 lets the system pick a free port; the socket is closed so that the
		// gateway can bind it.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Each node is destroyed and awaited so that none outlives the test; gateway is null when
		// a test stopped it itself.
		for (Process p : nodes) {
			p.destroy();
			p.waitFor();
		}
		if (gateway != null) {
			gateway.stop();
		}
	}

	@Test(timeout = 40000)
	public void callsAnotherNodeThroughTheGatewayAndFailsFastForAnUnknownSystem() throws Exception {
		// With a 60000 ms lease, the remaining time printed at registration must be above 50000
		// and at most 60000.
		gateway = new GatewayRegistry(port, 60000);
		BlockingQueue<String> a = start("aa");
		String registration = await(a, "registration=");
		long lease = Long.parseLong(registration.substring(registration.indexOf("lease=") + 6));
		assertTrue(lease > 50000 && lease <= 60000);

		// bb is given aa's pseudonym, so it calls aa's echo processor and then the unconnected
		// system.
		BlockingQueue<String> b = start("bb", "aa");
		assertEquals("echo SELECT ?x for B", await(b, "answer="));
		String unknown = await(b, "unknown=");
		// SystemID 42 is 0x2a, printed as 16 hex digits, and the failure must arrive within 5000
		// ms.
		assertTrue(unknown, unknown.endsWith("System 000000000000002a is not connected to the gateway."));
		assertTrue(unknown, Long.parseLong(unknown.substring(0, unknown.indexOf(' '))) < 5000);
	}

	@Test(timeout = 40000)
	public void reconnectsAndRegistersAgainAfterTheGatewayOrTheLeaseIsLost() throws Exception {
		// A 2000 ms lease runs out during the test, so the node registers again under a new id.
		gateway = new GatewayRegistry(port, 2000);
		BlockingQueue<String> a = start("aa");
		assertEquals("true", await(a, "gateway="));
		String first = await(a, "registration=");
		// the lease runs out: a new registration
		String second = await(a, "registration=");
		assertFalse(first.equals(second));

		// Stopping the gateway makes the node print false; a new gateway on the same port brings
		// back true and a new registration.
		gateway.stop();
		gateway = null;
		assertEquals("false", await(a, "gateway="));
		gateway = new GatewayRegistry(port, 60000);
		assertEquals("true", await(a, "gateway="));
		await(a, "registration=");
		PseudonymQuery query = new PseudonymQuery();
		query.setPseudonym(new Pseudonym("aa"));
		// The new gateway's registry holds exactly one descriptor for pseudonym aa.
		DeviceListResult found = gateway.getRegistry().find(query);
		assertEquals(1, found.getDescriptors().size());

		// removing the plug-in
		nodes.get(0).getOutputStream().write("uninstall\n".getBytes("UTF-8"));
		// Flushed so that the uninstall line reaches the child's stdin at once.
		nodes.get(0).getOutputStream().flush();
		assertEquals("false", await(a, "gateway="));
	}

	/**
	 * Puts the port in front of the node's arguments and records the process in nodes for
	 * tearDown.
	 */
	private BlockingQueue<String> start(String... args) throws IOException {
		String[] all = new String[args.length + 1];
		all[0] = String.valueOf(port);
		System.arraycopy(args, 0, all, 1, args.length);
		return ChildJvm.start(nodes, null, GatewayNode.class.getName(), all);
	}

}
