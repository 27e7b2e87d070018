package eu.cysaria.system.communication.registry;

import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.PluginManager;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.event.ListenerBundle;
import info.dalmeto.base.system.plugin.IPlugin;

/**
 * A {@link DescriptionManager} keeps track of the plug-in descriptions of a
 * plug-in manager. For each tracked plug-in a copy of its description is kept
 * that contains only the non-dynamic properties. Listeners are notified
 * whenever the list of descriptions changes.
 * 
 */
public class DescriptionManager {
   /**
    * Event type fired to description listeners; the event data is the new descriptions array,
    * which replaces the old one rather than being changed in place.
    */
   public static final int EVENT_DESCRIPTION_UPDATED = 1;

   // Plug-in listener
   private IListener pluginListener = new IListener() {
      public void handleEvent(Event event) {
         PluginDescription d = (PluginDescription) event.getData();
         switch(event.getType()) {
         // The manager listener is registered for added and removed plug-ins only, so only these
         // two arrive here.
         case PluginManager.EVENT_PLUGIN_ADDED:
            addDescription(d);
            break;
         case PluginManager.EVENT_PLUGIN_REMOVED:
            removeDescription(d);
            break;
         }
      }
   };

   // Property listener
   private IListener propertyListener = new IListener() {
      public void handleEvent(Event event) {
         // The source is the live plug-in description and the data is the changed property key.
         // Dynamic properties are never mirrored into the copies.
         PluginDescription d = (PluginDescription) event.getSource();
         String key = (String) event.getData();
         if (!d.isPropertyDynamic(key)) {
            updateDescription(d, key);
         }
      }
   };

   /**
    * The array is replaced as a whole on every add or remove, so callers of getDescriptions can
    * keep the array they got without seeing it change under them.
    */
   private PluginDescription[] descriptions = new PluginDescription[0]; // TODO should be ordered
   private PluginManager manager = null;
   private ListenerBundle listeners = new ListenerBundle(this);

   /**
    * Constructs a new description manager for the given plug-in manager.
    * 
    * @param manager
    *           to listen to
    */
   public DescriptionManager(PluginManager manager) {
      this.manager = manager;

      // Listen for added and removed plug-ins and register the present ones
      manager.addPluginListener(PluginManager.EVENT_PLUGIN_ADDED | PluginManager.EVENT_PLUGIN_REMOVED,
            pluginListener);
      // Plug-ins already present are picked up after the listener is registered. This keeps a
      // plug-in added in between from being missed.
      IPlugin[] ps = manager.getPlugins();
      for (int i = 0; i < ps.length; i++) {
         addDescription(ps[i].getPluginDescription());
      }
   }

   /**
    * Registers a listener for changes of the plug-in descriptions.
    * 
    * @param types
    *           to register for
    * @param listener
    *           to add
    * @see IListener
    * @see #EVENT_DESCRIPTION_UPDATED
    * @see #removeDescriptionListener(int, IListener)
    */
   public void addDescriptionListener(int types, IListener listener) {
      listeners.addListener(types, listener);
   }

   /**
    * Removes a listener for changes of the plug-in descriptions.
    * 
    * @param types
    *           to remove this listener for
    * @param listener
    *           to remove
    * @return whether the listener was removed
    * @see IListener
    * @see #EVENT_DESCRIPTION_UPDATED
    * @see #addDescriptionListener(int, IListener)
    */
   public boolean removeDescriptionListener(int types, IListener listener) {
      return listeners.removeListener(types, listener);
   }

   /**
    * Returns the current array of plug-in descriptions.
    * 
    * @return an array with all tracked plug-in descriptions
    */
   public PluginDescription[] getDescriptions() {
      return descriptions;
   }

   /**
    * Stops listening to the plug-in manager.
    */
   public void release() {
      // The manager listener and the property listeners on the present plug-ins are removed.
      manager.removePluginListener(PluginManager.EVENT_PLUGIN_ADDED | PluginManager.EVENT_PLUGIN_REMOVED,
            pluginListener);
      IPlugin[] ps = manager.getPlugins();
      for (int i = 0; i < ps.length; i++) {
         ps[i].getPluginDescription().removeListener(PluginDescription.EVENT_PROPERTY_ADDED
               | PluginDescription.EVENT_PROPERTY_CHANGED | PluginDescription.EVENT_PROPERTY_REMOVED,
               propertyListener);
      }
   }

