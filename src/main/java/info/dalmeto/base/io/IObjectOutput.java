package info.dalmeto.base.io;

import java.io.IOException;

/**
 * Writes primitive values, strings of any length and objects for an IObjectInput.
 */
public interface IObjectOutput {

	/**
	 * @param value the int to write
	 * @throws IOException if the stream cannot be written
	 */
	public void writeInt(int value) throws IOException;

	/**
	 * @param value the long to write
	 * @throws IOException if the stream cannot be written
	 */
	public void writeLong(long value) throws IOException;

	/**
	 * @param value the string to write, may be null
	 * @throws IOException if the stream cannot be written
	 */
	public void writeUTF(String value) throws IOException;

	/**
	 * @param value the object to write: null, a boxed primitive, a string, an array, an
	 *            ISerializable or a Throwable
	 * @throws IOException if the stream cannot be written or the object is not supported
	 */
	public void writeObject(Object value) throws IOException;

}
