/*
 * Stores the Walk, Journey and Bus contexts and gives the user of SystemID 1's pseudonym
 * permissions for Walk and Journey only. It then checks DefaultPrivacyManager.canAccess for remote
 * and local callers against lists of context class names. NullPrivacyManager is checked as
 * granting a case the default manager refuses.
 */
package eu.cysaria.system.privacy.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.privacy.context.IContext;
import eu.cysaria.system.privacy.context.types.Bus;
import eu.cysaria.system.privacy.context.types.Journey;
import eu.cysaria.system.privacy.context.types.Walk;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import info.dalmeto.base.system.SystemID;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class DefaultPrivacyManagerTest {

	@Test
	public void remoteCallerReadsExactlyItsPermittedContexts() {
		SyncEntityManager<Triple, Node> em = new SyncEntityManager<Triple, Node>(new SemanticDataStorageForJ2SE());
		DefaultPrivacyManager pm = new DefaultPrivacyManager(em);
		Set<Permission> permissions = new HashSet<Permission>();
		for (IContext c : new IContext[] { Walk.INSTANCE, Journey.INSTANCE }) {
			c.addContextToSDS(em);
			Permission p = new Permission();
			p.setContext(c.getContextElement());
			em.persist(p);
			permissions.add(p);
		}
		// Bus is stored but has no permission, so a list naming it is refused for SystemID 1.
		Bus.INSTANCE.addContextToSDS(em);
		User user = new User();
		// The pseudonym comes from SystemID 1, which links this user to the remote callers built
		// with SystemID 1 below.
		user.setPseudonym(PseudonymUtils.fromSystemID(new SystemID(1L)).asString());
		user.setPermissions(permissions);
		em.persist(user);

		List<String> granted = Arrays.asList(cls(Walk.INSTANCE), cls(Journey.INSTANCE));
		List<String> withBus = Arrays.asList(cls(Walk.INSTANCE), cls(Bus.INSTANCE));
		RemoteCallerContext caller = new RemoteCallerContext(new SystemID(1L), true);
		assertTrue(pm.canAccess(caller, granted));
		// One unpermitted class refuses the whole list, even though Walk is permitted.
		assertFalse(pm.canAccess(caller, withBus));
		// Same system, but with the second constructor flag false, access is refused even to the
		// granted classes.
		assertFalse(pm.canAccess(new RemoteCallerContext(new SystemID(1L), false), granted));
		// SystemID 2 has no stored user, so it is refused.
		assertFalse(pm.canAccess(new RemoteCallerContext(new SystemID(2L), true), granted));
		assertTrue(pm.canAccess(new LocalCallerContext(), withBus));
		assertTrue(new NullPrivacyManager(em).canAccess(new RemoteCallerContext(new SystemID(2L), false), withBus));
	}

	/**
	 * Maps a context singleton to the class name that canAccess expects.
	 */
	private static String cls(IContext c) {
		return c.getContextElement().getContextClass();
	}
}
