/*
 * Wraps CompactSparqlQueryResults for the transport layer: writeObject sends variables, strings, a
 * solution count and each int[] solution, and readObject reads them back in that same order.
 * Results must be set, by the constructor or by readObject, before writeObject is called.
 */
package eu.cysaria.system.communication.query;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerializableResults implements ISerializable {
	private CompactSparqlQueryResults results;
	
	public SerializableResults() {
		// Nothing to do
	}
	
	public SerializableResults(CompactSparqlQueryResults results) {
		this.results = results;
	}
	
	public CompactSparqlQueryResults getResults() {
		return results;
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		String[] variables = (String[])input.readObject();
		String[] strings = (String[])input.readObject();
		int count = input.readInt();
		// Rejects a negative count; a count of zero yields an empty solution list.
		if (count < 0) {
			throw new IOException("Illegal number of solutions: " + count);
		}
		List<int[]> solutions = new ArrayList<int[]>();
		// The loop only counts down; rows are appended in arrival order, so rows written as 0, 1,
		// 2 are read back as 0, 1, 2.
		for (int i=count-1; i>=0; i--) {
			solutions.add((int[])input.readObject());
		}
		this.results = new CompactSparqlQueryResults(variables, strings, solutions);
	}
	
	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		output.writeObject(results.getVariables());
		output.writeObject(results.getStrings());
		List<int[]> solutions = results.getSolutions();
		int size = solutions.size();
		output.writeInt(size);
		for (int i=0; i<size; i++) {
			output.writeObject(solutions.get(i));
		}			
	}
}
