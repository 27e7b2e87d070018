/*
 * Registers plug-ins with the singleton broker's plugin manager, wraps the manager in a
 * DescriptionManager and counts its update events as plug-ins are added, changed and removed. The
 * published descriptions are compared as ability/extension pairs. Property changes on a plug-in's
 * own description are checked against the manager's copies.
 */
package eu.cysaria.system.communication.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import info.dalmeto.base.plugin.common.ObjectSerializer;
import info.dalmeto.base.plugin.common.ProactiveDiscovery;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.PluginManager;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.plugin.IPlugin;

import org.junit.After;
import org.junit.Test;

/**
 * Follows the plug-ins of a broker with a DescriptionManager.
 */
public class DescriptionManagerTest {

	/**
	 * Counts EVENT_DESCRIPTION_UPDATED events; JUnit makes a new instance per test, so the count
	 * starts at zero.
	 */
	private int updates;

	@After
	public void tearDown() {
		// The broker is a process-wide singleton that each test fills with plug-ins, so it is shut
		// down after every test.
		InvocationBroker.getInstance().shutdown();
	}

	/**
	 * Joins ability/extension pairs with spaces, for example "512/16 1024/32"; trim drops the
	 * trailing space, and an empty array gives an empty string.
	 */
	private static String describe(PluginDescription[] ds) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ds.length; i++) {
			s.append(ds[i].getAbility()).append('/').append(ds[i].getExtension()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void followsPluginsAndLeavesOutLocalOnes() {
		PluginManager plugins = InvocationBroker.getInstance().getPluginManager();
		plugins.addPlugin(new ProactiveDiscovery());
		ProactiveRouting routing = new ProactiveRouting(false);
		plugins.addPlugin(routing);
		DescriptionManager manager = new DescriptionManager(plugins);
		manager.addDescriptionListener(DescriptionManager.EVENT_DESCRIPTION_UPDATED, new IListener() {
			public void handleEvent(Event event) {
				updates++;
			}
		});

		plugins.addPlugin(new ObjectSerializer());
		plugins.addPlugin(new IPlugin() {
			private final PluginDescription d = new PluginDescription((short) 7, (short) 2);

			public PluginDescription getPluginDescription() {
				return d;
			}

			public void start(InvocationBroker broker) {
				// Nothing to do
			}

			public void stop() {
				// Nothing to do
			}
		});
		// Four plug-ins are registered but only two are published; the anonymous 7/2 plug-in is
		// one of those left out.
		assertEquals("512/16 1024/32", describe(manager.getDescriptions()));
		assertEquals(1, updates);
		PluginDescription copy = manager.getDescriptions()[0];
		assertEquals(SystemID.SYSTEM, copy.getProperty(ProactiveRouting.PROPERTY_SYSTEM));

		// dynamic properties stay private, static ones are published
		routing.getPluginDescription().setProperty("state", Boolean.TRUE, true);
		assertFalse(manager.getDescriptions()[0].hasProperty("state"));
		routing.getPluginDescription().setProperty("name", "x", false);
		assertEquals("x", manager.getDescriptions()[0].getProperty("name"));
		// The two property changes together raised the count by one.
		assertEquals(2, updates);

		plugins.removePlugin(routing);
		// Removing routing drops 512/16, so that pair was routing's description.
		assertEquals("1024/32", describe(manager.getDescriptions()));
		assertEquals(3, updates);
		manager.release();
	}

}
