package eu.cysaria.system.communication.registry;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * A {@link DeviceDescriptorRDF} instance contains additional fields for storing
 * RDF data and a method to generate an NCName from the pseudonym.
 */
public class DeviceDescriptorRDF extends DeviceDescriptor implements ISerializable{

	public static final String PSEUDONYM_NCNAME_PREFIX = "_";
	
	String rdf;
	String rdfFormat;

	/**
	 * Generates an NCName for the JENA Model (NC_Names cannot start with special characters).
	 * @return the pseudonym text without its first and last character, prefixed
	 *         with {@link #PSEUDONYM_NCNAME_PREFIX}
	 */
	public String getURI() {
		String pseudonymText = getPseudonym().toString();

		// The first and last characters of the pseudonym text are cut off and the prefix is added.
		// A text shorter than 2 characters throws an exception.
		return PSEUDONYM_NCNAME_PREFIX + pseudonymText.substring(1, pseudonymText.length() - 1);
	}
	
	/**{@inheritDoc}**/
	@Override
	public void readObject(IObjectInput input) throws IOException {
		super.readObject(input);
		// The RDF fields follow the base fields in the order format then data, which matches
		// writeObject. Neither field may be null when written.
		rdfFormat = input.readUTF();
		rdf = input.readUTF();
	}

	/**{@inheritDoc}**/
	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		super.writeObject(output);
		output.writeUTF(rdfFormat);
		output.writeUTF(rdf);
	}

	public String getRDF() {
		return rdf;
	}

	public void setRDF(String rdf) {
		this.rdf = rdf;
	}

	public String getRDFFormat() {
		return rdfFormat;
	}

	public void setRDFFormat(String rdfFormat) {
		this.rdfFormat = rdfFormat;
	}
}
