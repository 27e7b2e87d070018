/*
 * Adds each of twenty context singletons twice to a ContextManager over fresh storage. It then
 * checks that each type is listed once with no context entries, that its stored Context entity can
 * be found by IRI under the same name, and that the Java-side list holds exactly the same
 * singletons.
 */
package eu.cysaria.system.privacy.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.privacy.context.IContext;
import eu.cysaria.system.privacy.context.Location;
import eu.cysaria.system.privacy.context.Trip;
import eu.cysaria.system.privacy.context.types.Activity;
import eu.cysaria.system.privacy.context.types.Bus;
import eu.cysaria.system.privacy.context.types.BusLine;
import eu.cysaria.system.privacy.context.types.BusRide;
import eu.cysaria.system.privacy.context.types.BusStatus;
import eu.cysaria.system.privacy.context.types.CellReading;
import eu.cysaria.system.privacy.context.types.Jogging;
import eu.cysaria.system.privacy.context.types.Journey;
import eu.cysaria.system.privacy.context.types.PastActivity;
import eu.cysaria.system.privacy.context.types.Place;
import eu.cysaria.system.privacy.context.types.Profile;
import eu.cysaria.system.privacy.context.types.Shopping;
import eu.cysaria.system.privacy.context.types.Step;
import eu.cysaria.system.privacy.context.types.TravelMode;
import eu.cysaria.system.privacy.context.types.User;
import eu.cysaria.system.privacy.context.types.VoiceTag;
import eu.cysaria.system.privacy.context.types.Walk;
import eu.cysaria.system.privacy.context.types.Weather;
import eu.cysaria.system.storage.j2se.SemanticDataStorageForJ2SE;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ContextManagerTest {

	@Test
	public void everyContextTypeIsStoredOnceAndListed() {
		SyncEntityManager<Triple, Node> em = new SyncEntityManager<Triple, Node>(new SemanticDataStorageForJ2SE());
		ContextManager cm = new ContextManager(em);
		// Twenty types; the count check below compares against this list's size.
		List<IContext> all = Arrays.<IContext> asList(Location.INSTANCE, Trip.INSTANCE, Activity.INSTANCE,
				Bus.INSTANCE, BusLine.INSTANCE, BusRide.INSTANCE, BusStatus.INSTANCE, CellReading.INSTANCE,
				Jogging.INSTANCE, Journey.INSTANCE, PastActivity.INSTANCE, Place.INSTANCE, Profile.INSTANCE,
				Shopping.INSTANCE, Step.INSTANCE, TravelMode.INSTANCE, User.INSTANCE, VoiceTag.INSTANCE,
				Walk.INSTANCE, Weather.INSTANCE);
		for (IContext c : all) {
			cm.addContext(c);
			// The second call for the same context must not add a second entry, as the size check
			// below shows.
			cm.addContext(c);
		}

		Set<String> classes = new HashSet<String>();
		for (Context c : cm.getAllContextTypes()) {
			classes.add(c.getContextClass());
			// Types were only registered, so none has context instances yet.
			assertEquals(0, c.getContextList().size());
		}
		assertEquals(all.size(), cm.getAllContextTypes().size());
		for (IContext c : all) {
			// The message names the failing context through toString.
			assertTrue(c.toString(), classes.contains(c.getContextElement().getContextClass()));
			assertEquals(c.getContextElement().getContextName(),
					em.findByIri(Context.class, c.getIri(), new String[0]).getContextName());
		}
		// Compared as sets, so the order of getAllJavaContextTypes does not matter.
		assertEquals(new HashSet<IContext>(all), new HashSet<IContext>(cm.getAllJavaContextTypes()));
	}
}
