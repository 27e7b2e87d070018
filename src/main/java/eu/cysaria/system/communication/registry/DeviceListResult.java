package eu.cysaria.system.communication.registry;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The {@link DeviceListResult} class lists the result(s) of lookup or find
 * requests for a device description.
 */
public class DeviceListResult extends AbstractDeviceResult {
   /**
    * readObject appends to this list rather than replacing it, so reading into a list that already
    * has entries keeps them.
    */
   private List<DeviceDescriptor> descriptors = new LinkedList<DeviceDescriptor>();

   /**
    * Returns the list of device descriptors.
    * 
    * @return this result's contained device descriptors
    */
   public List<DeviceDescriptor> getDescriptors() {
      return descriptors;
   }

   @Override
   public void readObject(IObjectInput input) throws IOException {
      // A negative size is not rejected here; the loop simply runs zero times.
      int size = input.readInt();
      for (int i = 0; i < size; i++) {
         descriptors.add((DeviceDescriptor) input.readObject());
      }
   }

   @Override
   public void writeObject(IObjectOutput output) throws IOException {
      output.writeInt(descriptors.size());
      for (DeviceDescriptor device : descriptors) {
         output.writeObject(device);
      }
   }
}
