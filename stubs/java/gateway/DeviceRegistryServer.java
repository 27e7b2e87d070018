/*
 * Stand-in for the gateway and device registry server, which are outside this code. A small
 * working replacement, good enough to run nodes and tests against.
 */
package gateway;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.system.communication.registry.AbstractDeviceQuery;
import eu.cysaria.system.communication.registry.AbstractDeviceResult;
import eu.cysaria.system.communication.registry.DeviceDescriptor;
import eu.cysaria.system.communication.registry.DeviceRegistration;
import eu.cysaria.system.communication.registry.IDeviceRegistry;

import info.dalmeto.base.lease.Lease;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;
import info.dalmeto.base.system.Skeleton;
import info.dalmeto.base.system.SystemID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device registry of the stand-in: one entry per system, holding its last descriptor and its
 * registration. A registration has a lease; an entry is dropped when its lease has been over for
 * {@link #GRACE} milliseconds.
 */
public class DeviceRegistryServer implements IDeviceRegistry {

	/**
	 * Milliseconds an entry is kept after its lease ran out.
	 */
	public static final long GRACE = 1000;

	private final long leaseDuration;

	private final Map<SystemID, DeviceRegistration> registrations = new HashMap<SystemID, DeviceRegistration>();

	private final Map<SystemID, DeviceDescriptor> descriptors = new HashMap<SystemID, DeviceDescriptor>();

	// ids stay unique across restarts, so an old registration never matches a new one
	private long nextId = System.currentTimeMillis();

	/**
	 * @param leaseDuration milliseconds a registration lasts
	 */
	public DeviceRegistryServer(long leaseDuration) {
		this.leaseDuration = leaseDuration;
	}

	@Override
	public synchronized DeviceRegistration register(DeviceDescriptor descriptor) {
		purge();
		long id = nextId++;
		DeviceRegistration registration = new DeviceRegistration(id, descriptor.getPseudonym());
		registration.setLease(new Lease(id, leaseDuration));
		SystemID system = descriptor.getDeviceDescription().getSystemID();
		registrations.put(system, registration);
		descriptors.put(system, descriptor);
		return registration;
	}

	@Override
	public synchronized boolean update(DeviceDescriptor descriptor, DeviceRegistration registration) {
		purge();
		SystemID system = find(registration);
		if (system == null || registrations.get(system).getLease().isExpired()) {
			return false;
		}
		descriptors.put(system, descriptor);
		return true;
	}

	@Override
	public synchronized void remove(DeviceRegistration registration) {
		SystemID system = find(registration);
		if (system != null) {
			registrations.remove(system);
			descriptors.remove(system);
		}
	}

	@Override
	public synchronized <T extends AbstractDeviceResult> T find(AbstractDeviceQuery<T> query) {
		purge();
		Map<Pseudonym, List<DeviceDescriptor>> index = new HashMap<Pseudonym, List<DeviceDescriptor>>();
		for (DeviceDescriptor descriptor : descriptors.values()) {
			List<DeviceDescriptor> list = index.get(descriptor.getPseudonym());
			if (list == null) {
				list = new ArrayList<DeviceDescriptor>();
				index.put(descriptor.getPseudonym(), list);
			}
			list.add(descriptor);
		}
		return query.execute(index);
	}

	private SystemID find(DeviceRegistration registration) {
		for (Map.Entry<SystemID, DeviceRegistration> entry : registrations.entrySet()) {
			if (entry.getValue().equals(registration)) {
				return entry.getKey();
			}
		}
		return null;
	}

	private void purge() {
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<SystemID, DeviceRegistration>> i = registrations.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<SystemID, DeviceRegistration> entry = i.next();
			if (now > entry.getValue().getLease().getExpiration() + GRACE) {
				descriptors.remove(entry.getKey());
				i.remove();
			}
		}
	}

	/**
	 * Dispatches the calls of the device registry proxies to a registry.
	 */
	public static class DeviceRegistrySkeleton extends Skeleton {

		private static final String REGISTER = "eu.cysaria.system.communication.registry.DeviceRegistration register(eu.cysaria.system.communication.registry.DeviceDescriptor)";

		private static final String UPDATE = "boolean update(eu.cysaria.system.communication.registry.DeviceDescriptor, eu.cysaria.system.communication.registry.DeviceRegistration)";

		private static final String REMOVE = "void remove(eu.cysaria.system.communication.registry.DeviceRegistration)";

		private static final String FIND = "eu.cysaria.system.communication.registry.DeviceListResult find(eu.cysaria.system.communication.registry.AbstractDeviceQuery)";

		@Override
		protected Result dispatch(String method, Object[] args) {
			// a failure of the registry is thrown on and turned into a result by invoke
			DeviceRegistryServer registry = (DeviceRegistryServer) getImplementation();
			if (method.equals(REGISTER)) {
				return new Result(registry.register((DeviceDescriptor) args[0]), null);
			} else if (method.equals(UPDATE)) {
				return new Result(Boolean.valueOf(registry.update((DeviceDescriptor) args[0],
						(DeviceRegistration) args[1])), null);
			} else if (method.equals(REMOVE)) {
				registry.remove((DeviceRegistration) args[0]);
				return new Result(null, null);
			} else if (method.equals(FIND)) {
				return new Result(registry.find((AbstractDeviceQuery<?>) args[0]), null);
			}
			return new Result(null, new InvocationException("Illegal signature."));
		}

	}

}
