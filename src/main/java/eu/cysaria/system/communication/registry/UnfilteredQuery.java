/*
 * Answers a device query by merging every descriptor list in the pseudonym-keyed index into one
 * DeviceListResult, with no filtering. The query holds no state, so its serialization methods read
 * and write nothing.
 */
package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class UnfilteredQuery extends AbstractDeviceQuery<DeviceListResult> {	

	
	@Override
	public DeviceListResult execute(Map<Pseudonym, List<DeviceDescriptor>> index) {
		DeviceListResult result = new DeviceListResult();		
		for (Pseudonym pseudonym : index.keySet()) {
			result.getDescriptors().addAll(index.get(pseudonym));
		}
		return result;
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
	}

}
