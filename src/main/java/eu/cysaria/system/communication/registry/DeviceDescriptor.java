package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.system.security.AbstractSignature;
import eu.cysaria.system.security.ISignable;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;
import info.dalmeto.base.system.DeviceDescription;
import info.dalmeto.base.system.PluginDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link DeviceDescriptor} instance describes one device through its
 * pseudonym, its device description and its plug-in descriptions. It can
 * carry signatures over the signable part of its content.
 */
public class DeviceDescriptor implements ISerializable, ISignable {

   /**
    * The array is never null by default, so writeObject can always write its length.
    */
   private PluginDescription[] pluginDescriptions = new PluginDescription[0]; //TODO ordered
   private DeviceDescription deviceDescription;
   private Pseudonym pseudonym;

   /**
    * The signatures are null until they are set or read. writeObject writes a null list as a count
    * of 0, and readObject always gives back a list, possibly empty.
    */
   private List<AbstractSignature> signatures;

   /**
    * Sets the device description for this device descriptor.
    * 
    * @param description
    *           of the device
    */
   public void setDeviceDescription(DeviceDescription description) {
      this.deviceDescription = description;
   }

   /**
    * Returns the device description.
    * 
    * @return the device description
    */
   public DeviceDescription getDeviceDescription() {
      return deviceDescription;
   }

   /**
    * Returns the registered plug-ins of this device.
    * 
    * @return the plug-ins in use by this device
    */
   public PluginDescription[] getPluginDescriptions() {
      return pluginDescriptions;
   }
   
   /**
    * Gets the signatures of this descriptor.
    * 
    * @return the signatures of this descriptor
    */
   public List<AbstractSignature> getSignatures() {
      return signatures;
   }
   
   /**
    * Sets the plug-in descriptions for this device.
    * 
    * @param pluginDescriptions
    *           to use in this device description
    */
   public void setPluginDescriptions(PluginDescription[] pluginDescriptions) {
      this.pluginDescriptions = pluginDescriptions;
   }

   /**
    * Sets the pseudonym contained in this descriptor.
    * 
    * @param pseudonym
    *           to set as this descriptor's pseudonym
    */
   public void setPseudonym(Pseudonym pseudonym) {
      this.pseudonym = pseudonym;
   }
   
   /**
    * Sets the signatures of this descriptor.
    * 
    * @param signatures
    *           to set for this descriptor
    */
   public void setSignatures(List<AbstractSignature> signatures) {
      this.signatures = signatures;
   }

   /**
    * Returns the pseudonym for this descriptor.
    * 
    * @return the pseudonym of this descriptor
    */
   public Pseudonym getPseudonym() {
      return pseudonym;
   }

   @Override
   public void readObject(IObjectInput input) throws IOException {
      pseudonym = (Pseudonym) input.readObject();
      deviceDescription = (DeviceDescription) input.readObject();

      // A negative count is rejected. Without this check the loop would silently read zero entries
      // and leave the stream out of step with the data.
      int size = input.readInt();
      if (size < 0) {
         throw new IOException("Illegal number of plug-in descriptions: " + size);
      }
      List<PluginDescription> descriptions = new ArrayList<PluginDescription>();
      for (int i = 0; i < size; i++) {
         descriptions.add((PluginDescription) input.readObject());
      }
      pluginDescriptions = descriptions.toArray(new PluginDescription[descriptions.size()]);
      
      int signaturesSize = input.readInt();
      if (signaturesSize < 0) {
         throw new IOException("Illegal number of signatures: " + signaturesSize);
      }
      signatures = new ArrayList<AbstractSignature>();
      for (int i = 0; i < signaturesSize; i++) {
         signatures.add((AbstractSignature) input.readObject());
      }
   }

   @Override
   public void writeObject(IObjectOutput output) throws IOException {
      // The order of fields is pseudonym, device description, plug-in count and entries, then
      // signature count and entries. It must match readObject exactly.
      output.writeObject(pseudonym);
      output.writeObject(deviceDescription);

      output.writeInt(pluginDescriptions.length);
      for (PluginDescription description : pluginDescriptions) {
         output.writeObject(description);
      }
      
      if (signatures == null) {
         output.writeInt(0);
      } else {
         output.writeInt(signatures.size());
         for (AbstractSignature signature : signatures) {
            output.writeObject(signature);
         }
      }
   }

   @Override
   public void writeSignable(IObjectOutput output) throws IOException {
      // This is the same as the first part of writeObject but without the signatures, so the
      // signed bytes never include the signatures themselves.
      output.writeObject(pseudonym);
      output.writeObject(deviceDescription);

      output.writeInt(pluginDescriptions.length);
      for (PluginDescription description : pluginDescriptions) {
         output.writeObject(description);
      }
   }

}
