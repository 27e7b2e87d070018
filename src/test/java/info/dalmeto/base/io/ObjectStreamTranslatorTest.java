/*
 * Checks that ObjectStreamTranslator writes an object graph the same way on every write and reads
 * it back, using a tree of ISerializable nodes that holds primitives, a long multibyte string,
 * arrays, nulls, a reference id and an exception. A class name can be registered under an
 * abbreviation that replaces the name in the bytes, and an unregistered abbreviation makes reading
 * fail with IOException.
 */
package info.dalmeto.base.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ObjectID;
import info.dalmeto.base.system.ReferenceID;
import info.dalmeto.base.system.SystemID;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * Tests the codec of ObjectStreamTranslator.
 */
public class ObjectStreamTranslatorTest {

	/**
	 * A serializable node holding one value of any kind and its children.
	 */
	public static class Node implements ISerializable {

		/**
		 * Written with writeObject, so it can hold any value the stream supports, including an
		 * array of mixed values.
		 */
		Object value;

		String text;

		/**
		 * Written as one object, so the array travels with its null entries.
		 */
		Node[] children;

		/**
		 * Creates an empty node.
		 */
		public Node() {
			// Nothing to do
		}

		Node(Object value, String text, Node[] children) {
			this.value = value;
			this.text = text;
			this.children = children;
		}

		/**
		 * Reads the fields in the same order writeObject writes them: value, text, children.
		 */
		@Override
		public void readObject(IObjectInput input) throws IOException {
			value = input.readObject();
			text = input.readUTF();
			children = (Node[]) input.readObject();
		}

		@Override
		public void writeObject(IObjectOutput output) throws IOException {
			output.writeObject(value);
			output.writeUTF(text);
			output.writeObject(children);
		}

	}

	/**
	 * A serializable class written under an abbreviation.
	 */
	public static class Abbreviated extends Node {

		/**
		 * Creates an empty node.
		 */
		public Abbreviated() {
			// Nothing to do
		}

	}

	@Test
	public void graphReadsBackEqual() throws IOException {
		// 70000 copies of a two-byte UTF-8 character make 140000 bytes, well past 65535.
		char[] chars = new char[70000];
		Arrays.fill(chars, '\u00e4');
		String big = new String(chars);
		// 1L << 40 lies outside the int range, and the SystemID is one below Long.MAX_VALUE.
		Object[] values = new Object[] { null, Boolean.TRUE, Byte.valueOf((byte) -3), Short.valueOf((short) 300),
				Integer.valueOf(-7), Long.valueOf(1L << 40), Double.valueOf(0.5), big, new byte[] { 1, 2 },
				new int[] { 3, -4 }, new String[] { "a", null },
				new ReferenceID(new SystemID(9223372036854775806L), new ObjectID(100)),
				new IllegalStateException("boom") };
		Node root = new Node(values, big, new Node[] { new Node(null, null, null), null });

		byte[] bytes = ObjectStreamTranslator.toBytes(root);
		// Two writes of the same graph give identical bytes.
		assertArrayEquals(bytes, ObjectStreamTranslator.toBytes(root));
		Node read = (Node) ObjectStreamTranslator.fromBytes(bytes);
		// Writing the copy again gives the same bytes, so every value in the graph came back equal
		assertArrayEquals(bytes, ObjectStreamTranslator.toBytes(read));
		Object[] readValues = (Object[]) read.value;
		assertEquals(big, read.text);
		// The null entry of the children array survives the trip.
		assertNull(read.children[1]);
		assertEquals(values[11], readValues[11]);
		// The exception comes back with its own class and message.
		assertEquals(IllegalStateException.class, readValues[12].getClass());
		assertEquals("boom", ((Throwable) readValues[12]).getMessage());

		// A throwable that is no Exception comes back wrapped
		Object error = ObjectStreamTranslator.fromBytes(ObjectStreamTranslator.toBytes(new AssertionError("bad")));
		assertTrue(error instanceof InvocationException);
	}

	@Test
	public void abbreviations() throws IOException {
		// Read as ISO-8859-1 each byte maps to one char, so the written bytes can be searched for
		// the abbreviation and must not contain the full class name.
		ObjectStreamTranslator.register(Abbreviated.class.getName(), ";T_AB");
		byte[] bytes = ObjectStreamTranslator.toBytes(new Abbreviated());
		String text = new String(bytes, "ISO-8859-1");
		assertTrue(text.contains(";T_AB"));
		assertFalse(text.contains(Abbreviated.class.getName()));
		assertEquals(Abbreviated.class, ObjectStreamTranslator.fromBytes(bytes).getClass());

		// An unregistered abbreviation of the same length keeps every byte offset, so reading has
		// to fail with IOException.
		byte[] unknown = text.replace(";T_AB", ";T_ZZ").getBytes("ISO-8859-1");
		try {
			ObjectStreamTranslator.fromBytes(unknown);
			fail("unknown abbreviation read");
		} catch (IOException e) {
			// expected
		}
	}

}
