package eu.cysaria.sdk.api.j2se.core;

import static eu.cysaria.sdk.api.j2se.CoreServiceTest.freePort;
import static eu.cysaria.sdk.api.j2se.CoreServiceTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.system.communication.registry.DeviceRegistryConfiguration;

import info.dalmeto.base.system.DeviceRegistry;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Moves a node's gateway connection to the stand-in gateway, which runs in this process in a class
 * loader of its own (it has its own broker and system id).
 */
public class CommunicationSystemTest {

	/**
	 * Each test gets a fresh folder, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private CoreService service;

	private Object gateway;

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.shutdown();
		}
		if (gateway != null) {
			gateway.getClass().getMethod("stop").invoke(gateway);
		}
	}

	private static Object startStandIn(int port) throws Exception {
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		for (int i = 0; i < entries.length; i++) {
			urls[i] = new File(entries[i]).toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		return loader.loadClass("gateway.GatewayRegistry").getConstructor(int.class, long.class)
				.newInstance(port, 60000L);
	}

	@Test(timeout = 30000)
	public void portChangeMovesTheConnectionToTheStandInAndTheNodeRegistersWithoutItsIssuer() throws Exception {
		// The issuer of this certificate is not in the key store.
		service = start(folder, false, CoreCertificates.loadECC(getClass(), "certs/ecc-node1.der",
				"certs/ecc-node1.key"), freePort());
		DeviceRegistry devices = service.getCommunicationSystem().getInvocationBroker().getDeviceRegistry();
		Thread.sleep(500);
		assertFalse(devices.containsDevice(DeviceRegistryConfiguration.getConfiguration().REGISTRY_SYSTEM));

		int port = freePort();
		gateway = startStandIn(port);
		service.getSettings().setGatewayPort((short) port);
		// The node registers with the stand-in a few seconds after connecting; then the stand-in
		// finds it by its pseudonym.
		while (service.getCommunicationSystem().lookupContQueryProcessor(service.getSettings().getPseudonym())
				.isEmpty()) {
			// The test timeout bounds this loop.
			Thread.sleep(500);
		}
		assertEquals(1, service.getCommunicationSystem().lookupContQueryProcessor(
				service.getSettings().getPseudonym()).size());
	}

}
