package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;
import info.dalmeto.base.lease.Lease;

import java.io.IOException;

/**
 * A {@link DeviceRegistration} handles the registration of a device. The
 * registration itself holds a Lease for the device, which properly
 * handles and maintains the timings for a registration.
 * 
 * 
 */
public class DeviceRegistration implements ISerializable, Comparable<DeviceRegistration> {

   private long id;
   private Lease lease;
   private Pseudonym pseudonym;

   /**
    * Constructs an empty device registration. This constructor is
    * needed for the {@link ISerializable} interface.
    */
   public DeviceRegistration() { }

   /**
    * Constructs a new device registration for the given identifier. The
    * identifier should be unique within the registry and can be used to
    * keep track of the registrations.
    * @param id 
    *           to assign to this registration
    */
   public DeviceRegistration(long id) {
      this.id = id;
   }

   /**
    * Constructs a new device registration for the given identifier and
    * pseudonym. The identifier should be unique within the registry and can
    * be used to keep track of the registrations.
    * @param id 
    *           to assign to this registration
    * @param pseudonym
    *           to assign to this registration
    */
   public DeviceRegistration(long id, Pseudonym pseudonym) {
      this.id = id;
      this.pseudonym = pseudonym;
   }
   
   /**
    * Returns the identifier of this registration.
    * 
    * @return the identifier for this registration
    */
   public long getId() {
      return id;
   }

   /**
    * Sets the lease for this device registration.
    * 
    * @param lease
    *           to use for the current registration
    */
   public void setLease(Lease lease) {
      this.lease = lease;
   }
   
   /**
    * Returns the Lease for this registration.
    * 
    * @return the Lease for the current registration
    */
   public Lease getLease() {
      return lease;
   }
   
   /**
    * Sets the Pseudonym for this registration.
    * 
    * @param pseudonym
    *           to use for this registration
    */
   public void setPseudonym(Pseudonym pseudonym) {
      this.pseudonym = pseudonym;
   }
   
   /**
    * Returns the Pseudonym for this registration.
    * 
    * @return the Pseudonym for the current registration
    */
   public Pseudonym getPseudonym() {
      return pseudonym;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null)
         return false;
      if (obj.getClass() != getClass())
         return false;
      DeviceRegistration reg = (DeviceRegistration) obj;
      // Equality depends only on the id. The lease and the pseudonym are ignored, and a subclass
      // is never equal to this class.
      return reg.id == id;
   }

   @Override
   public int hashCode() {
      // Identifiers are cut down to their low 32 bits. Equal ids still give equal hashes, which is
      // what equals needs.
      return (int) id;
   }

   @Override
   public int compareTo(DeviceRegistration o) {
      // The natural order is by id and agrees with equals.
      return new Long(id).compareTo(o.getId());
   }

   @Override
   public void readObject(IObjectInput input) throws IOException {
      id = input.readLong();
      lease = (Lease) input.readObject();
      pseudonym = (Pseudonym) input.readObject();
   }

   @Override
   public void writeObject(IObjectOutput output) throws IOException {
      output.writeLong(id);
      output.writeObject(lease);
      output.writeObject(pseudonym);
   }

   @Override
   public String toString() {
      // This throws an exception if the pseudonym is null, as it is after DeviceRegistration(long)
      // or the no-argument constructor.
      return "ID(" + id + "/" + pseudonym.toString() + ")";
   }
}
