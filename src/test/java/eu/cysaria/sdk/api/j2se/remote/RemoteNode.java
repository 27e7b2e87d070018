package eu.cysaria.sdk.api.j2se.remote;

import eu.cysaria.data.user.Context;
import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.api.j2se.CoreSetting;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.system.privacy.context.types.Journey;
import eu.cysaria.system.privacy.context.types.Walk;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.security.PseudonymUtils;

import info.dalmeto.base.system.SystemID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The node without a certificate of {@link RemoteJobsTest}, run in a child JVM: a CoreService with
 * the gateway at 127.0.0.1:args[0], its store in args[1], the pseudonym of its system id and
 * privacy on. It keeps the shared key {@link #KEY} for the user of pseudonym args[2], lets that
 * user see the Journey and Walk contexts, and holds a journey with a walk and a bus ride. It
 * prints "pseudonym=..." and runs until its stdin ends.
 */
public class RemoteNode {

	/** The key shared with the other node's user. */
	public static final String KEY = "a shared secret";

	private static final String EX = "http://example.org/";

	private static final String ONT = "http://www.cysaria-ict.eu/ont/";

	private static final String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

	/**
	 * Runs the node.
	 * 
	 * @param args the gateway port, the store folder and the other node's pseudonym
	 * @throws IOException if stdin cannot be read
	 */
	public static void main(String[] args) throws IOException {
		CoreSetting settings = new CoreSetting();
		// args[0] is the gateway port, args[1] the store folder, args[2] the other node's
		// pseudonym.
		settings.setStorageDataLocation(args[1]);
		settings.setGatewayAddress(new byte[] { 127, 0, 0, 1 });
		settings.setGatewayPort((short) Integer.parseInt(args[0]));
		// The pseudonym of this JVM's own system id.
		settings.setPseudonym(PseudonymUtils.fromSystemID(SystemID.SYSTEM));
		// With privacy on, queries answer only with the contexts the caller's user has permissions
		// for.
		settings.setEnablePrivacy(true);
		CoreService service = new CoreService(settings);

		SyncEntityManager<?, ?> manager = service.getEntityManager();
		Set<Permission> permissions = new HashSet<Permission>();
		// Each permission is persisted before the user that refers to it.
		permissions.add(permission(manager, Journey.INSTANCE.getContextElement()));
		permissions.add(permission(manager, Walk.INSTANCE.getContextElement()));
		User user = new User();
		user.setPseudonym(args[2]);
		user.setPermissions(permissions);
		manager.persist(user);
		// The key is added after the user exists; descriptors signed with it let the other node
		// find this one.
		CYSARIAKeyStore.getInstance().addSharedKeyFor(KEY, args[2]);
		// the descriptor may have been registered before, without a signature by the key
		service.getCommunicationSystem().forceUpdate();

		List<DataUpdate> data = new ArrayList<DataUpdate>();
		add(data, EX + "journey1", TYPE, iri(ONT + "Journey"));
		add(data, EX + "journey1", ONT + "singleStep", iri(EX + "step1"));
		add(data, EX + "journey1", ONT + "singleStep", iri(EX + "step2"));
		add(data, EX + "step1", ONT + "travelmode", iri(EX + "mode1"));
		add(data, EX + "step2", ONT + "travelmode", iri(EX + "mode2"));
		add(data, EX + "mode1", TYPE, iri(ONT + "Walk"));
		// No permission covers BusRide, so the key's user sees only step1 with its Walk.
		add(data, EX + "mode2", TYPE, iri(ONT + "BusRide"));
		service.executeUpdate(data);
		// Printed only after the data is stored, so the test does not query before it is in place.
		System.out.println("pseudonym=" + settings.getPseudonym().asString());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Blocks until the parent closes stdin or ends the process; then the node shuts down.
		while (in.readLine() != null) {
			// runs until stdin ends
		}
		service.shutdown();
	}

	private static Permission permission(SyncEntityManager<?, ?> manager, Context context) {
		Permission permission = new Permission();
		permission.setContext(context);
		manager.persist(permission);
		return permission;
	}

	private static void add(List<DataUpdate> data, String s, String p, DataNode o) {
		data.add(new DataUpdate(DataUpdate.UpdateType.INSERT, new DataTriple(iri(s), iri(p), o)));
	}

	private static DataNode iri(String value) {
		return new DataNode(DataNode.NodeType.IRI, value);
	}

}
