package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * The identifier of an object exported by a system. Two identifiers are equal if their values are
 * equal.
 */
public final class ObjectID implements ISerializable {

	private int id;

	/**
	 * Creates an identifier with the value 0, to be filled by {@link #readObject(IObjectInput)}.
	 */
	public ObjectID() {
		// Nothing to do
	}

	/**
	 * Creates an identifier.
	 * 
	 * @param id the value
	 */
	public ObjectID(int id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on the value, so an id that was read from the wire finds the
		// skeleton registered under the same value.
		return (o instanceof ObjectID) && ((ObjectID) o).id == id;
	}

	@Override
	public int hashCode() {
		// The hash is the value, consistent with equals.
		return id;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		id = input.readInt();
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		output.writeInt(id);
	}

}