   /**
    * Copies are matched by ability alone, so only the first copy with that ability is updated.
    * Exactly one of three cases fires an event: the key was removed, the key was changed, or a new
    * static key was added.
    */
   private synchronized void updateDescription(PluginDescription description, String key) {
      short ability = description.getAbility();
      for (int i = 0; i < descriptions.length; i++) {
         if (descriptions[i].getAbility() == ability) {
            PluginDescription d = descriptions[i];
            if (d.hasProperty(key)) {
               if (!description.hasProperty(key)) {
                  d.unsetProperty(key);
                  updatePluginDescriptions(descriptions);
                  return;
               } else if (!description.isPropertyDynamic(key)) {
                  d.setProperty(key, description.getProperty(key), false);
                  updatePluginDescriptions(descriptions);
                  return;
               }
            } else if (description.hasProperty(key) && !description.isPropertyDynamic(key)) {
               d.setProperty(key, description.getProperty(key), false);
               updatePluginDescriptions(descriptions);
               return;
            }
         }
      }
   }

   /**
    * Adds a copy of the given description. Plug-ins with extension 1 or 2 are
    * skipped.
    * <p>
    * Note: only non-dynamic properties of the plug-in descriptor are copied.
    * 
    * @param description
    *           of the plug-in to add
    */
   private synchronized void addDescription(PluginDescription description) {
      // Skip plug-ins of extension 1 and 2
      short extension = description.getExtension();
      // Extensions 1 and 2 are never tracked and get no property listener.
      if (extension == 1 || extension == 2) {
         return;
      }

      // Register the property listener
      description.addListener(PluginDescription.EVENT_PROPERTY_ADDED | PluginDescription.EVENT_PROPERTY_CHANGED
            | PluginDescription.EVENT_PROPERTY_REMOVED, propertyListener);

      // Add a new device description
      PluginDescription[] newplugins = new PluginDescription[descriptions.length + 1];
      System.arraycopy(descriptions, 0, newplugins, 0, descriptions.length);
      // This builds a fresh description rather than sharing the plug-in's own, so the dynamic
      // properties left out of it never show up in the copy.
      PluginDescription d = new PluginDescription(description.getAbility(), description.getExtension());
      String[] keys = description.getProperties();
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         if (!description.isPropertyDynamic(key)) {
            d.setProperty(key, description.getProperty(key), false);
         }
      }

      // Add the description
      newplugins[descriptions.length] = d;

      // Propagate will fire an update event
      updatePluginDescriptions(newplugins);
   }

   /**
    * The listener is removed even when no copy matches, so calling this more than once is
    * harmless.
    */
   private synchronized void removeDescription(PluginDescription description) {
      // Unregister the property listener
      description.removeListener(PluginDescription.EVENT_PROPERTY_ADDED | PluginDescription.EVENT_PROPERTY_CHANGED
            | PluginDescription.EVENT_PROPERTY_REMOVED, propertyListener);
      if (descriptions.length == 0) {
         return;
      }

      // Look up the plug-in description to remove all its properties
      PluginDescription[] newplugins = new PluginDescription[descriptions.length - 1];

      boolean found = false;
      for (int i = 0; i < newplugins.length; i++) {
         if (found) {
            newplugins[i] = descriptions[i + 1];
         } else if (description.getAbility() != descriptions[i].getAbility()) {
            newplugins[i] = descriptions[i];
         } else {
            // Stepping i back makes the next pass fill the same slot from descriptions[i + 1],
            // which skips the matching entry. Only the first match is removed.
            i--;
            found = true;
         }
      }
      // The loop does not visit the last entry
      if (!found && description.getAbility() == descriptions[descriptions.length - 1].getAbility()) {
         found = true;
      }

      // Propagate will fire an update event, but only if a plug-in was
      // found and removed.
      if (found) {
         // If nothing matched, newplugins is thrown away and no event is fired.
         updatePluginDescriptions(newplugins);
      }
   }

   /**
    * Private method to fire an {@link #EVENT_DESCRIPTION_UPDATED} event.
    * 
    * @param pds
    *           to reference as the new plug-in descriptions array
    */
   private void updatePluginDescriptions(PluginDescription[] pds) {
      descriptions = pds;
      listeners.fireEvent(EVENT_DESCRIPTION_UPDATED, pds);
   }

}
