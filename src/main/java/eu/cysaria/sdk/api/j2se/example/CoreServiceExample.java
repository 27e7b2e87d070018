package eu.cysaria.sdk.api.j2se.example;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.j2se.CoreCertificates;
import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.api.j2se.CoreSetting;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.system.communication.registry.DeviceRegistryConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Example for the SDK: starts a node on a store folder with the gateway at 127.0.0.1 and a port,
 * stores a few triples and queries them, persists and finds a user, and shuts the node down.
 * <p>
 * With a certificate, its key and the root certificate (class path resources, ECC), the node
 * takes the certificate's pseudonym. Then, without a further argument, it serves: it prints its
 * pseudonym once it is registered and runs until its stdin ends. With the pseudonym of another
 * node that trusts the same root, it queries that node's names through a SERVICE part.
 * <p>
 * Usage: <code>CoreServiceExample &lt;store folder&gt; &lt;gateway port&gt; [&lt;certificate&gt;
 * &lt;key&gt; &lt;root certificate&gt; [&lt;pseudonym of the other node&gt;]]</code>
 */
public class CoreServiceExample {

	private static final String EX = "http://example.org/";

	/**
	 * Runs the example.
	 * 
	 * @param args the store folder, the gateway port and optionally the certificate, its key, the
	 *        root certificate and the pseudonym of the other node
	 * @throws Exception if a certificate cannot be read or if interrupted while waiting
	 */
	public static void main(String[] args) throws Exception {
		// Only 2, 5 or 6 arguments fit the usage; 3 or 4 would leave a certificate file unnamed.
		// Exit code 2 marks a usage error.
		if (args.length != 2 && args.length != 5 && args.length != 6) {
			System.err.println("Usage: CoreServiceExample <store folder> <gateway port>"
					+ " [<certificate> <key> <root certificate> [<pseudonym of the other node>]]");
			System.exit(2);
		}
		CoreSetting settings = new CoreSetting();
		settings.setStorageDataLocation(args[0]);
		settings.setGatewayAddress(new byte[] { 127, 0, 0, 1 });
		// The cast keeps the low 16 bits, so a port above 32767 is passed as a negative short,
		// e.g. 40000 becomes -25536.
		settings.setGatewayPort((short) Integer.parseInt(args[1]));
		if (args.length > 2) {
			settings.setCertificate(CoreCertificates.loadECC(CoreServiceExample.class, args[2], args[3]));
			// The root certificate joins the certificates the node accepts; the other node must
			// hold a certificate under the same root.
			settings.addCertificate(CoreCertificates.loadECC(CoreServiceExample.class, args[4]));
		}
		CoreService service = new CoreService(settings);

		// The connection to the gateway is opened in the background.
		boolean connected = false;
		// Polls every 100 ms for at most 50 rounds, about 5 seconds; the example goes on even if
		// the gateway never registered.
		for (int i = 0; i < 50 && !connected; i++) {
			Thread.sleep(100);
			connected = service.getCommunicationSystem().getInvocationBroker().getDeviceRegistry()
					.containsDevice(DeviceRegistryConfiguration.getConfiguration().REGISTRY_SYSTEM);
		}
		System.out.println("Gateway 127.0.0.1:" + args[1] + (connected ? " connected" : " not reachable"));

		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		updates.add(insert("alice", "knows", iri(EX + "bob")));
		updates.add(insert("alice", "name", new DataNode(DataNode.NodeType.LITERAL, "Alice")));
		updates.add(insert("bob", "name", new DataNode(DataNode.NodeType.LITERAL, "Bob")));
		service.executeUpdate(updates);

		String query = "SELECT ?s ?name WHERE { ?s <" + EX + "name> ?name . }";
		for (SparqlQuerySolution row : service.executeOnetimeQuery(query)) {
			System.out.println("Row: " + row.getIriFor("s") + " " + row.getLiteralFor("name"));
		}

		SyncEntityManager<?, ?> manager = service.getEntityManager();
		User user = new User();
		user.setName("Carol");
		user.setPseudonym("{carol}");
		manager.persist(user);
		// An empty fetch array loads only the user's literal fields.
		User found = manager.findByIri(User.class, user.getIri(), new String[0]);
		System.out.println("User: " + found.getIri() + " " + found.getName());

		// With 6 arguments the node does not serve; it only asks the other node.
		if (args.length == 5) {
			serve(service);
		} else if (args.length == 6) {
			ask(service, args[5]);
		}
		service.shutdown();
		System.out.println("Shut down.");
	}

	// runs until stdin ends, once the node is registered under its pseudonym
	private static void serve(CoreService service) throws IOException, InterruptedException {
		Pseudonym pseudonym = service.getSettings().getPseudonym();
		// No timeout: polls every 200 ms until a continuous query processor is found under the
		// node's own pseudonym.
		while (service.getCommunicationSystem().lookupContQueryProcessor(pseudonym).isEmpty()) {
			Thread.sleep(200);
		}
		System.out.println("Serving as " + pseudonym.asString() + " until stdin ends.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The lines read are ignored; the loop only keeps the main thread alive until end of
		// input.
		while (in.readLine() != null) {
			// serves
		}
	}

	// the names on the node of the pseudonym, found through a user IRI that this store maps to it
	private static void ask(CoreService service, String pseudonym) {
		List<DataUpdate> updates = new ArrayList<DataUpdate>();
		// Links the IRI named in the SERVICE part below to the other node's pseudonym, given as a
		// literal.
		updates.add(new DataUpdate(DataUpdate.UpdateType.INSERT, new DataTriple(iri(EX + "other"), iri(
				"http://www.cysaria-ict.eu/ont/pseudo"), new DataNode(DataNode.NodeType.LITERAL, pseudonym))));
		service.executeUpdate(updates);
		String query = "SELECT ?s ?name WHERE { SERVICE <" + EX + "other> { ?s <" + EX + "name> ?name . } }";
		for (SparqlQuerySolution row : service.executeOnetimeQuery(query)) {
			System.out.println("Remote row: " + row.getIriFor("s") + " " + row.getLiteralFor("name"));
		}
	}

	private static DataUpdate insert(String subject, String predicate, DataNode object) {
		return new DataUpdate(DataUpdate.UpdateType.INSERT, new DataTriple(iri(EX + subject), iri(EX
				+ predicate), object));
	}

	private static DataNode iri(String value) {
		return new DataNode(DataNode.NodeType.IRI, value);
	}

}
