package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;

import java.io.IOException;

/**
 * The {@link PseudonymDeviceIdentifier} class is a representation for the
 * identification of device descriptors, using a {@link Pseudonym} as
 * unique identifier.
 * 
 */
public class PseudonymDeviceIdentifier {

   private Pseudonym pseudonym;

   /**
    * Constructs a new pseudonym device identifier without a pseudonym.
    */
   public PseudonymDeviceIdentifier() {
      // Until readObject or another constructor sets a pseudonym, asString and isEquals throw an
      // exception.
      pseudonym = null;
   }

   /**
    * Constructs a new pseudonym device identifier with the given pseudonym.
    * This constructor directly adds the reference to the pseudonym, and thus
    * creates a shared reference.
    * 
    * @param pseudonym
    *           to add to this device identifier
    */
   public PseudonymDeviceIdentifier(Pseudonym pseudonym) {
      this.pseudonym = pseudonym;
   }

   /**
    * Constructs a new pseudonym device identifier as a copy for the given
    * device identifier.
    * 
    * @param identifier
    *           to clone
    */
   public PseudonymDeviceIdentifier(PseudonymDeviceIdentifier identifier) {
      // The copy shares the same pseudonym object instead of cloning it.
      pseudonym = identifier.pseudonym;
   }

   /**
    * Returns the identifier of this device identifier. Note that a pseudonym
    * is used in this implementation.
    * 
    * @return the identifier for this device identifier
    */
   public Object getIdentifer() {
      return pseudonym;
   }

   /**
    * Returns the string representation of the pseudonym.
    * 
    * @return the identifier as string
    */
   public String asString() {
      return pseudonym.toString();
   }

   /**
    * Reads this pseudonym device identifier from the given input stream.
    * 
    * @param input
    *           stream to read from
    * @throws IOException
    *            whenever the input stream returns an exception
    */
   public void readObject(IObjectInput input) throws IOException {
      pseudonym = (Pseudonym) input.readObject();
   }

   /**
    * Writes this pseudonym device identifier to the given output stream.
    * 
    * @param output
    *           stream to write to
    * @throws IOException
    *            whenever the output stream returns an exception
    */
   public void writeObject(IObjectOutput output) throws IOException {
      output.writeObject(pseudonym);
   }
   
   /**
    * Returns the full pseudonym object.
    * 
    * @return the pseudonym for this identifier
    */
   public Pseudonym getPseudonym() {
      return pseudonym;
   }

   /**
    * Verifies that this identifier is equal to the given object. This object
    * must also be a {@link PseudonymDeviceIdentifier} and the pseudonym must
    * be equal.
    * 
    * @param o
    *           to check
    * @return whether this object is equal
    */
   public boolean isEquals(Object o) {
      if (!(o instanceof PseudonymDeviceIdentifier))
         return false;
      // A null pseudonym on this side throws an exception; a null pseudonym only on the other side
      // compares as false. This is isEquals and does not override equals.
      return pseudonym.equals(((PseudonymDeviceIdentifier)o).pseudonym);
   }

}
