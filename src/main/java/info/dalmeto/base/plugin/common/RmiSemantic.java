package info.dalmeto.base.plugin.common;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.FutureResult;
import info.dalmeto.base.system.Invocation;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.Result;
import info.dalmeto.base.system.Skeleton;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.plugin.IPlugin;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The semantic plug-in for remote method invocation. It sends invocations, matches the results
 * that come back to the waiting calls by their id and ends a call that gets no result within
 * {@link #TIMEOUT} milliseconds with an InvocationException. Received invocations are dispatched
 * to their skeleton on a pool of worker threads, never on the thread that received them, because
 * implementations make remote calls themselves; the result of a synchronous invocation is sent
 * back to its source.
 */
public class RmiSemantic implements IPlugin {

	/**
	 * Milliseconds a synchronous invocation waits for its result.
	 */
	public static final long TIMEOUT = 30000;

	private static final short PLUGIN_ABILITY = 1283;

	private static final short PLUGIN_EXTENSION = 64;

	private final PluginDescription description = new PluginDescription(PLUGIN_ABILITY, PLUGIN_EXTENSION);

	/**
	 * Maps invocation ids to the calls still waiting for them. complete removes an entry, so only
	 * the first of result, timeout and stop completes a call.
	 */
	private final Map<Long, FutureResult> pending = new ConcurrentHashMap<Long, FutureResult>();

	private InvocationBroker broker;

	private ExecutorService workers;

	private Timer timer;

	@Override
	public PluginDescription getPluginDescription() {
		return description;
	}

	@Override
	public synchronized void start(InvocationBroker b) {
		// start and stop share this lock with the timer scheduling in invoke, so the timer is
		// never replaced while a timeout is being scheduled.
		this.broker = b;
		timer = new Timer("RmiSemantic timeouts", true);
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "RmiSemantic worker");
				t.setDaemon(true);
				return t;
			}
		});
	}

	@Override
	public synchronized void stop() {
		// The timer is cancelled first, so no timeout runs while the waiting calls are failed. The
		// ConcurrentHashMap iterator tolerates complete removing entries during the loop.
		timer.cancel();
		workers.shutdown();
		Iterator<Long> ids = pending.keySet().iterator();
		while (ids.hasNext()) {
			complete(ids.next(), new Result(null, new InvocationException("The broker was shut down.")));
		}
	}

	/**
	 * Sends an invocation to the system that the routing description among its plug-ins names
	 * ({@link ProactiveRouting#PROPERTY_SYSTEM}), else to its target system.
	 * 
	 * @param invocation the invocation
	 * @return its future result: the result of the call for a synchronous invocation, an empty
	 *         result once a one-way invocation is sent, or an InvocationException
	 */
	public FutureResult invoke(Invocation invocation) {
		FutureResult future = new FutureResult();
		// The target's own system is the default. A routing description in the invocation
		// overrides it, and the last matching one wins.
		SystemID address = invocation.getTarget().getSystem();
		PluginDescription[] plugins = invocation.getPlugins();
		for (int i = 0; i < plugins.length; i++) {
			if (plugins[i].getAbility() == ProactiveRouting.PLUGIN_ABILITY
					&& plugins[i].getProperty(ProactiveRouting.PROPERTY_SYSTEM) instanceof SystemID) {
				address = (SystemID) plugins[i].getProperty(ProactiveRouting.PROPERTY_SYSTEM);
			}
		}
		if (invocation.isSynchronous()) {
			final long id = invocation.getId();
			// The call is registered before sending, so a result that comes back at once finds its
			// future.
			pending.put(Long.valueOf(id), future);
			synchronized (this) {
				// The task is not cancelled when the result arrives. It stays in the timer and
				// then finds no entry.
				timer.schedule(new TimerTask() {
					public void run() {
						complete(id, new Result(null, new InvocationException("No result within "
								+ TIMEOUT + " ms.")));
					}
				}, TIMEOUT);
			}
		}
		try {
			broker.send(invocation, address, invocation.isGateway(), invocation.isSecure());
			if (!invocation.isSynchronous()) {
				// A one-way invocation is complete once it has been handed to the broker.
				future.setResult(new Result(null, null));
			}
		} catch (InvocationException e) {
			// The entry is dropped so a later timeout does not reach this call; the failure
			// completes it directly.
			pending.remove(Long.valueOf(invocation.getId()));
			future.setResult(new Result(null, e));
		}
		return future;
	}

	/**
	 * Takes a message from the broker: completes the waiting call of a result, or dispatches an
	 * invocation on a worker thread.
	 * 
	 * @param message an invocation or a result
	 * @param source the system that sent an invocation
	 * @param secure whether an invocation is known to come from its source
	 */
	public void receive(Object message, final SystemID source, final boolean secure) {
		if (message instanceof Result) {
			Result result = (Result) message;
			complete(result.getId(), result);
		} else if (message instanceof Invocation) {
			final Invocation invocation = (Invocation) message;
			workers.execute(new Runnable() {
				public void run() {
					dispatch(invocation, source, secure);
				}
			});
		} else {
			Logging.error(getClass(), "Dropped an unknown message: " + message, null);
		}
	}

	private void dispatch(Invocation invocation, SystemID source, boolean secure) {
		Skeleton skeleton = broker.getObjectRegistry().getObject(invocation.getTarget().getObject());
		Result result;
		if (skeleton == null) {
			result = new Result(null, new InvocationException("Unknown object " + invocation.getTarget() + "."));
		} else {
			result = skeleton.invoke(invocation.getMethod(), invocation.getArguments(), source, secure);
		}
		// A one-way caller waits for nothing, so its result is dropped, failures included.
		if (!invocation.isSynchronous()) {
			return;
		}
		// The caller's complete finds its future by this id.
		result.setId(invocation.getId());
		try {
			broker.send(result, source, true, false);
		} catch (InvocationException e) {
			// e.g. a value that cannot be serialized: the caller gets the failure instead
			Result failure = new Result(null, e);
			failure.setId(invocation.getId());
			try {
				broker.send(failure, source, true, false);
			} catch (InvocationException e2) {
				Logging.error(getClass(), "Cannot send the result of " + invocation.getMethod() + ".", e2);
			}
		}
	}

	private void complete(long id, Result result) {
		// remove gives null for an id that has already been completed, timed out or never
		// registered, so a late result is dropped.
		FutureResult future = pending.remove(Long.valueOf(id));
		if (future != null) {
			future.setResult(result);
		}
	}

}
