/*
 * Serializes a list of DataUpdate records compactly. Strings go into a shared StringIndex table,
 * and each update becomes a seven-int record of enum ordinals and table indexes. writeObject
 * writes the table, then the record count, then the records. readObject reads them in that same
 * order, bounds-checks each index, and appends the decoded updates to the held list.
 */
package eu.cysaria.system.communication.data;

import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.util.StringIndex;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerializableUpdates implements ISerializable {

	/* 0 - Update type
	 * 1 - Query
	 * 
	 * 1 - Subject type
	 * 2 - Subject value
	 * 
	 * 3 - Predicate type
	 * 4 - Predicate value
	 * 
	 * 5 - Object type
	 * 6 - Object value
	 */
	private static final int UPDATE_LENGTH = 7;

	private static final int UPDATE_TYPE = 0;

	// Query deletion parameter (only one).
	private static final int QUERY_VALUE = 1;

	/**
	 * Slot 1 is shared with QUERY_VALUE. A DELETE_QUERY record uses only slots 0 and 1, and its
	 * slots 2 to 6 stay zero.
	 */
	private static final int SUBJECT_NODE_TYPE = 1;

	private static final int SUBJECT_NODE_VALUE = 2;

	private static final int PREDICATE_NODE_TYPE = 3;

	private static final int PREDICATE_NODE_VALUE = 4;

	private static final int OBJECT_NODE_TYPE = 5;

	private static final int OBJECT_NODE_VALUE = 6;

	/**
	 * The list given to the constructor is kept, not copied. readObject appends to whichever list
	 * is held.
	 */
	private final List<DataUpdate> updates;

	public SerializableUpdates() {
		updates = new ArrayList<DataUpdate>();
	}

	public SerializableUpdates(List<DataUpdate> updates) {
		this.updates = updates;
	}

	/**
	 * Get list of updates.
	 * 
	 * @return List of updates.
	 */
	public List<DataUpdate> getUpdates() {
		return updates;
	}

	@Override
	public void readObject(IObjectInput stream) throws IOException {
		// Read strings.
		Object stringTable = stream.readObject();
		if (!(stringTable instanceof String[])) {
			throw new IOException("Invalid string table.");
		}
		String[] strings = (String[]) stringTable;
		
		// Read updates.
		int updateCount = stream.readInt();
		if (updateCount < 0) {
			throw new IOException("Invalid number of updates: " + updateCount);
		}
		// Counting down only controls how many records are read. Updates are still appended in
		// stream order.
		for (int i = updateCount; i > 0; --i) {
			Object updateObject = stream.readObject();
			// A record longer than seven ints is accepted, and only its first seven entries are
			// used.
			if (!(updateObject instanceof int[]) || ((int[]) updateObject).length < UPDATE_LENGTH) {
				throw new IOException("Invalid update record.");
			}
			int[] update = (int[]) updateObject;
			DataUpdate.UpdateType type = element(DataUpdate.UpdateType.values(), update[UPDATE_TYPE]);

			// Trivial update decoding.
			if (type == DataUpdate.UpdateType.DELETE_QUERY) {
				updates.add(new DataUpdate(type, element(strings, update[QUERY_VALUE])));
			}
			else {
				// Create three nodes
				DataNode subject = new DataNode( 
						element(DataNode.NodeType.values(), update[SUBJECT_NODE_TYPE]) ,
						element(strings, update[SUBJECT_NODE_VALUE]));
				DataNode predicate = new DataNode( 
						element(DataNode.NodeType.values(), update[PREDICATE_NODE_TYPE]) ,
						element(strings, update[PREDICATE_NODE_VALUE]));
				DataNode object = new DataNode( 
						element(DataNode.NodeType.values(), update[OBJECT_NODE_TYPE]) ,
						element(strings, update[OBJECT_NODE_VALUE]));

				// Combine nodes.
				DataTriple triple = new DataTriple(subject, predicate, object);
				updates.add(new DataUpdate(type, triple));
			}
		}
	}

	@Override
	public void writeObject(IObjectOutput stream) throws IOException {
		// Master string table.
		StringIndex index = new StringIndex();

		// Writing values.
		List<int[]> values = new ArrayList<int[]>(updates.size());
		// Updates are walked last to first, so values holds them reversed. The final loop walks
		// values backwards again, so the stream keeps the original order. For example, updates A,B
		// become values [B,A] and are written as A,B.
		for (int i = updates.size() - 1; i >= 0; --i) {
			// Get current update.
			DataUpdate u = updates.get(i);

			// Create value.
			int[] value = new int[UPDATE_LENGTH];
			// Ordinals are stored, so both sides must declare the UpdateType and NodeType
			// constants in the same order.
			value[UPDATE_TYPE] = u.getType().ordinal();
			
			// Trivial update encoding: update type and a query.
			if (u.getType() == DataUpdate.UpdateType.DELETE_QUERY) {
				value[QUERY_VALUE] = index.addString(u.getQuery());
			}
			else {
				// 3 nodes in a triple.
				value[SUBJECT_NODE_TYPE] = u.getTriple().getSubject().getType().ordinal();
				value[SUBJECT_NODE_VALUE] = index.addString(u.getTriple().getSubject().getValue());

				value[PREDICATE_NODE_TYPE] = u.getTriple().getPredicate().getType().ordinal();
				value[PREDICATE_NODE_VALUE] = index.addString(u.getTriple().getPredicate().getValue());

				value[OBJECT_NODE_TYPE] = u.getTriple().getObject().getType().ordinal();
				value[OBJECT_NODE_VALUE] = index.addString(u.getTriple().getObject().getValue());
			}
			values.add(value);
		}

		// The table is written before the records because readObject needs it to resolve their
		// indexes.
		stream.writeObject(index.getStrings());
		stream.writeInt(values.size());
		for (int i = values.size() - 1; i >= 0; --i)
			stream.writeObject(values.get(i));
	}

	/**
	 * Shared bounds check for enum ordinals and table indexes, so a corrupt stream gives an
	 * IOException. For example, index 3 into a three-string table throws "Invalid index: 3".
	 */
	private static <T> T element(T[] values, int index) throws IOException {
		if (index < 0 || index >= values.length) {
			throw new IOException("Invalid index: " + index);
		}
		return values[index];
	}
	
}
