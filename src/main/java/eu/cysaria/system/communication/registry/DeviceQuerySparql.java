/*
 * A device query that carries a pseudonym and a SPARQL query string across the wire, serialized as
 * the pseudonym's own fields followed by the query text; it does not filter the index itself.
 */
package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DeviceQuerySparql extends AbstractDeviceQuery<DeviceListResult> {
	Pseudonym myself = null;

	String sparqlQuery = null;
   
	/**
	 * The no-argument constructor creates an empty Pseudonym so that readObject can fill it in
	 * place; without it, myself would be null during deserialization.
	 */
	public DeviceQuerySparql() {
		this.myself = new Pseudonym();
	}
	
	public DeviceQuerySparql(Pseudonym myself, String sparqlQuery) {
		this.myself = myself;
		this.sparqlQuery = sparqlQuery;
	}
	
	@Override
	public void readObject(IObjectInput input) throws IOException {
	    // Reads in the same order writeObject writes: the pseudonym's fields first, then the query
	    // as a UTF string.
	    myself.readObject(input);
	    sparqlQuery = input.readUTF();
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		myself.writeObject(output);
		output.writeUTF(sparqlQuery);
	}
	
	@Override
	public DeviceListResult execute(Map<Pseudonym, List<DeviceDescriptor>> index) {
		return null;
	}
	
	public Pseudonym getMyself() {
        return myself;
    }
	
	public String getSparqlQuery() {
        return sparqlQuery;
    }
}
