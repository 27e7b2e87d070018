package info.dalmeto.base.io;

import java.io.IOException;

/**
 * Reads primitive values, strings and objects written by an IObjectOutput.
 */
public interface IObjectInput {

	/**
	 * @return the next int
	 * @throws IOException if the stream cannot be read
	 */
	public int readInt() throws IOException;

	/**
	 * @return the next long
	 * @throws IOException if the stream cannot be read
	 */
	public long readLong() throws IOException;

	/**
	 * @return the next string, may be null
	 * @throws IOException if the stream cannot be read
	 */
	public String readUTF() throws IOException;

	/**
	 * @return the next object, may be null
	 * @throws IOException if the stream cannot be read or holds an unknown class
	 */
	public Object readObject() throws IOException;

}
