package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a device: its system id, name, type and the ids of the objects it exports. The
 * services are written in the order they were added.
 */
public class DeviceDescription implements ISerializable {

	private SystemID systemID;

	private String name;

	private short type;

	/**
	 * The services are kept as a list, so they are written in the order they were added.
	 */
	private final List<ObjectID> services = new ArrayList<ObjectID>();

	/**
	 * Creates an empty description, needed for deserialization.
	 */
	public DeviceDescription() {
		// Nothing to do
	}

	/**
	 * Creates a description without services.
	 * 
	 * @param systemID the system id of the device
	 * @param name the name of the device
	 * @param type the type of the device
	 */
	public DeviceDescription(SystemID systemID, String name, short type) {
		this.systemID = systemID;
		this.name = name;
		this.type = type;
	}

	/**
	 * @return the system id of the device
	 */
	public SystemID getSystemID() {
		return systemID;
	}

	/**
	 * Adds an exported object, if it is not listed yet.
	 * 
	 * @param service the id of the object
	 */
	public synchronized void addService(ObjectID service) {
		// The contains check uses ObjectID.equals, so adding the same value twice lists it once.
		if (!services.contains(service)) {
			services.add(service);
		}
	}

	/**
	 * Removes an exported object.
	 * 
	 * @param service the id of the object
	 */
	public synchronized void removeService(ObjectID service) {
		services.remove(service);
	}

	/**
	 * @param service the id of an object
	 * @return whether the device exports the object
	 */
	public synchronized boolean hasService(ObjectID service) {
		return services.contains(service);
	}

	@Override
	public String toString() {
		return name + "(" + systemID + ")";
	}

	@Override
	public synchronized void readObject(IObjectInput input) throws IOException {
		// The read order must match writeObject: system id, name, type, count, then that many
		// object ids.
		systemID = (SystemID) input.readObject();
		name = input.readUTF();
		// The type is written with writeInt and cast back here. Any short value survives the round
		// trip.
		type = (short) input.readInt();
		// The list is cleared first, so reading into a used instance replaces its services instead
		// of appending to them.
		services.clear();
		int size = input.readInt();
		for (int i = 0; i < size; i++) {
			services.add((ObjectID) input.readObject());
		}
	}

	@Override
	public synchronized void writeObject(IObjectOutput output) throws IOException {
		output.writeObject(systemID);
		output.writeUTF(name);
		output.writeInt(type);
		output.writeInt(services.size());
		for (int i = 0; i < services.size(); i++) {
			output.writeObject(services.get(i));
		}
	}

}
