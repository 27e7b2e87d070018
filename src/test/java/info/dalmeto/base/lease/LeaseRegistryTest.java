/*
 * Checks that LeaseRegistry notifies a hooked listener exactly once, with the lease as event data,
 * and never for a lease that was unhooked before it ran out.
 */
package info.dalmeto.base.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Tests LeaseRegistry.
 */
public class LeaseRegistryTest {

	@Test
	public void hookedLeaseFiresOnceAndNotAfterUnhook() throws InterruptedException {
		final List<Object> fired = new ArrayList<Object>();
		IListener listener = new IListener() {
			public void handleEvent(Event event) {
				// The list may be filled from another thread, so both adding and asserting lock on
				// it.
				synchronized (fired) {
					fired.add(event.getData());
				}
			}
		};
		LeaseRegistry registry = LeaseRegistry.getInstance();
		Lease hooked = new Lease(1, 50);
		Lease unhooked = new Lease(2, 50);
		registry.hook(hooked, listener);
		registry.hook(unhooked, listener);
		registry.unhook(unhooked, listener, false);
		// Both leases were created with 50, and after 400 ms the hooked one is expected to have
		// fired.
		Thread.sleep(400);
		synchronized (fired) {
			assertEquals(1, fired.size());
			assertSame(hooked, fired.get(0));
		}
	}

}
