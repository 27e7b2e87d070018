package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * The address of a system, or of an object exported by a system.
 */
public class ReferenceID implements ISerializable {

	private SystemID system;

	private ObjectID object;

	/**
	 * Creates an empty reference, to be filled by {@link #readObject(IObjectInput)}.
	 */
	public ReferenceID() {
		// Nothing to do
	}

	/**
	 * Creates a reference to a system.
	 * 
	 * @param system the system
	 */
	public ReferenceID(SystemID system) {
		this(system, null);
	}

	/**
	 * Creates a reference to an object of a system.
	 * 
	 * @param system the system
	 * @param object the object, may be null
	 */
	public ReferenceID(SystemID system, ObjectID object) {
		this.system = system;
		this.object = object;
	}

	/**
	 * @return the system
	 */
	public SystemID getSystem() {
		return system;
	}

	/**
	 * @return the object, or null if this reference names a system only
	 */
	public ObjectID getObject() {
		return object;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ReferenceID)) {
			return false;
		}
		ReferenceID r = (ReferenceID) o;
		// A null part equals only a null part, so two references with neither system nor object
		// are equal.
		return equal(system, r.system) && equal(object, r.object);
	}

	private static boolean equal(Object a, Object b) {
		return (a == null) ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Null parts hash as 0, which keeps this consistent with equals. For example, a system
		// hashing to 5 with no object gives 155.
		return ((system == null) ? 0 : system.hashCode()) * 31 + ((object == null) ? 0 : object.hashCode());
	}

	@Override
	public String toString() {
		return system + "/" + object;
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		// The read order must match writeObject: system, then object. A value of another type in
		// the stream makes the cast throw ClassCastException.
		system = (SystemID) input.readObject();
		object = (ObjectID) input.readObject();
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		output.writeObject(system);
		output.writeObject(object);
	}

}
