/*
 * Forwards each registry operation to a remote registry object through the Proxy base class. Every
 * method packs its arguments into an array and names the target with a full signature string. It
 * then has the base class create an Invocation and send it. The blocking variants wait for a
 * Result and rethrow its exception, or cast its value to the declared return type. The variants
 * ending in Def send the same invocation deferred and hand back a FutureResult without inspecting
 * it. removeAsync uses the asynchronous create and invoke pair but still checks the returned
 * Result for an exception.
 */
package eu.cysaria.system.communication.registry;

import info.dalmeto.base.system.FutureResult;
import info.dalmeto.base.system.Invocation;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Proxy;
import info.dalmeto.base.system.Result;

/**
 * A {@link DeviceRegistryProxy} is a {@link Proxy} implementation of
 * {@link IDeviceRegistry}, making it possible to remotely register, update,
 * remove and find devices at a device registry.
 * 
 */
public class DeviceRegistryProxy extends Proxy implements IDeviceRegistry {

   @Override
   public boolean update(DeviceDescriptor descriptor, DeviceRegistration registration) throws InvocationException {
      /* Preparing object reference, arguments and method */
      Object[] __args = new Object[2];
      // The argument order must match the parameter order in the signature string below.
      __args[0] = descriptor;
      __args[1] = registration;
      // The string must match the remote method's signature exactly, including fully qualified
      // parameter types. updateDef uses the identical string so both reach the same method.
      String __method = "boolean update(eu.cysaria.system.communication.registry.DeviceDescriptor, eu.cysaria.system.communication.registry.DeviceRegistration)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      Result __result = proxyInvokeSynchronous(__invocation);
      /* Handling exceptions and returning result */
      if (__result.hasException()) {
         // An InvocationException is rethrown as is. Any other exception is cast to
         // RuntimeException, so a checked exception of another type would surface as a
         // ClassCastException instead.
         if (__result.getException() instanceof InvocationException)
            throw (InvocationException) __result.getException();
         else
            throw (RuntimeException) __result.getException();
      }
      // The value is cast to Boolean and auto-unboxed, so a null value throws NullPointerException
      // here.
      return (Boolean) __result.getValue();
   }

   /**
    * Creates the invocation the same way as update but sends it deferred. The caller reads the
    * boolean, or any exception, from the returned FutureResult later.
    */
   public FutureResult updateDef(DeviceDescriptor descriptor, DeviceRegistration registration) {
      /* Preparing object reference, arguments and method */
      Object[] __args = new Object[2];
      __args[0] = descriptor;
      __args[1] = registration;
      String __method = "boolean update(eu.cysaria.system.communication.registry.DeviceDescriptor, eu.cysaria.system.communication.registry.DeviceRegistration)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      return proxyInvokeDeferred(__invocation);
   }

   /**
    * Returns nothing, so only an exception carried in the Result reaches the caller.
    */
   @Override
   public void remove(DeviceRegistration registration) throws InvocationException {
      /* Proper invocation and handling of the result */
      Object[] __args = new Object[1];
      __args[0] = registration;
      String __method = "void remove(eu.cysaria.system.communication.registry.DeviceRegistration)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      Result __result = proxyInvokeSynchronous(__invocation);
      /* Handling exceptions and returning result */
      if (__result.hasException()) {
         if (__result.getException() instanceof InvocationException)
            throw (InvocationException) __result.getException();
         else
            throw (RuntimeException) __result.getException();
      }
   }

   /**
    * Deferred form of remove; the FutureResult carries no value beyond completion or an exception.
    */
   public FutureResult removeDef(DeviceRegistration registration) {
      /* Preparing object reference, arguments and method */
      Object[] __args = new Object[1];
      __args[0] = registration;
      String __method = "void remove(eu.cysaria.system.communication.registry.DeviceRegistration)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      return proxyInvokeDeferred(__invocation);
   }

   /**
    * Uses the asynchronous create and invoke calls instead of the synchronous ones, but inspects
    * the returned Result for an exception in the same way as remove.
    */
   public void removeAsync(DeviceRegistration registration) throws InvocationException {
      /* Proper invocation and handling of the result */
      Object[] __args = new Object[1];
      __args[0] = registration;
      String __method = "void remove(eu.cysaria.system.communication.registry.DeviceRegistration)";
      Invocation __invocation = proxyCreateAsynchronous(__method, __args);
      Result __result = proxyInvokeAsynchronous(__invocation);
      /* Handling exceptions and returning result */
      if (__result.hasException()) {
         if (__result.getException() instanceof InvocationException)
            throw (InvocationException) __result.getException();
         else
            throw (RuntimeException) __result.getException();
      }
   }

   /**
    * The interface method is generic, but this override takes a raw query and always casts the
    * value to DeviceListResult. A query whose result type differs would fail at that cast.
    */
   @SuppressWarnings("unchecked")
   @Override
   public DeviceListResult find(AbstractDeviceQuery query) throws InvocationException {
      /* Proper invocation and handling of the result */
      Object[] __args = new Object[1];
      __args[0] = query;
      String __method = "eu.cysaria.system.communication.registry.DeviceListResult find(eu.cysaria.system.communication.registry.AbstractDeviceQuery)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      Result __result = proxyInvokeSynchronous(__invocation);
      /* Handling exceptions and returning result */
      if (__result.hasException()) {
         if (__result.getException() instanceof InvocationException)
            throw (InvocationException) __result.getException();
         else
            throw (RuntimeException) __result.getException();
      }
      return (DeviceListResult) __result.getValue();
   }

   /**
    * Deferred form of find; the FutureResult's value still has to be cast by the caller.
    */
   public FutureResult findDef(AbstractDeviceQuery query) {
      /* Preparing object reference, arguments and method */
      Object[] __args = new Object[1];
      __args[0] = query;
      String __method = "eu.cysaria.system.communication.registry.DeviceListResult find(eu.cysaria.system.communication.registry.AbstractDeviceQuery)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      return proxyInvokeDeferred(__invocation);
   }

   /**
    * The returned registration is what later calls to update and remove pass back to identify this
    * device.
    */
   @Override
   public DeviceRegistration register(DeviceDescriptor descriptor) throws InvocationException {
      /* Preparing object reference, arguments and method */
      Object[] __args = new Object[1];
      __args[0] = descriptor;
      String __method = "eu.cysaria.system.communication.registry.DeviceRegistration register(eu.cysaria.system.communication.registry.DeviceDescriptor)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      Result __result = proxyInvokeSynchronous(__invocation);
      /* Handling exceptions and returning result */
      if (__result.hasException()) {
         if (__result.getException() instanceof InvocationException)
            throw (InvocationException) __result.getException();
         else
            throw (RuntimeException) __result.getException();
      }
      return (DeviceRegistration) __result.getValue();
   }

   /**
    * Deferred form of register; the registration arrives through the FutureResult.
    */
   public FutureResult registerDef(DeviceDescriptor descriptor) {
      /* Preparing object reference, arguments and method */
      Object[] __args = new Object[1];
      __args[0] = descriptor;
      String __method = "eu.cysaria.system.communication.registry.DeviceRegistration register(eu.cysaria.system.communication.registry.DeviceDescriptor)";
      Invocation __invocation = proxyCreateSynchronous(__method, __args);
      return proxyInvokeDeferred(__invocation);
   }

}
