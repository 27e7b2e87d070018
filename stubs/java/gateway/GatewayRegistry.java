/*
 * Stand-in for the gateway and device registry server, which are outside this code. A small
 * working replacement, good enough to run nodes and tests against.
 */
package gateway;

import eu.cysaria.system.communication.registry.DeviceRegistryConfiguration;
import eu.cysaria.system.communication.registry.IDeviceRegistry;
import eu.cysaria.system.security.AsymmetricSignature;
import eu.cysaria.system.security.SymmetricSignature;

import gateway.DeviceRegistryServer.DeviceRegistrySkeleton;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.plugin.common.ObjectSerializer;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.plugin.common.RmiSemantic;
import info.dalmeto.base.plugin.ip.MxIPProactiveRouting;
import info.dalmeto.base.plugin.ip.MxIPProactiveRouting.Frame;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.SystemID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in gateway with its device registry, in one process. It listens on 127.0.0.1 at a
 * port for the connections of {@link MxIPProactiveRouting} plug-ins, relays each frame to the
 * connected system it names (a frame for a system that is not connected goes back to its sender
 * as a NACK), and answers calls to the device registry, ObjectID 100 at the system id of
 * {@link DeviceRegistryConfiguration}. Start it with {@code java gateway.GatewayRegistry PORT}.
 */
public class GatewayRegistry {

	/**
	 * Milliseconds a registration lasts when started by {@link #main(String[])}.
	 */
	public static final long LEASE_DURATION = 60000;

	private final byte[] previousId;

	private final InvocationBroker broker;

	private final DeviceRegistryServer registry;

	/**
	 * Starts the gateway and its registry. This process takes the registry's system id.
	 * 
	 * @param port the TCP port on 127.0.0.1
	 * @param leaseDuration milliseconds a registration lasts
	 * @throws IOException if the port cannot be bound
	 */
	public GatewayRegistry(int port, long leaseDuration) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
		// Registers the abbreviations of the signatures that the descriptors carry.
		new AsymmetricSignature();
		new SymmetricSignature();
		previousId = SystemID.SYSTEM.getBytes();
		SystemID.setBytes(new SystemID(DeviceRegistryConfiguration.DEFAULT_REGISTRY_ID).getBytes());
		broker = InvocationBroker.getInstance();
		broker.getPluginManager().addPlugin(new RmiSemantic());
		broker.getPluginManager().addPlugin(new ObjectSerializer());
		broker.getPluginManager().addPlugin(new Relay(server));
		registry = new DeviceRegistryServer(leaseDuration);
		DeviceRegistrySkeleton skeleton = new DeviceRegistrySkeleton();
		skeleton.setImplementation(registry);
		broker.getObjectRegistry().registerObject(IDeviceRegistry.REGISTRY_ID, skeleton, registry);
		Logging.log(getClass(), "Gateway and device registry listening on 127.0.0.1:" + port + ".");
	}

	/**
	 * @return the device registry
	 */
	public DeviceRegistryServer getRegistry() {
		return registry;
	}

	/**
	 * Closes the port and all connections, shuts the broker down and gives this process its
	 * previous system id back.
	 */
	public void stop() {
		broker.shutdown();
		SystemID.setBytes(previousId);
	}

	/**
	 * Runs the gateway until the process ends.
	 * 
	 * @param args the port
	 * @throws Exception if the gateway cannot start
	 */
	public static void main(String[] args) throws Exception {
		new GatewayRegistry(Integer.parseInt(args[0]), LEASE_DURATION);
		new CountDownLatch(1).await();
	}

	/**
	 * The routing plug-in of the gateway: accepts the connections of the systems, learns their ids
	 * from their HELLO frames and relays their frames. Frames for this system go to the broker.
	 */
	static class Relay extends ProactiveRouting {

		private final ServerSocket server;

		private final Map<SystemID, DataOutputStream> systems = new ConcurrentHashMap<SystemID, DataOutputStream>();

		private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

		Relay(ServerSocket server) {
			super(true);
			this.server = server;
		}

		@Override
		public void start(InvocationBroker b) {
			super.start(b);
			startThread(new Runnable() {
				public void run() {
					try {
						while (true) {
							final Socket s = server.accept();
							sockets.add(s);
							if (server.isClosed()) {
								// accepted while stop() ran, after it closed the sockets it knew
								close(s);
							}
							startThread(new Runnable() {
								public void run() {
									serve(s);
								}
							});
						}
					} catch (IOException e) {
						// closed by stop()
					}
				}
			});
		}

		@Override
		public void stop() {
			close(server);
			Socket[] all;
			synchronized (sockets) {
				all = sockets.toArray(new Socket[sockets.size()]);
			}
			for (int i = 0; i < all.length; i++) {
				close(all[i]);
			}
		}

		@Override
		public void send(SystemID target, byte[] data, boolean gateway) throws IOException {
			if (SystemID.SYSTEM.equals(target)) {
				super.send(target, data, gateway);
				return;
			}
			DataOutputStream to = systems.get(target);
			if (to == null) {
				throw new IOException("System " + target + " is not connected.");
			}
			synchronized (to) {
				MxIPProactiveRouting.writeFrame(to, MxIPProactiveRouting.FRAME_DATA, target, data);
			}
		}

		private void serve(Socket s) {
			SystemID hello = null;
			DataOutputStream out = null;
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				while (true) {
					Frame frame = MxIPProactiveRouting.readFrame(in);
					if (frame.type == MxIPProactiveRouting.FRAME_HELLO) {
						hello = frame.system;
						systems.put(frame.system, out);
					} else if (frame.type == MxIPProactiveRouting.FRAME_DATA && SystemID.SYSTEM.equals(frame.system)) {
						broker.receive(frame.data, false);
					} else if (frame.type == MxIPProactiveRouting.FRAME_DATA) {
						try {
							send(frame.system, frame.data, true);
						} catch (IOException e) {
							synchronized (out) {
								MxIPProactiveRouting.writeFrame(out, MxIPProactiveRouting.FRAME_NACK, frame.system,
										frame.data);
							}
						}
					}
				}
			} catch (IOException e) {
				// the system left
			} finally {
				if (hello != null) {
					systems.remove(hello, out);
				}
				sockets.remove(s);
				close(s);
			}
		}

		private static void startThread(Runnable r) {
			Thread t = new Thread(r, "GatewayRegistry");
			t.setDaemon(true);
			t.start();
		}

		private static void close(Closeable c) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}

	}

}
