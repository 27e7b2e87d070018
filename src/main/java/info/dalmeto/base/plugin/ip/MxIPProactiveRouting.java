package info.dalmeto.base.plugin.ip;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.SystemID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A routing plug-in that reaches other systems through a gateway over TCP. While it is installed
 * it keeps a connection to the gateway, opening it again in the background when it is lost, and
 * announces this system on it. Messages for other systems that may go through the gateway are
 * sent on it; messages for this system are handled as by {@link ProactiveRouting}. The dynamic
 * property {@link #PROPERTY_GATEWAY} tells whether the gateway is connected.
 * <p>
 * A frame on the connection is an int length of the rest, a type byte, a system id (a short length
 * and its bytes) and the message bytes: {@link #FRAME_HELLO} with this system's id and no message,
 * {@link #FRAME_DATA} with the target system's id and the message, and {@link #FRAME_NACK}, by which
 * the gateway returns a message whose target system is not connected.
 */
public class MxIPProactiveRouting extends ProactiveRouting {

	/**
	 * Property: Boolean.TRUE while the gateway is connected, Boolean.FALSE after the connection is
	 * lost or the plug-in is removed (dynamic).
	 */
	public static final String PROPERTY_GATEWAY = "gateway";

	/**
	 * Frame type: announces the system id of the sender.
	 */
	public static final byte FRAME_HELLO = 1;

	/**
	 * Frame type: a message for the named system.
	 */
	public static final byte FRAME_DATA = 2;

	/**
	 * Frame type: a message returned because the named system is not connected.
	 */
	public static final byte FRAME_NACK = 3;

	// milliseconds between two attempts to connect
	private static final long RECONNECT_PERIOD = 1000;

	private static final int CONNECT_TIMEOUT = 5000;

	private final byte[] address;

	private final int port;

	private volatile boolean running;

	private Thread thread;

	private Socket socket;

	private DataOutputStream out;

	/**
	 * @param forward whether this plug-in forwards messages for other systems
	 * @param address the IP address of the gateway
	 * @param port the TCP port of the gateway (read unsigned)
	 */
	public MxIPProactiveRouting(boolean forward, byte[] address, short port) {
		super(forward);
		// A copy, so later changes to the caller's array do not move the gateway.
		this.address = address.clone();
		// Read unsigned: a short of -1 gives 65535, and -32768 gives 32768.
		this.port = port & 0xFFFF;
	}

	@Override
	public void start(InvocationBroker b) {
		super.start(b);
		// running and thread are set under the lock that stop uses, so stop always sees the thread
		// it must interrupt.
		synchronized (this) {
			running = true;
			thread = new Thread(new Runnable() {
				public void run() {
					connectLoop();
				}
			}, "MxIPProactiveRouting " + port);
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public void stop() {
		synchronized (this) {
			// running is cleared before the socket is closed. The read that then fails ends in the
			// loop, which checks running and does not reconnect. The interrupt cuts the pause
			// between attempts short.
			running = false;
			close(socket);
			if (thread != null) {
				thread.interrupt();
			}
		}
		description.setProperty(PROPERTY_GATEWAY, Boolean.FALSE, true);
	}

	/**
	 * Sends a message to this system directly and to other systems through the gateway, if the
	 * message may go through it.
	 * 
	 * @param target the system
	 * @param data the message
	 * @param gateway whether it may be sent through the gateway
	 * @throws IOException if the gateway is not connected or sending fails
	 */
	@Override
	public void send(SystemID target, byte[] data, boolean gateway) throws IOException {
		// These go to the parent, which delivers to this system and refuses other targets.
		if (SystemID.SYSTEM.equals(target) || !gateway) {
			super.send(target, data, gateway);
			return;
		}
		DataOutputStream o;
		synchronized (this) {
			// Read under the lock because connectLoop sets and clears it. Writing after the
			// connection is lost fails with an IOException.
			o = out;
		}
		if (o == null) {
			throw new IOException("Not connected to the gateway.");
		}
		// The lock on the stream keeps the frames of concurrent senders from interleaving.
		synchronized (o) {
			writeFrame(o, FRAME_DATA, target, data);
		}
	}

	/**
	 * Writes a frame and flushes the stream.
	 * 
	 * @param o the stream
	 * @param type the frame type
	 * @param system the system id of the frame
	 * @param data the message, may be empty
	 * @throws IOException if writing fails
	 */
	public static void writeFrame(DataOutputStream o, byte type, SystemID system, byte[] data) throws IOException {
		byte[] id = system.getBytes();
		// The length counts the type byte, the 2-byte id length, the id and the data. An 8-byte id
		// with 100 data bytes gives 111, plus 4 bytes for the length itself.
		o.writeInt(1 + 2 + id.length + data.length);
		o.writeByte(type);
		o.writeShort(id.length);
		o.write(id);
		o.write(data);
		o.flush();
	}

	/**
	 * Reads a frame written by {@link #writeFrame(DataOutputStream, byte, SystemID, byte[])}.
	 * 
	 * @param in the stream
	 * @return the frame
	 * @throws IOException if reading fails
	 */
	public static Frame readFrame(DataInputStream in) throws IOException {
		int length = in.readInt();
		byte type = in.readByte();
		byte[] id = new byte[in.readShort()];
		in.readFully(id);
		// What remains after the type byte, the id length and the id. 111 - 3 - 8 gives 100 data
		// bytes.
		byte[] data = new byte[length - 3 - id.length];
		in.readFully(data);
		return new Frame(type, SystemID.valueOf(id), data);
	}

	private void connectLoop() {
		while (running) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(InetAddress.getByAddress(address), port), CONNECT_TIMEOUT);
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				// HELLO is written before out is published, so no DATA frame can come before it on
				// the connection.
				writeFrame(o, FRAME_HELLO, SystemID.SYSTEM, new byte[0]);
				synchronized (this) {
					// stop may have run while connecting. The socket is then closed and never
					// published.
					if (!running) {
						close(s);
						return;
					}
					socket = s;
					out = o;
					// inside the lock, so that it never follows the FALSE of stop()
					description.setProperty(PROPERTY_GATEWAY, Boolean.TRUE, true);
				}
				Logging.log(getClass(), "Connected to the gateway at port " + port + ".");
				// Returns only by an exception. At the end of the stream, readInt throws
				// EOFException.
				receiveLoop(in);
			} catch (IOException e) {
				Logging.debug(getClass(), "Gateway connection: " + e.getMessage());
			} catch (RuntimeException e) {
				// a message that breaks the broker must not end the thread and leave the socket unread
				Logging.error(getClass(), "Gateway connection failed.", e);
			}
			close(s);
			boolean lost;
			synchronized (this) {
				// The fields are cleared only if they still hold this socket. A socket that never
				// connected leaves lost false, so no FALSE is published.
				lost = socket == s;
				if (lost) {
					socket = null;
					out = null;
				}
			}
			// After stop, stop publishes FALSE itself.
			if (lost && running) {
				Logging.log(getClass(), "Lost the gateway at port " + port + ".");
				description.setProperty(PROPERTY_GATEWAY, Boolean.FALSE, true);
			}
			try {
				// An interrupt from stop ends the pause early; the while condition then ends the
				// loop.
				Thread.sleep(RECONNECT_PERIOD);
			} catch (InterruptedException e) {
				// stop() ends the loop
			}
		}
	}

	private void receiveLoop(DataInputStream in) throws IOException {
		while (true) {
			Frame frame = readFrame(in);
			// Other frame types, HELLO among them, are ignored.
			if (frame.type == FRAME_DATA) {
				broker.receive(frame.data, false);
			} else if (frame.type == FRAME_NACK) {
				broker.undeliverable(frame.data, "System " + frame.system + " is not connected to the gateway.");
			}
		}
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * A frame read by {@link MxIPProactiveRouting#readFrame(DataInputStream)}.
	 */
	public static final class Frame {

		/**
		 * The frame type.
		 */
		public final byte type;

		/**
		 * The system id of the frame.
		 */
		public final SystemID system;

		/**
		 * The message, empty for a HELLO frame.
		 */
		public final byte[] data;

		Frame(byte type, SystemID system, byte[] data) {
			this.type = type;
			this.system = system;
			this.data = data;
		}

	}

}
