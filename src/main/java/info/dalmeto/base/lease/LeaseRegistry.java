package info.dalmeto.base.lease;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells listeners when leases expire. A daemon timer fires an event of type
 * {@link #EVENT_LEASE_EXPIRED} once to every listener hooked to a lease; source and data of the
 * event are the lease.
 */
public final class LeaseRegistry {

	/**
	 * The type of the event fired when a lease expires.
	 */
	public static final int EVENT_LEASE_EXPIRED = 1;

	/**
	 * Created lazily under the class lock.
	 */
	private static LeaseRegistry instance;

	/**
	 * The daemon timer does not keep the JVM alive. It has one thread for all leases, so a slow
	 * listener delays every other lease.
	 */
	private final Timer timer = new Timer("LeaseRegistry", true);

	/**
	 * Lease does not override equals or hashCode, so hooks are keyed by the lease object itself; a
	 * copy read from the wire is a different key.
	 */
	private final Map<Lease, Hook> hooks = new HashMap<Lease, Hook>();

	private LeaseRegistry() {
		// Nothing to do
	}

	/**
	 * @return the lease registry of this process
	 */
	public static synchronized LeaseRegistry getInstance() {
		if (instance == null) {
			instance = new LeaseRegistry();
		}
		return instance;
	}

	/**
	 * Hooks a listener to a lease. The listener hears the expiry of the lease once.
	 * 
	 * @param lease the lease; null is ignored
	 * @param listener the listener
	 */
	public synchronized void hook(Lease lease, IListener listener) {
		if (lease == null) {
			return;
		}
		Hook hook = hooks.get(lease);
		// A lease whose hook has already fired gets a new task, which fires at once.
		if (hook == null) {
			hook = new Hook(lease);
			hooks.put(lease, hook);
			// The delay is clamped at 0 because Timer rejects negative delays.
			timer.schedule(hook, Math.max(0, lease.getExpiration() - System.currentTimeMillis()));
		}
		// A listener hooked twice is listed twice and hears the event twice.
		hook.listeners.add(listener);
	}

	/**
	 * Unhooks a listener from a lease.
	 * 
	 * @param lease the lease; null is ignored
	 * @param listener the listener
	 * @param fire true to deliver the expiry event to the listener now
	 * @return true if the listener was hooked to the lease
	 */
	public boolean unhook(Lease lease, IListener listener, boolean fire) {
		synchronized (this) {
			Hook hook = (lease == null) ? null : hooks.get(lease);
			if (hook == null || !hook.listeners.remove(listener)) {
				return false;
			}
			// Removing the last listener cancels the task, so an unwatched lease never fires.
			if (hook.listeners.isEmpty()) {
				hooks.remove(lease);
				hook.cancel();
			}
		}
		if (fire) {
			// The event is delivered after the lock is released, so the listener may call back
			// into the registry.
			listener.handleEvent(new Event(lease, EVENT_LEASE_EXPIRED, lease));
		}
		return true;
	}

	/**
	 * The timer task of one lease with its listeners.
	 */
	private final class Hook extends TimerTask {

		final Lease lease;

		final List<IListener> listeners = new ArrayList<IListener>();

		Hook(Lease lease) {
			this.lease = lease;
		}

		@Override
		public void run() {
			List<IListener> current;
			synchronized (LeaseRegistry.this) {
				// A task that was cancelled or replaced after it started does nothing.
				if (hooks.get(lease) != this) {
					return;
				}
				hooks.remove(lease);
				// The copy is taken under the lock, so listeners run without it and may hook or
				// unhook.
				current = new ArrayList<IListener>(listeners);
			}
			Event event = new Event(lease, EVENT_LEASE_EXPIRED, lease);
			for (int i = 0; i < current.size(); i++) {
				try {
					current.get(i).handleEvent(event);
				} catch (RuntimeException e) {
					Logging.error(LeaseRegistry.class, "Lease listener failed.", e);
				}
			}
		}

	}

}
