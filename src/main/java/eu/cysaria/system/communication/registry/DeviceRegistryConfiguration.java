package eu.cysaria.system.communication.registry;

import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.system.DeviceDescription;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.SystemID;

/**
 * This class is used to gain access to the configuration of a registry. This
 * configuration includes a {@link SystemID} of the registry, a
 * {@link DeviceDescription} that offers the registry service, and the
 * registry's plug-in descriptions.
 * 
 */
public class DeviceRegistryConfiguration {

   /**
    * A default system id for a registry.
    */
   public static final long DEFAULT_REGISTRY_ID = 9223372036854775806L;
   
   /**
    * A default system name, corresponding to the {@link #DEFAULT_REGISTRY_ID}.
    */
   public static final String DEFAULT_REGISTRY_NAME = "Cysaria Registry";

   /**
    * A default system type for a registry.
    */
   public static final short DEFAULT_REGISTRY_TYPE = 3;

   public final SystemID REGISTRY_SYSTEM;
   public final DeviceDescription REGISTRY_DEVICE;
   public final PluginDescription[] REGISTRY_PLUGINS;

   DeviceRegistryConfiguration(long id, String name, short type) {
      REGISTRY_SYSTEM = new SystemID(id);
      REGISTRY_DEVICE = new DeviceDescription(REGISTRY_SYSTEM, name, type);
      // The device advertises the registry object id, so peers can find the registry service on
      // it.
      REGISTRY_DEVICE.addService(IDeviceRegistry.REGISTRY_ID);
      // Index 2 is the routing plug-in; its system property points back at this registry's own
      // system id.
      REGISTRY_PLUGINS = new PluginDescription[3];
      REGISTRY_PLUGINS[0] = new PluginDescription((short) 1283, (short) 64);
      REGISTRY_PLUGINS[1] = new PluginDescription((short) 1024, (short) 32);
      REGISTRY_PLUGINS[2] = new PluginDescription(ProactiveRouting.PLUGIN_ABILITY, (short) 16);
      REGISTRY_PLUGINS[2].setProperty(ProactiveRouting.PROPERTY_SYSTEM, REGISTRY_SYSTEM, false);
   }

   public static DeviceRegistryConfiguration getConfiguration() {
      return new DeviceRegistryConfiguration(DEFAULT_REGISTRY_ID, DEFAULT_REGISTRY_NAME, DEFAULT_REGISTRY_TYPE);
   }

   public static DeviceRegistryConfiguration getConfiguration(long id, String name, short type) {
      return new DeviceRegistryConfiguration(id, name, type);
   }

}
