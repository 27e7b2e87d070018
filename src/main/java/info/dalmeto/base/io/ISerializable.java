package info.dalmeto.base.io;

import java.io.IOException;

/**
 * An object that writes and reads its own fields through the middleware's object streams.
 * Implementations need a public constructor without arguments, and readObject must read the fields
 * in the order writeObject wrote them.
 */
public interface ISerializable {

	/**
	 * Reads the fields of this object.
	 * 
	 * @param input the stream to read from
	 * @throws IOException if the stream cannot be read
	 */
	public void readObject(IObjectInput input) throws IOException;

	/**
	 * Writes the fields of this object.
	 * 
	 * @param output the stream to write to
	 * @throws IOException if the stream cannot be written
	 */
	public void writeObject(IObjectOutput output) throws IOException;

}
