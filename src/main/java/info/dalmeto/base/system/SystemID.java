package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The identifier of a system (a process taking part in the middleware). An identifier is a byte
 * array of any length, so it can hold a whole certificate fingerprint. Two identifiers are equal if
 * their bytes are equal.
 */
public final class SystemID implements ISerializable {

	/**
	 * The identifier of this process. It holds 8 random bytes until {@link #setBytes(byte[])}
	 * replaces them.
	 */
	public static final SystemID SYSTEM = createRandom();

	/**
	 * Lowercase digits, indexed by a 4-bit value.
	 */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private byte[] bytes;

	/**
	 * Creates an empty identifier, to be filled by {@link #readObject(IObjectInput)}.
	 */
	public SystemID() {
		// Holds zero bytes until readObject fills it.
		this.bytes = new byte[0];
	}

	/**
	 * Creates an identifier from the 8 big-endian bytes of a long.
	 * 
	 * @param id the long value
	 */
	public SystemID(long id) {
		// Big-endian: the last byte is filled first, shifting 8 bits each step. For example, 258
		// gives 00 00 00 00 00 00 01 02.
		this.bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			this.bytes[i] = (byte) id;
			id >>>= 8;
		}
	}

	private SystemID(byte[] bytes) {
		this.bytes = bytes;
	}

	private static SystemID createRandom() {
		byte[] b = new byte[8];
		// SecureRandom makes it unlikely that two processes start with the same 8 bytes.
		new SecureRandom().nextBytes(b);
		return new SystemID(b);
	}

	/**
	 * Replaces the bytes of {@link #SYSTEM}, e.g. by the fingerprint of the own certificate. This
	 * must happen before the middleware is started.
	 * 
	 * @param bytes the new bytes of this system's identifier; they are copied
	 */
	public static void setBytes(byte[] bytes) {
		// The array is replaced rather than filled, so the length may change. hashCode follows the
		// bytes, so SYSTEM must not be a key in a hashed collection when this runs.
		SYSTEM.bytes = bytes.clone();
	}

	/**
	 * Creates an identifier holding the given bytes.
	 * 
	 * @param bytes the bytes; they are copied
	 * @return the identifier
	 */
	public static SystemID valueOf(byte[] bytes) {
		return new SystemID(bytes.clone());
	}

	/**
	 * @return a copy of the bytes of this identifier
	 */
	public byte[] getBytes() {
		// Returns a copy, so callers cannot change an identifier.
		return bytes.clone();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof SystemID) && Arrays.equals(bytes, ((SystemID) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// High nibble first. The & 0xF drops the sign extension of negative bytes, so the byte
			// -1 gives "ff".
			s.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
		}
		return s.toString();
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		Object o = input.readObject();
		// instanceof is false for null, so a null in the stream is rejected as well.
		if (!(o instanceof byte[])) {
			throw new IOException("Invalid system id.");
		}
		bytes = (byte[]) o;
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		output.writeObject(bytes);
	}

}
