/*
 * Drives SyncEntityManager over a Jena-based SemanticDataStorageForJ2SE through the lifecycle of a
 * user with two permissions and a profile. It persists contexts, permissions, the user and a
 * profile pointing at the user. It reads the user back by IRI and by equality selectors with fetch
 * paths, then merges a partly loaded copy and removes it. The assertions pin the fetch rules:
 * literals always load, relations only along named paths. They also show that merging leaves
 * relations that were never loaded untouched, and that removing a user leaves its permissions in
 * the store.
 */
package eu.cysaria.sdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.Context;
import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.Profile;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SyncEntityManagerTest {

	private static final String PSEUDO = "http://www.cysaria-ict.eu/ont/pseudo";

	@Test
	public void userWithPermissionsAndProfileGoesThroughItsLifecycle() {
		SemanticDataStorageForJ2SE sds = new SemanticDataStorageForJ2SE();
		SyncEntityManager<Triple, Node> em = new SyncEntityManager<Triple, Node>(sds);

		Context walk = context("Walk");
		Context bus = context("Bus");
		Permission p1 = new Permission();
		p1.setContext(walk);
		Permission p2 = new Permission();
		p2.setContext(bus);
		// Persisted in dependency order: contexts, then the permissions that point to them, then
		// the user.
		em.persist(walk, bus);
		em.persist(p1, p2);
		User user = new User();
		user.setName("Alice");
		user.setPseudonym("[0a]");
		user.setKey("k1");
		user.setLocal(true);
		Set<Permission> permissions = new HashSet<Permission>();
		permissions.add(p1);
		permissions.add(p2);
		user.setPermissions(permissions);
		em.persist(user);
		// persist gives the entity its IRI, which the lookups below use.
		assertNotNull(user.getIri());
		Profile profile = new Profile();
		profile.setType("mail");
		// The link is set on the profile; the user reaches it through the "profiles" fetch path.
		profile.setUser(user);
		em.persist(profile);

		// By IRI: literals are loaded, relations only along the fetch paths; unknown names are
		// ignored.
		User byIri = em.findByIri(User.class, user.getIri(), new String[] { "profile" });
		assertEquals("Alice", byIri.getName());
		assertTrue(byIri.isLocal());
		// "profile" names no relation of User, so nothing is fetched and both relations stay null.
		assertNull(byIri.getPermissions());
		assertNull(byIri.getProfiles());
		// The user's IRI read as a Permission yields null, so the lookup checks the type.
		assertNull(em.findByIri(Permission.class, user.getIri(), new String[0]));
		// The raw predicate that RemoteQueryExecution reads.
		assertEquals("[0a]", sds.queryForSparqlQueryResults("SELECT ?x WHERE { <" + user.getIri() + "> <" + PSEUDO
				+ "> ?x }").iterator().next().getLiteralFor("x"));

		// A dotted path loads the permissions and, through them, their contexts.
		Set<User> found = em.findAll(User.class, new EqualitySelector("pseudonym", "[0a]"), new String[] {
				"permissions.context", "profiles" });
		assertEquals(1, found.size());
		User u = found.iterator().next();
		Set<String> names = new HashSet<String>();
		for (Permission p : u.getPermissions()) {
			names.add(p.getContext().getContextName());
		}
		assertEquals(2, names.size());
		assertTrue(names.contains("Walk") && names.contains("Bus"));
		assertEquals("mail", u.getProfiles().iterator().next().getType());
		// Selectors in an array must all hold; the user is local, so "local" = "false" matches
		// nothing.
		assertEquals(0, em.findAll(User.class, new AbstractSelector[] { new EqualitySelector("pseudonym", "[0a]"),
				new EqualitySelector("local", "false") }, new String[0]).size());
		// A null value matches a user whose certificate was never set.
		assertEquals(1, em.findAll(User.class, new EqualitySelector("certificate", null), new String[0]).size());

		// Merge of the unfetched user: the key goes, the permissions stay.
		byIri.setKey(null);
		byIri.setName("Bob");
		// byIri has no permissions loaded; the merge drops the null key but keeps the stored
		// permission links.
		em.merge(byIri);
		User merged = em.findByIri(User.class, user.getIri(), new String[] { "permissions" });
		assertNull(merged.getKey());
		assertEquals("Bob", merged.getName());
		assertEquals(2, merged.getPermissions().size());

		// Removing the user does not remove its permissions; both are still found afterwards.
		em.remove(merged);
		assertNull(em.findByIri(User.class, user.getIri(), new String[0]));
		assertEquals(0, em.findAll(User.class).size());
		assertEquals(2, em.findAll(Permission.class).size());
	}

	private static Context context(String name) {
		Context c = new Context();
		c.setContextName(name);
		c.setContextClass("http://www.cysaria-ict.eu/ont/" + name);
		return c;
	}
}
