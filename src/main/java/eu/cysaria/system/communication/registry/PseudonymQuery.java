package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The {@link PseudonymQuery} class looks up the device descriptors registered
 * for a certain pseudonym in the registry's index.
 */
public class PseudonymQuery extends AbstractDeviceQuery<DeviceListResult> {
   private Pseudonym pseudonym;

   /**
    * Sets the pseudonym to look up in a map of device descriptors.
    * 
    * @param pseudonym
    *           to look up
    */
   public void setPseudonym(Pseudonym pseudonym) {
      this.pseudonym = pseudonym;
   }

   /**
    * Returns the pseudonym to look up in the index of registered devices on a
    * registry.
    * 
    * @return the pseudonym to look up
    */
   public Pseudonym getPseudonym() {
      return pseudonym;
   }

   @Override
   public DeviceListResult execute(Map<Pseudonym, List<DeviceDescriptor>> index) {
      DeviceListResult result = new DeviceListResult();
      // An unknown or null pseudonym gives an empty result rather than null.
      if (index.containsKey(pseudonym)) {
         // The entries are copied into a new list, so later changes to the index list do not show
         // in the result, but the descriptor objects themselves are shared.
         result.getDescriptors().addAll(index.get(pseudonym));
      }
      return result;
   }

   @Override
   public void readObject(IObjectInput input) throws IOException {
      // The pseudonym is read as a whole object, which mirrors writeObject, and it may be null.
      pseudonym = (Pseudonym) input.readObject();
   }

   @Override
   public void writeObject(IObjectOutput output) throws IOException {
      output.writeObject(pseudonym);
   }

}
