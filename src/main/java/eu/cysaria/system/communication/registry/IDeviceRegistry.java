package eu.cysaria.system.communication.registry;

import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ObjectID;

/**
 * The interface of a device registry. A limited set of methods is used to
 * register, update, remove and find devices at a registry.
 *
 */
public interface IDeviceRegistry {

   /**
    * Object id under which the registry service is offered.
    */
   public static final ObjectID REGISTRY_ID = new ObjectID(100);

   /**
    * Registers a device to the registry with a given device descriptor.
    * 
    * @param description
    *           to add to the registry
    * @return a new registration for the added device
    * @throws InvocationException
    *            if anything went wrong on a remote call
    */
   DeviceRegistration register(DeviceDescriptor description) throws InvocationException;

   /**
    * Updates a registration in the registry with the given descriptor.
    * 
    * @param descriptor to use for the update
    * @param registration to identify
    * @return whether the registration is still valid
    * @throws InvocationException if anything went wrong on a remote call
    */
   boolean update(DeviceDescriptor descriptor, DeviceRegistration registration) throws InvocationException;

   /**
    * Removes a device from this registry, represented by its registration.
    * 
    * @param registration
    *           to remove from this registry
    * @throws InvocationException
    *            if anything went wrong on a remote call
    */
   void remove(DeviceRegistration registration) throws InvocationException;

   /**
    * Looks up devices using the given query.
    * 
    * @param query
    *           to look up
    * @return the result of the query
    * @throws InvocationException
    *            if anything went wrong on a remote call
    */
   <T extends  AbstractDeviceResult > T find(AbstractDeviceQuery< T> query) throws InvocationException;   
   
}
