package info.dalmeto.base.plugin.ip;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.api.j2se.core.CommunicationSystem;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.communication.query.ILocalContQueryProcessor;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.registry.DeviceRegistration;
import eu.cysaria.system.communication.registry.DeviceRegistryProxy;
import eu.cysaria.system.communication.registry.IDeviceRegistry;
import eu.cysaria.system.communication.registry.PseudonymQuery;
import eu.cysaria.system.security.AsymmetricSignature;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ReferenceID;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.plugin.IPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A node for {@link MxIPProactiveRoutingTest}, run in a child JVM: a CommunicationSystem with
 * the gateway at 127.0.0.1:args[0], pseudonym args[1], a certificate of the test root and an
 * exported continuous query processor that echoes. It prints "gateway=..." and "registration=ID lease=MS" when they change. With
 * args[2] it finds that pseudonym's processor, calls it and prints "answer=...", then calls a
 * system that is not connected and prints "unknown=MS message". The line "uninstall" on stdin
 * uninstalls the remote plug-in; the end of stdin ends the node.
 */
public class GatewayNode extends CommunicationSystem {

	public static void main(String[] args) throws Exception {
		// The key store keeps its certificates in this entity manager, so the manager is set
		// before any certificate is added.
		SyncEntityManager<Object, Object> em = new SyncEntityManager<Object, Object>(new SemanticDataStorageForJ2SE());
		CYSARIAKeyStore.getInstance().setEntityManager(em);
		// signs its descriptor with a certificate of the test root, which it trusts
		AbstractCertificate own = CoreCertificates.loadECC(GatewayNode.class, args.length > 2 ? "certs/ecc-node2.der"
				: "certs/ecc-node1.der", args.length > 2 ? "certs/ecc-node2.key" : "certs/ecc-node1.key");
		// When a pseudonym to call is given, the node uses node2's certificate, otherwise node1's,
		// so the two nodes differ. The system ID is set from that fingerprint before the node is
		// built; a signature whose source ID does not match its leaf certificate fails
		// verification.
		SystemID.setBytes(own.getFingerprint());
		CYSARIAKeyStore.getInstance().setOwnCertificate(own);
		CYSARIAKeyStore.getInstance().addCertificate(CoreCertificates.loadECC(GatewayNode.class, "certs/ecc-root.der"));
		// registers the signature's abbreviation, as CoreService does
		new AsymmetricSignature();
		// Entity manager, processor and pseudonym are all set before installRemote connects.
		final GatewayNode node = new GatewayNode();
		node.setEntityManager(em);
		node.onCreate(null);
		node.setCqelsQueryProcessor(new Echo());
		node.setPseudonym(new Pseudonym(args[1]));
		// The port is passed as a short, so ports above 32767 arrive negative, e.g. 40000 as
		// -25536.
		node.installRemote(new byte[] { 127, 0, 0, 1 }, (short) Integer.parseInt(args[0]));
		Thread watcher = new Thread() {
			public void run() {
				node.watch();
			}
		};
		// As a daemon, the watcher does not keep the JVM running.
		watcher.setDaemon(true);
		watcher.start();
		if (args.length > 2) {
			// The call runs before stdin is read, so an "uninstall" line takes effect only after
			// it returns. If it throws, main ends with that exception.
			node.call(new Pseudonym(args[2]));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// The loop ends only at the end of stdin. System.exit then stops the JVM even if other
		// threads still run.
		while ((line = in.readLine()) != null) {
			if (line.equals("uninstall")) {
				node.uninstallRemote();
			}
		}
		System.exit(0);
	}

	/**
	 * Polls every 20 ms and prints a line only when the gateway or the registration ID changes.
	 */
	private void watch() {
		IPlugin routing = null;
		String last = "";
		long lastId = 0;
		while (true) {
			IPlugin[] plugins = invocationBroker.getPluginManager().getPlugins();
			// The routing plug-in is looked up until found and then kept for every later round.
			for (int i = 0; i < plugins.length && routing == null; i++) {
				if (plugins[i] instanceof MxIPProactiveRouting) {
					routing = plugins[i];
				}
			}
			Object gateway = routing == null ? null
					: routing.getPluginDescription().getProperty(MxIPProactiveRouting.PROPERTY_GATEWAY);
			if (gateway != null && !last.equals(gateway.toString())) {
				last = gateway.toString();
				System.out.println("gateway=" + last);
			}
			// The field is read once, so the null check and the uses below see the same
			// registration.
			DeviceRegistration r = registration;
			// lastId starts at 0, so a registration with ID 0 is never printed.
			if (r != null && r.getId() != lastId) {
				lastId = r.getId();
				// The lease is printed as milliseconds left; an expiration 5000 ms ahead prints
				// lease=5000.
				System.out.println("registration=" + lastId + " lease="
						+ (r.getLease().getExpiration() - System.currentTimeMillis()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void call(Pseudonym pseudonym) throws Exception {
		List<IContQueryProcessor> found = lookupContQueryProcessor(pseudonym);
		// Up to 150 tries 100 ms apart, about 15 s, within the 25 s that ChildJvm.await waits. If
		// nothing is found, get(0) throws.
		for (int i = 0; i < 150 && found.isEmpty(); i++) {
			Thread.sleep(100);
			found = lookupContQueryProcessor(pseudonym);
		}
		System.out.println("answer=" + found.get(0).registerContinuousQuery("SELECT ?x", "B"));

		// Calls the registry of a system that is not connected. The elapsed time printed below
		// shows how long the failure took.
		DeviceRegistryProxy unknown = new DeviceRegistryProxy();
		unknown.setTargetID(new ReferenceID(new SystemID(42L), IDeviceRegistry.REGISTRY_ID));
		unknown.setGateway(true);
		long start = System.currentTimeMillis();
		try {
			unknown.find(new PseudonymQuery());
			System.out.println("unknown=answered");
		} catch (InvocationException e) {
			System.out.println("unknown=" + (System.currentTimeMillis() - start) + " " + e.getMessage());
		}
	}

	/**
	 * A continuous query processor that answers registerContinuousQuery with its arguments.
	 */
	private static class Echo implements ILocalContQueryProcessor {

		/**
		 * Returns its arguments so the caller can see both arrived.
		 */
		public String registerContinuousQuery(CallerContext context, String query, String subscriberId) {
			return "echo " + query + " for " + subscriberId;
		}

		public String registerContinuousTemplate(CallerContext context, String template, String subscriberId) {
			return null;
		}

		public String registerTokenValues(CallerContext context, String tokenValues, String templateId,
				String subscriberId) {
			return null;
		}

		public void unregisterContinuousQuery(CallerContext context, String queryId) {
			// Nothing to do
		}

		public String requestStreaming(CallerContext context, String streamId) {
			return null;
		}

		public void stopStreaming(CallerContext context) {
			// Nothing to do
		}

		public void stream(CallerContext context, String event) {
			// Nothing to do
		}

		public void updateResult(CallerContext context, String data) {
			// Nothing to do
		}

	}

}
