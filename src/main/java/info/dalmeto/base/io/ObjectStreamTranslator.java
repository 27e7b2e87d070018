package info.dalmeto.base.io;

import info.dalmeto.base.system.InvocationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes and reads objects as bytes: null, Boolean, Byte, Short, Integer, Long, Double, String,
 * byte[], int[], String[], Object[], any ISerializable and any Throwable. Each value is written as
 * a one-byte tag followed by its content. The same object always gives the same bytes.
 * <p>
 * ISerializable objects are written with their class name, or with an abbreviation registered by
 * {@link #register(String, String)}. Abbreviations start with ';'.
 */
public final class ObjectStreamTranslator {

	/**
	 * The tag values are written to the wire. Writer and reader must agree on them, and changing
	 * one makes bytes written earlier unreadable.
	 */
	private static final byte TAG_NULL = 0;

	private static final byte TAG_BOOLEAN = 1;

	private static final byte TAG_BYTE = 2;

	private static final byte TAG_SHORT = 3;

	private static final byte TAG_INTEGER = 4;

	private static final byte TAG_LONG = 5;

	private static final byte TAG_DOUBLE = 6;

	private static final byte TAG_STRING = 7;

	private static final byte TAG_BYTES = 8;

	private static final byte TAG_INTS = 9;

	private static final byte TAG_STRINGS = 10;

	private static final byte TAG_OBJECTS = 11;

	private static final byte TAG_SERIALIZABLE = 12;

	private static final byte TAG_THROWABLE = 13;

	/**
	 * Java class names never start with ';', so a name with this prefix can only be an
	 * abbreviation.
	 */
	private static final String ABBREVIATION_PREFIX = ";";

	private static final String UTF8 = "UTF-8";

	/**
	 * Both sides must register the same pairs before an abbreviated object is read; otherwise
	 * reading fails with "Unknown abbreviation".
	 */
	private static final Map<String, String> ABBREVIATIONS = new HashMap<String, String>();

	private static final Map<String, String> CLASS_NAMES = new HashMap<String, String>();

	private ObjectStreamTranslator() {
		// Nothing to do
	}

	/**
	 * Registers an abbreviation that is written instead of a class name.
	 * 
	 * @param className the full name of an ISerializable class
	 * @param abbreviation the abbreviation, starting with ';'
	 */
	public static synchronized void register(String className, String abbreviation) {
		// Both maps are updated under the class lock that the lookups also take.
		ABBREVIATIONS.put(className, abbreviation);
		CLASS_NAMES.put(abbreviation, className);
	}

	private static synchronized String getAbbreviation(String className) {
		return ABBREVIATIONS.get(className);
	}

	private static synchronized String getClassName(String abbreviation) {
		return CLASS_NAMES.get(abbreviation);
	}

	/**
	 * Writes an object into a byte array.
	 * 
	 * @param object the object
	 * @return the bytes
	 * @throws IOException if the object is not supported
	 */
	public static byte[] toBytes(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The output does not buffer, so the bytes are complete without a flush.
		createOutput(bytes).writeObject(object);
		return bytes.toByteArray();
	}

	/**
	 * Reads an object from a byte array written by {@link #toBytes(Object)}.
	 * 
	 * @param bytes the bytes
	 * @return the object
	 * @throws IOException if the bytes are invalid or name an unknown class
	 */
	public static Object fromBytes(byte[] bytes) throws IOException {
		return new Input(new ByteArrayInputStream(bytes)).readObject();
	}

	/**
	 * Creates an object output that writes to a stream. The output does not buffer.
	 * 
	 * @param stream the stream
	 * @return the object output
	 */
	public static IObjectOutput createOutput(OutputStream stream) {
		return new Output(stream);
	}

	/**
	 * Writes values to a DataOutputStream.
	 */
	private static final class Output implements IObjectOutput {

		private final DataOutputStream out;

		Output(OutputStream stream) {
			this.out = new DataOutputStream(stream);
		}

		public void writeInt(int value) throws IOException {
			out.writeInt(value);
		}

		public void writeLong(long value) throws IOException {
			out.writeLong(value);
		}

		public void writeUTF(String value) throws IOException {
			if (value == null) {
				// A length of -1 marks null, so null and "" stay distinct. For example, "ab" is
				// written as 00 00 00 02 61 62, and the length counts UTF-8 bytes, not characters.
				out.writeInt(-1);
				return;
			}
			byte[] b = value.getBytes(UTF8);
			out.writeInt(b.length);
			out.write(b);
		}

		public void writeObject(Object value) throws IOException {
			if (value == null) {
				out.writeByte(TAG_NULL);
			} else if (value instanceof Boolean) {
				out.writeByte(TAG_BOOLEAN);
				out.writeBoolean(((Boolean) value).booleanValue());
			} else if (value instanceof Byte) {
				out.writeByte(TAG_BYTE);
				out.writeByte(((Byte) value).byteValue());
			} else if (value instanceof Short) {
				out.writeByte(TAG_SHORT);
				out.writeShort(((Short) value).shortValue());
			} else if (value instanceof Integer) {
				out.writeByte(TAG_INTEGER);
				out.writeInt(((Integer) value).intValue());
			} else if (value instanceof Long) {
				out.writeByte(TAG_LONG);
				out.writeLong(((Long) value).longValue());
			} else if (value instanceof Double) {
				out.writeByte(TAG_DOUBLE);
				out.writeDouble(((Double) value).doubleValue());
			} else if (value instanceof String) {
				out.writeByte(TAG_STRING);
				writeUTF((String) value);
			} else if (value instanceof byte[]) {
				byte[] b = (byte[]) value;
				out.writeByte(TAG_BYTES);
				out.writeInt(b.length);
				out.write(b);
			} else if (value instanceof int[]) {
				int[] a = (int[]) value;
				out.writeByte(TAG_INTS);
				out.writeInt(a.length);
				for (int i = 0; i < a.length; i++) {
					out.writeInt(a[i]);
				}
			} else if (value instanceof String[]) {
				// This branch must stay before the Object[] one. A String[] is also an Object[]
				// and would otherwise be written with TAG_OBJECTS.
				String[] a = (String[]) value;
				out.writeByte(TAG_STRINGS);
				out.writeInt(a.length);
				for (int i = 0; i < a.length; i++) {
					writeUTF(a[i]);
				}
			} else if (value instanceof Object[]) {
				Object[] a = (Object[]) value;
				out.writeByte(TAG_OBJECTS);
				// The component type's name lets the reader rebuild an array of the same type.
				// Elements are written recursively, each with its own tag.
				writeUTF(a.getClass().getComponentType().getName());
				out.writeInt(a.length);
				for (int i = 0; i < a.length; i++) {
					writeObject(a[i]);
				}
			} else if (value instanceof ISerializable) {
				// This branch is checked before Throwable, so a Throwable that is also
				// ISerializable keeps its fields.
				String name = value.getClass().getName();
				String abbreviation = getAbbreviation(name);
				out.writeByte(TAG_SERIALIZABLE);
				writeUTF((abbreviation == null) ? name : abbreviation);
				((ISerializable) value).writeObject(this);
			} else if (value instanceof Throwable) {
				// Only the class name and the message travel; the stack trace and the cause are
				// dropped.
				out.writeByte(TAG_THROWABLE);
				writeUTF(value.getClass().getName());
				writeUTF(((Throwable) value).getMessage());
			} else {
				// Types not listed, such as Character, Float or long[], are rejected here.
				throw new IOException("Unsupported type: " + value.getClass().getName());
			}
		}

	}

	/**
	 * Reads values from a DataInputStream.
	 */
	private static final class Input implements IObjectInput {

		private final DataInputStream in;

		Input(InputStream stream) {
			this.in = new DataInputStream(stream);
		}

		public int readInt() throws IOException {
			return in.readInt();
		}

		public long readLong() throws IOException {
			return in.readLong();
		}

		public String readUTF() throws IOException {
			int length = in.readInt();
			// Any negative length reads as null, mirroring writeUTF.
			if (length < 0) {
				return null;
			}
			byte[] b = new byte[length];
			in.readFully(b);
			return new String(b, UTF8);
		}

		public Object readObject() throws IOException {
			byte tag = in.readByte();
			switch (tag) {
			case TAG_NULL:
				return null;
			case TAG_BOOLEAN:
				return Boolean.valueOf(in.readBoolean());
			case TAG_BYTE:
				return Byte.valueOf(in.readByte());
			case TAG_SHORT:
				return Short.valueOf(in.readShort());
			case TAG_INTEGER:
				return Integer.valueOf(in.readInt());
			case TAG_LONG:
				return Long.valueOf(in.readLong());
			case TAG_DOUBLE:
				return Double.valueOf(in.readDouble());
			case TAG_STRING:
				return readUTF();
			case TAG_BYTES: {
				// readLength rejects negative lengths, which would otherwise escape as
				// NegativeArraySizeException.
				byte[] b = new byte[readLength()];
				in.readFully(b);
				return b;
			}
			case TAG_INTS: {
				int[] a = new int[readLength()];
				for (int i = 0; i < a.length; i++) {
					a[i] = in.readInt();
				}
				return a;
			}
			case TAG_STRINGS: {
				String[] a = new String[readLength()];
				for (int i = 0; i < a.length; i++) {
					a[i] = readUTF();
				}
				return a;
			}
			case TAG_OBJECTS: {
				Class<?> component = loadClass(readUTF());
				// A typed array is created, so a written Foo[] comes back as Foo[] and not as
				// Object[].
				Object[] a = (Object[]) Array.newInstance(component, readLength());
				for (int i = 0; i < a.length; i++) {
					a[i] = readObject();
				}
				return a;
			}
			case TAG_SERIALIZABLE:
				return readSerializable();
			case TAG_THROWABLE:
				return readThrowable();
			default:
				throw new IOException("Invalid tag: " + tag);
			}
		}

		private int readLength() throws IOException {
			int length = in.readInt();
			if (length < 0) {
				throw new IOException("Invalid length: " + length);
			}
			return length;
		}

		private Object readSerializable() throws IOException {
			String name = readUTF();
			// A name without the prefix is taken as a class name as it is.
			if (name != null && name.startsWith(ABBREVIATION_PREFIX)) {
				String className = getClassName(name);
				if (className == null) {
					throw new IOException("Unknown abbreviation: " + name);
				}
				name = className;
			}
			Class<?> c = loadClass(name);
			// This check runs before any constructor, so a named class that is not ISerializable
			// is never instantiated.
			if (!ISerializable.class.isAssignableFrom(c)) {
				throw new IOException("Not serializable: " + name);
			}
			ISerializable object;
			try {
				// The class needs a public constructor without arguments. Any failure becomes an
				// IOException that carries only the message.
				object = (ISerializable) c.getConstructor().newInstance();
			} catch (Exception e) {
				throw new IOException("Cannot create " + name + ": " + e);
			}
			object.readObject(this);
			return object;
		}

		private Throwable readThrowable() throws IOException {
			String name = readUTF();
			String message = readUTF();
			try {
				Class<?> c = Class.forName(name);
				// Only Exception subclasses with a public String constructor are rebuilt. Errors
				// and everything else come back as an InvocationException holding the name and
				// message.
				if (Exception.class.isAssignableFrom(c)) {
					Constructor<?> constructor = c.getConstructor(String.class);
					return (Throwable) constructor.newInstance(message);
				}
			} catch (Exception e) {
				// Not rebuilt: wrapped below
			}
			return new InvocationException(name + ": " + message);
		}

		private Class<?> loadClass(String name) throws IOException {
			if (name == null) {
				throw new IOException("Missing class name.");
			}
			try {
				// Class.forName(String) resolves the name with the class loader of this class.
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new IOException("Unknown class: " + name);
			}
		}

	}

}
