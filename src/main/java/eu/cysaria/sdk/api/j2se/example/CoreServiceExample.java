package eu.cysaria.sdk.api.j2se.example;

import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.api.j2se.CoreSetting;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.system.communication.registry.DeviceRegistryConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Example for the SDK: starts a node on a store folder with the gateway at 127.0.0.1 and a port,
 * stores a few triples and queries them, persists and finds a user, and shuts the node down.
 * <p>
 * Usage: <code>CoreServiceExample &lt;store folder&gt; &lt;gateway port&gt;</code>
 */
public class CoreServiceExample {

	private static final String EX = "http://example.org/";

	/**
	 * Runs the example.
	 * 
	 * @param args the store folder and the gateway port
	 * @throws InterruptedException if interrupted while waiting for the gateway
	 */
	public static void main(String[] args) throws InterruptedException {
		if (args.length != 2) {
			System.err.println("Usage: CoreServiceExample <store folder> <gateway port>");
			System.exit(2);
		}
		CoreSetting settings = new CoreSetting();
		settings.setStorageDataLocation(args[0]);
		settings.setGatewayAddress(new byte[] { 127, 0, 0, 1 });
		settings.setGatewayPort((short) Integer.parseInt(args[1]));
		CoreService service = new CoreService(settings);

		// The connection to the gateway is opened in the background.
		boolean connected = false;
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
		User found = manager.findByIri(User.class, user.getIri(), new String[0]);
		System.out.println("User: " + found.getIri() + " " + found.getName());

		service.shutdown();
		System.out.println("Shut down.");
	}

	private static DataUpdate insert(String subject, String predicate, DataNode object) {
		return new DataUpdate(DataUpdate.UpdateType.INSERT, new DataTriple(iri(EX + subject), iri(EX
				+ predicate), object));
	}

	private static DataNode iri(String value) {
		return new DataNode(DataNode.NodeType.IRI, value);
	}

}
