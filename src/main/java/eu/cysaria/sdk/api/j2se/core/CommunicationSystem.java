/*
 * Publishes this device to a remote device registry and exports local storage and query components
 * so that remote devices can call them. Registration work runs on one Timer thread. Description
 * changes, object registry changes, lease events and pseudonym changes set needsExport and
 * schedule an UpdateTask. That task builds a signed DeviceDescriptor, registers or updates it
 * remotely, and hooks the returned lease so a lease event starts a fresh registration.
 * installRemote swaps the plain routing plugin for a gateway routing plugin whose gateway property
 * adds or removes the registry device locally. Lookups query the registry by pseudonym and turn
 * descriptors that have a verifying signature and offer the wanted service into gateway proxies.
 */
package eu.cysaria.sdk.api.j2se.core;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.communication.data.DataStorageProxy;
import eu.cysaria.system.communication.data.DataStorageSkeleton;
import eu.cysaria.system.communication.data.IDataStorage;
import eu.cysaria.system.communication.data.ILocalDataStorage;
import eu.cysaria.system.communication.data.SerializableUpdates;
import eu.cysaria.system.communication.query.ContQueryProcessorProxy;
import eu.cysaria.system.communication.query.ContQueryProcessorSkeleton;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.query.ILocalContQueryProcessor;
import eu.cysaria.system.communication.query.ILocalQueryProcessor;
import eu.cysaria.system.communication.query.IQueryProcessor;
import eu.cysaria.system.communication.query.QueryProcessorProxy;
import eu.cysaria.system.communication.query.QueryProcessorSkeleton;
import eu.cysaria.system.communication.query.SerializableResults;
import eu.cysaria.system.communication.registry.DescriptionManager;
import eu.cysaria.system.communication.registry.DeviceDescriptor;
import eu.cysaria.system.communication.registry.DeviceListResult;
import eu.cysaria.system.communication.registry.DeviceRegistration;
import eu.cysaria.system.communication.registry.DeviceRegistryConfiguration;
import eu.cysaria.system.communication.registry.DeviceRegistryProxy;
import eu.cysaria.system.communication.registry.IDeviceRegistry;
import eu.cysaria.system.communication.registry.PseudonymQuery;
import eu.cysaria.system.security.AbstractSignature;
import eu.cysaria.system.security.AsymmetricSignature;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.security.ServerHandshakeSemantic;
import eu.cysaria.system.security.SymmetricSignature;

import info.dalmeto.base.lease.LeaseRegistry;
import info.dalmeto.base.log.Logging;
import info.dalmeto.base.plugin.common.ObjectSerializer;
import info.dalmeto.base.plugin.common.ProactiveDiscovery;
import info.dalmeto.base.plugin.common.ProactiveRouting;
import info.dalmeto.base.plugin.common.RmiSemantic;
import info.dalmeto.base.plugin.ip.MxIPProactiveRouting;
import info.dalmeto.base.plugin.security.SecureModifier;
import info.dalmeto.base.security.ICertificate;
import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.DeviceRegistry;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ObjectRegistry;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.ReferenceID;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;
import info.dalmeto.base.system.plugin.IPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The {@link AbstractSystem} implementation handling the communication system's functionality.
 * It provides methods to install/uninstall a remote plugin, add a data storage component,
 * add a query processor component, lookup data storage components as {@link IDataStorage} proxy
 * and lookup query processor components as {@link IQueryProcessor} proxy.
 */
public class CommunicationSystem extends AbstractSystem implements ICommunication {

    /**
     * Hooked by UpdateTask onto the lease of the current registration. Any event from that lease
     * drops the registration, so the next UpdateTask calls register instead of update, and an
     * export is forced.
     */
    private IListener leaseListener = new IListener() {
        @Override
        public void handleEvent(Event event) {
            registration = null;
            needsExport = true;
            if (!destroyed) {
                // The destroyed check matters because onDestroy cancels the timer, and
                // java.util.Timer throws IllegalStateException when asked to schedule on a
                // cancelled timer.
                timer.schedule(new UpdateTask(), 0);
            }
        }
    };

    /**
     * Stores the signed device descriptor in the remote registry.
     * If the update fails, the task is scheduled again after the retry period.
     */
    private class UpdateTask extends TimerTask {
        /**
         * Does nothing unless the system is alive, an export is pending and the local device
         * registry already knows the registry device. If the registry is not yet known,
         * needsExport stays true, so a later trigger (for example the delayed task scheduled when
         * the gateway appears) performs the export.
         */
        @Override
        public void run() {
            if (!destroyed && needsExport && invocationBroker.getDeviceRegistry()
                    .containsDevice(REGISTRY_CONFIGURATION.REGISTRY_SYSTEM)) {
                // Cleared before the remote calls, so a trigger that fires while they run sets it
                // again and the next queued task exports the newer state.
                needsExport = false;
                IDeviceRegistry registry = getDeviceRegistry();
                try {
                    // A non-null registration means a lease is already hooked, so an update of the
                    // existing entry is tried first.
                    if (registration != null) {
                        // When update reports false, the old lease listener is unhooked before
                        // registering anew. Otherwise the stale lease could still fire
                        // leaseListener and discard the fresh registration.
                        if (!registry.update(getDeviceDescriptor(), registration)) {
                            leaseRegistry.unhook(registration.getLease(), leaseListener, false);
                            registration = registry.register(getDeviceDescriptor());
                            leaseRegistry.hook(registration.getLease(), leaseListener);
                        }
                    } else {
                        registration = registry.register(getDeviceDescriptor());
                        leaseRegistry.hook(registration.getLease(), leaseListener);
                    }
                } catch (Exception e) {
                    // Any failure re-arms the pending flag and retries after RETRY_PERIOD (20 s).
                    // Triggers that arrive meanwhile can also run an earlier attempt.
                    needsExport = true;
                    Logging.error(getClass(), "Failed to update device registry.", e);
                    if (!destroyed) {
                        timer.schedule(new UpdateTask(), RETRY_PERIOD);
                    }
                }
            }
        }

        /**
         * Builds a fresh descriptor from the local device description, the current plugin
         * descriptions and the pseudonym (null until setPseudonym is called). It then attaches
         * signatures: one asymmetric signature when an own certificate exists, plus one symmetric
         * signature per stored user that has a signature key. Example: an own certificate and
         * three users, two of them with keys, give three signatures.
         */
        private DeviceDescriptor getDeviceDescriptor() {
            DeviceDescriptor descriptor = new DeviceDescriptor();
            descriptor.setDeviceDescription(invocationBroker.getDeviceRegistry().getDeviceDescription(
                    SystemID.SYSTEM));
            descriptor.setPluginDescriptions(descriptionManager.getDescriptions());
            descriptor.setPseudonym(pseudonym);

            // The same key store singleton backs the SecureModifier and ServerHandshakeSemantic
            // plugins installed in onCreate.
            IKeyStore store = CYSARIAKeyStore.getInstance();
            ICertificate ownCert = store.getOwnCertificate();

            ArrayList<AbstractSignature> signatures = new ArrayList<AbstractSignature>();
            if (ownCert != null) {
                // The fields above are set before any sign call, and each signature gets the
                // descriptor as its signable. The signature list itself is attached only at the
                // end.
                AsymmetricSignature signature = new AsymmetricSignature(System.currentTimeMillis(),
                        SystemID.SYSTEM);
                // The certificate chain travels with the signature, from the own certificate up
                // toward its root.
                signature.setCertificates(loadCertificateChain(ownCert));
                signature.setSignable(descriptor);
                signature.sign(ownCert);
                signatures.add(signature);
            }

            // Needs setEntityManager to have been called before the first export that reaches this
            // point.
            Collection<User> users = entityManager.findAll(User.class);

            /* Signing all pseudonyms */
            for (User user : users) {
                ISymmetricKey key =
                    CYSARIAKeyStore.getInstance().getSignatureKey(user);
                // The try is per user, so one user whose signing fails is logged and skipped while
                // the other signatures are still added.
                try {
                    if (key != null) {
                        SymmetricSignature signature = new SymmetricSignature(
                            System.currentTimeMillis(), SystemID.SYSTEM,
                            key.getCorrespondingSystemID()
                        );
                        signature.setSignable(descriptor);
                        signature.sign(key);
                        signatures.add(signature);
                    }
                } catch (Exception e) {
                    Logging.error(
                        getClass(), "Could not add signature of " +
                        user.getPseudonym() +
                        " to the device descriptor!", e
                    );
                }
            }
            descriptor.setSignatures(signatures);

            return descriptor;
        }

        /**
         * Walks issuer links through the key store, starting at the given certificate. It stops at
         * a self-signed certificate (issuer equals subject) or when an issuer is not in the store.
         * Example: leaf issued by intermediate, intermediate issued by a self-signed root, all
         * stored, gives [leaf, intermediate, root]. Only the first element of each toByteArray
         * result is kept.
         */
        private Vector<byte[]> loadCertificateChain(ICertificate cert) {
            Vector<byte[]> certificates = new Vector<byte[]>();

            ICertificate c = cert;
            certificates.add(cert.toByteArray()[0]);
            while (c != null && !c.getIssuer().equals(c.getSubject())) {
                c = CYSARIAKeyStore.getInstance().getCertificate(c.getIssuer());
                if (c != null) {
                    certificates.add(c.toByteArray()[0]);
                }
            }
            return certificates;
        }
    }

    /**
     * Delay in milliseconds before an UpdateTask retries after a failed registry call.
     */
    private static final int RETRY_PERIOD = 20 * 1000;
    /**
     * Delay in milliseconds between the gateway becoming available and the first export attempt.
     */
    private static final int CONNECT_PERIOD = 5 * 1000;
    /**
     * Names the registry's system ID, its device description and its plugin descriptions, all used
     * when the gateway appears or disappears.
     */
    private static final DeviceRegistryConfiguration REGISTRY_CONFIGURATION =
        DeviceRegistryConfiguration.getConfiguration();

    protected InvocationBroker invocationBroker;
    protected LeaseRegistry leaseRegistry;
    /**
     * Set and cleared only on the timer thread by the install and uninstall tasks. It keeps a
     * second installRemote from stacking another gateway plugin.
     */
    protected boolean remoteInstalled = false;
    /**
     * Once true, listeners and tasks stop scheduling and lookups return empty lists.
     */
    protected boolean destroyed = false;
    /**
     * Pending-export flag; UpdateTask runs its remote calls only while it is true.
     */
    protected boolean needsExport = true;
    /**
     * A single background thread, so UpdateTasks and the install and uninstall tasks never run
     * concurrently with each other.
     */
    protected Timer timer = new Timer();

    /**
     * Current registry entry whose lease leaseListener watches; null means not registered.
     */
    protected DeviceRegistration registration;
    protected DescriptionManager descriptionManager;
    protected Pseudonym pseudonym;

    /**
     * Source of the users whose signature keys sign the descriptor.
     */
    private SyncEntityManager<?, ?> entityManager;

    /**
     * The null check makes a repeated call a no-op, so plugins and listeners are not added twice.
     */
    @Override
    public void onCreate(CoreService service) {
        super.onCreate(service);

        if (invocationBroker == null) {
            // initialize the cysaria system
            invocationBroker = InvocationBroker.getInstance();
            // Only logs device arrivals and removals; export is driven by the other listeners.
            invocationBroker.getDeviceRegistry().addDeviceListener(Event.EVENT_EVERYTHING,
            new IListener() {
                @Override
                public void handleEvent(Event event) {
                    switch (event.getType()) {
                        case DeviceRegistry.EVENT_DEVICE_ADDED:
                            Logging.log(getClass(), "Device added: " + event.getData());
                            break;
                        case DeviceRegistry.EVENT_DEVICE_REMOVED:
                            Logging.log(getClass(), "Device removed: " + event.getData());
                            break;
                    }
                }
            });

            // configure standard plugins
            invocationBroker.getPluginManager().addPlugin(new ProactiveDiscovery());
            // This plain routing plugin is the one installRemote removes and doUninstallRemote
            // puts back.
            invocationBroker.getPluginManager().addPlugin(new ProactiveRouting(false));
            invocationBroker.getPluginManager().addPlugin(new ObjectSerializer());
            invocationBroker.getPluginManager().addPlugin(new RmiSemantic());
            invocationBroker.getPluginManager().addPlugin(new SecureModifier(CYSARIAKeyStore.getInstance()));
            invocationBroker.getPluginManager().addPlugin(new ServerHandshakeSemantic(CYSARIAKeyStore.getInstance()));
            // Its descriptions become the plugin descriptions inside every exported descriptor.
            descriptionManager = new DescriptionManager(invocationBroker.getPluginManager());
            descriptionManager.addDescriptionListener(DescriptionManager.EVENT_DESCRIPTION_UPDATED,
            new IListener() {
                @Override
                public void handleEvent(Event event) {
                    // A changed plugin description makes the registered descriptor stale, so a new
                    // export is queued at once.
                    needsExport = true;
                    if (!destroyed) {
                        timer.schedule(new UpdateTask(), 0);
                    }
                }
            });

            // Exporting or removing a skeleton through the set methods fires this listener, so the
            // registry receives a descriptor that reflects the change.
            invocationBroker.getObjectRegistry().addObjectListener(
                    ObjectRegistry.EVENT_OBJECT_REGISTERED | ObjectRegistry.EVENT_OBJECT_REMOVED,
            new IListener() {
                @Override
                public void handleEvent(Event event) {
                    needsExport = true;
                    if (!destroyed) {
                        timer.schedule(new UpdateTask(), 0);
                    }
                }
            });

            // Used by UpdateTask to hook and unhook leaseListener on registration leases.
            leaseRegistry = LeaseRegistry.getInstance();
        }
    }

    /**
     * Get the InvocationBroker instance.
     *
     * @return the invocation broker
     */
    public InvocationBroker getInvocationBroker() {
        return invocationBroker;
    }

    /**
     * Notify that the user's pseudonym has been established.
     *
     * @param pseudonym the established pseudonym
     */
    public void setPseudonym(Pseudonym pseudonym) {
        // The pseudonym is embedded in the descriptor and is what lookups query by, so the
        // descriptor is re-exported right away.
        this.pseudonym = pseudonym;
        forceUpdate();
    }

    /**
     * Schedule an immediate export of the device descriptor to the remote registry.
     */
    public void forceUpdate() {
        // The flag must be set before scheduling, because UpdateTask skips its work when
        // needsExport is false.
        needsExport = true;
        timer.schedule(new UpdateTask(), 0);
    }

    /**
     * Install a {@link MxIPProactiveRouting} remote plugin with the given gateway IP address and
     * port pair. This will remove any existing {@link ProactiveRouting} plugin if it exists.
     * Once the gateway becomes available, the registry's plugin and device descriptions are
     * added to the device registry; they are removed again when the gateway is lost.
     * If a remote plugin is already installed, nothing will happen.
     *
     * @see {@link MxIPProactiveRouting}
     *
     * @param address the ip address
     * @param port the port
     */
    public void installRemote(final byte[] address, final short port) {
        // The work runs on the timer thread so it cannot interleave with an UpdateTask or an
        // uninstall task.
        timer.schedule(new TimerTask() {
            public void run() {
                if (!destroyed && !remoteInstalled) {
                    // The plain routing plugin is removed before the gateway routing plugin is
                    // added, so the two routing plugins are never installed together.
                    IPlugin plugin = getPlugin(ProactiveRouting.class);
                    if (plugin != null) {
                        invocationBroker.getPluginManager().removePlugin(plugin);
                    }

                    MxIPProactiveRouting routing = new MxIPProactiveRouting(false, address, port);
                    final DeviceRegistry registry = invocationBroker.getDeviceRegistry();

                    // Reacts to every event of the new plugin's description and reads its gateway
                    // property. The per-listener installed flag limits the work to transitions.
                    // Example: values true, true, false register the registry once, then remove it
                    // once; a missing property is ignored.
                    routing.getPluginDescription().addListener(Event.EVENT_EVERYTHING,
                    new IListener() {
                        private boolean installed = false;
                        @Override
                        public void handleEvent(Event event) {
                            PluginDescription description = (PluginDescription) event.getSource();
                            Boolean value = (Boolean) description.getProperty(
                                    MxIPProactiveRouting.PROPERTY_GATEWAY);
                            if (value != null) {
                                if (value && !installed) {
                                    // The registry's plugin descriptions are registered under its
                                    // system ID first, then its device. After that, UpdateTask's
                                    // containsDevice check and lookupDescriptors' check pass.
                                    for (int i = 0; i < REGISTRY_CONFIGURATION.REGISTRY_PLUGINS.length; i++) {
                                        registry.registerPlugin(
                                                REGISTRY_CONFIGURATION.REGISTRY_SYSTEM,
                                                REGISTRY_CONFIGURATION.REGISTRY_PLUGINS[i]);
                                    }
                                    registry.registerDevice(REGISTRY_CONFIGURATION.REGISTRY_DEVICE);
                                    installed = true;
                                    if (!destroyed) {
                                        // The export waits CONNECT_PERIOD (5 s) after the gateway
                                        // appears instead of running at once.
                                        timer.schedule(new UpdateTask(), CONNECT_PERIOD);
                                    }
                                } else if (!value && installed) {
                                    // Removing the registry device makes UpdateTask and lookups
                                    // skip remote calls until the gateway returns.
                                    registry.removeDevice(REGISTRY_CONFIGURATION.REGISTRY_SYSTEM);
                                    for (int i = 0; i < REGISTRY_CONFIGURATION.REGISTRY_PLUGINS.length; i++) {
                                        registry.removePlugin(
                                                REGISTRY_CONFIGURATION.REGISTRY_SYSTEM,
                                                REGISTRY_CONFIGURATION.REGISTRY_PLUGINS[i]);
                                    }
                                    installed = false;
                                }
                            }
                        }
                    });
                    invocationBroker.getPluginManager().addPlugin(routing);

                    // Set only after the plugin is added, inside the same timer task.
                    remoteInstalled = true;
                }
            }
        }, 0);
    }

    /**
     * Uninstall the currently installed {@link MxIPProactiveRouting} remote plugin if it exists.
     * This will install the {@link ProactiveRouting} plugin.
     * <p>No reference to the installed plugin should be kept as it will be destroyed.
     */
    public void uninstallRemote() {
        // Queued on the timer like installRemote, so an install followed by an uninstall runs in
        // call order.
        timer.schedule(new TimerTask() {
            public void run() {
                doUninstallRemote();
            }
        }, 0);
    }

    /**
     * No-op unless a remote plugin was installed. It swaps the gateway routing plugin back to
     * plain routing and clears the flag so installRemote can run again.
     */
    private void doUninstallRemote() {
        if (remoteInstalled) {
            IPlugin plugin = getPlugin(MxIPProactiveRouting.class);
            if (plugin != null) {
                invocationBroker.getPluginManager().removePlugin(plugin);
            }
            ProactiveRouting routing = new ProactiveRouting(false);
            invocationBroker.getPluginManager().addPlugin(routing);

            remoteInstalled = false;
        }
    }

    /**
     * Matches the exact runtime class, so subclasses are not found. Returns the first match, or
     * null when there is none or the broker is gone.
     */
    private IPlugin getPlugin(Class clazz) {
        if (invocationBroker != null) {
            IPlugin[] plugins = invocationBroker.getPluginManager().getPlugins();
            for (int i = 0; i < plugins.length; i++) {
                if (plugins[i].getClass() == clazz) {
                    return plugins[i];
                }
            }
        }
        return null;
    }

    /**
     * Get the {@link IDeviceRegistry} proxy instance representing the remote device registry
     * service.
     * It is therefore possible to call this service directly, not only through the convenience
     * methods provided by the communication system implementation.
     *
     * @return the proxy instance
     */
    public IDeviceRegistry getDeviceRegistry() {
        // Each call builds a new proxy whose source is this device and whose target is the
        // registry service on the configured registry system, routed through the gateway.
        DeviceRegistryProxy registry = new DeviceRegistryProxy();
        registry.setSourceID(new ReferenceID(SystemID.SYSTEM));
        registry.setTargetID(new ReferenceID(
                REGISTRY_CONFIGURATION.REGISTRY_SYSTEM, IDeviceRegistry.REGISTRY_ID));
        registry.setGateway(true);
        return registry;
    }

    /**
     * Add the provided {@link ILocalDataStorage} implementation as the system's internal data
     * storage component. This will create an {@link IDataStorage} skeleton which handles remotely
     * performed invocations by a local {@link IDataStorage} implementation, which is the result
     * of the replacement of the given {@link ILocalDataStorage} implementation with a local proxy
     * in order for the data storage component to appear as an {@link IDataStorage} implementation.
     * Restriction checking will be performed by the given {@link ILocalDataStorage} implementation.
     * Any previously exported data storage is removed first. If the provided data storage is null,
     * nothing new will be exported.
     *
     * @param storage the {@link ILocalDataStorage} implementation
     */
    public void setDataStorage(final ILocalDataStorage storage) {
        // Removing first keeps at most one object under the data storage ID. A null storage
        // therefore just withdraws the current export.
        ObjectRegistry registry = invocationBroker.getObjectRegistry();
        if (registry.removeObject(IDataStorage.PROCESSOR_ID) != null) {
            Logging.log(getClass(), "Removing previously exported data storage.");
        }
        if (storage != null) {
            Logging.log(getClass(), "Exporting local data storage.");

            final DataStorageSkeleton skeleton = new DataStorageSkeleton();
            // Adapts remote calls to the local interface. Each call reads the caller and security
            // flag of the invocation in progress from the skeleton and passes them to the storage
            // as a caller context.
            skeleton.setImplementation(new IDataStorage() {
                public void update(String triplesToAdd, String triplesToRemove) {
                    SystemID caller = skeleton.getSource();
                    boolean secure = skeleton.isSecure();
                    // A call counts as local only when it is both secure and from this device's
                    // own system ID. Example: an insecure call from this device gets
                    // RemoteCallerContext(SYSTEM, false). A secure call from another device gets
                    // RemoteCallerContext(caller, true). The caller may be null.
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        Logging.debug(getClass(), "Received \"secure\" local update.");
                        storage.update(new LocalCallerContext(), triplesToAdd, triplesToRemove);
                    } else {
                        Logging.debug(getClass(), "Received " + (secure ? "secure" : "insecure") +
                                " remote update from " + (caller == null ? "unidentified device" :
                                caller) + ".");
                        storage.update(new RemoteCallerContext(caller, secure),
                                triplesToAdd, triplesToRemove);
                    }
                }
                // Same routing for a batch of updates, which is unwrapped with getUpdates before
                // it reaches the storage.
                public void update(SerializableUpdates update) {
                    SystemID caller = skeleton.getSource();
                    boolean secure = skeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        Logging.debug(getClass(), "Received \"secure\" local update.");
                        storage.update(new LocalCallerContext(), update.getUpdates());
                    } else {
                        Logging.debug(getClass(), "Received " + (secure ? "secure" : "insecure") +
                                " remote update from " + (caller == null ? "unidentified device" :
                                caller) + ".");
                        storage.update(new RemoteCallerContext(caller, secure), update.getUpdates());
                    }
                }
            });

            // Registering fires the object listener from onCreate, so the registry soon sees the
            // new service.
            registry.registerObject(IDataStorage.PROCESSOR_ID, skeleton, storage);
        }
    }

    /**
     * Add the provided {@link ILocalContQueryProcessor} implementation as the system's internal query
     * processor component. This will create an {@link IContQueryProcessor} skeleton which handles remotely
     * performed invocations by a local {@link IContQueryProcessor} implementation, which is the result
     * of the replacement of the given {@link ILocalContQueryProcessor} implementation with a local proxy
     * in order for the query processor component to appear as an {@link IContQueryProcessor} implementation.
     * Restriction checking will be performed by the given {@link ILocalContQueryProcessor} implementation.
     * Any previously exported continuous query processor is removed first and the new skeleton is
     * always exported.
     *
     * @param processor the {@link IContQueryProcessor} implementation
     */
    public void setCqelsQueryProcessor(final ILocalContQueryProcessor processor) {
        // Follows the same remove-then-export pattern as setDataStorage, but registers the
        // skeleton without a null test on the processor.
        ObjectRegistry registry = invocationBroker.getObjectRegistry();
        if (registry.removeObject(IContQueryProcessor.PROCESSOR_ID) != null) {
            Logging.log(getClass(), "Removing previously exported continuous query processor.");
        }

            final ContQueryProcessorSkeleton cSkeleton = new ContQueryProcessorSkeleton();

            // Each of the eight methods applies the same local-or-remote caller test as the data
            // storage adapter and forwards to the matching processor method with that context.
            cSkeleton.setImplementation(new IContQueryProcessor() {
                @Override
                public String registerContinuousQuery(final String query, final String subscriberId) {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    // Local context only when the call is both secure and from this device's own
                    // system ID.
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        return processor.registerContinuousQuery(
                                new LocalCallerContext(), query, subscriberId);
                    } else {
                        return processor.registerContinuousQuery(
                                new RemoteCallerContext(caller, secure), query, subscriberId);
                    }
                }

                @Override
                public String registerContinuousTemplate(String queryTemplate, String subscriberId)  {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        return processor.registerContinuousTemplate(
                                new LocalCallerContext(), queryTemplate, subscriberId);
                    } else {
                        return processor.registerContinuousTemplate(
                                new RemoteCallerContext(caller, secure), queryTemplate, subscriberId);
                    }
                }

                @Override
                public String registerTokenValues(String tokenValues, String templateId, String subscriberId)  {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        return processor.registerTokenValues(new LocalCallerContext(), tokenValues, templateId, subscriberId);
                    } else {
                        return processor.registerTokenValues(new RemoteCallerContext(caller, secure),
                                tokenValues, templateId, subscriberId);
                    }
                }

                @Override
                public void unregisterContinuousQuery(String queryId) {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        processor.unregisterContinuousQuery(
                                new LocalCallerContext(), queryId);
                    } else {
                        processor.unregisterContinuousQuery(
                                new RemoteCallerContext(caller, secure), queryId);
                    }
                }

                @Override
                public void stream(String data) {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        processor.stream(new LocalCallerContext(), data);
                    } else {
                        processor.stream(new RemoteCallerContext(caller, secure), data);
                    }
                }

                @Override
                public void updateResult(final String data) {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        processor.updateResult(new LocalCallerContext(), data);
                    } else {
                        processor.updateResult(new RemoteCallerContext(caller, secure), data);
                    }
                }

                @Override
                public String requestStreaming(String streamId) {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        return processor.requestStreaming(new LocalCallerContext(), streamId);
                    } else {
                        return processor.requestStreaming(new RemoteCallerContext(caller, secure), streamId);
                    }
                }

                @Override
                public void stopStreaming() {
                    SystemID caller = cSkeleton.getSource();
                    boolean secure = cSkeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        processor.stopStreaming(new LocalCallerContext());
                    } else {
                        processor.stopStreaming(new RemoteCallerContext(caller, secure));
                    }
                }
            });

            // The processor itself is registered alongside the skeleton, as in the other set
            // methods.
            registry.registerObject(IContQueryProcessor.PROCESSOR_ID, cSkeleton, processor);
    }

    /**
     * Add the provided {@link ILocalQueryProcessor} implementation as the system's internal query
     * processor component. This will create an {@link IQueryProcessor} skeleton which handles remotely
     * performed invocations by a local {@link IQueryProcessor} implementation, which is the result
     * of the replacement of the given {@link ILocalQueryProcessor} implementation with a local proxy
     * in order for the query processor component to appear as an {@link IQueryProcessor} implementation.
     * Restriction checking will be performed by the given {@link ILocalQueryProcessor} implementation.
     * Any previously exported query processor is removed first. If the provided query processor is
     * null, nothing new will be exported.
     *
     * @param processor the {@link IQueryProcessor} implementation
     */
    public void setQueryProcessor(final ILocalQueryProcessor processor) {
        // Same pattern as setDataStorage: the old export is withdrawn first, and null leaves
        // nothing exported.
        ObjectRegistry registry = invocationBroker.getObjectRegistry();
        if (registry.removeObject(IQueryProcessor.PROCESSOR_ID) != null) {
            Logging.log(getClass(), "Removing previously exported query processor.");
        }
        if (processor != null) {
            Logging.log(getClass(), "Exporting local query processor.");

            final QueryProcessorSkeleton skeleton = new QueryProcessorSkeleton();
            skeleton.setImplementation(new IQueryProcessor() {
                // Results are wrapped in SerializableResults so they can be returned across the
                // invocation.
                public SerializableResults executeOnetime(String query) {
                    SystemID caller = skeleton.getSource();
                    boolean secure = skeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        Logging.debug(getClass(), "Received \"secure\" local onetime query.");
                        return new SerializableResults(
                                processor.executeOnetime(new LocalCallerContext(), query));
                    } else {
                        Logging.debug(getClass(), "Received " + (secure ? "secure" : "insecure") +
                                " remote onetime query from " + (caller == null ?
                                "unidentified device" : caller) + ".");
                        return new SerializableResults(
                                processor.executeOnetime(new RemoteCallerContext(caller, secure),
                                query));
                    }
                }
                // Returns the processor's string result unchanged for both local and remote
                // callers.
                public String executeContinuous(String query) {
                    SystemID caller = skeleton.getSource();
                    boolean secure = skeleton.isSecure();
                    if (secure && SystemID.SYSTEM.equals(caller)) {
                        Logging.debug(getClass(), "Received \"secure\" local continous query.");
                        return processor.executeContinuous(
                                new LocalCallerContext(), query);
                    } else {
                        Logging.debug(getClass(), "Received " + (secure ? "secure" : "insecure") +
                                " remote continous query from " + (caller == null ?
                                "unidentified device" : caller) + ".");
                        return processor.executeContinuous(
                                new RemoteCallerContext(caller, secure), query);
                    }
                }
            });

            registry.registerObject(IQueryProcessor.PROCESSOR_ID, skeleton, processor);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IDataStorage> lookupDataStorage(Pseudonym pseudonym) {
        // Keeps only descriptors that verify and advertise the data storage service. Example:
        // three descriptors found, one unsigned, one valid without the service, one valid with it,
        // give one proxy and one log line.
        LinkedList<IDataStorage> result = new LinkedList<IDataStorage>();

        for (DeviceDescriptor descriptor : lookupDescriptors(pseudonym)) {
            // Checked before the service test, so an invalid descriptor is logged even when it
            // lacks the service. A valid one without the service is skipped silently.
            boolean signatureIsValid = checkSignature(descriptor);
            if (descriptor.getDeviceDescription().hasService(IDataStorage.PROCESSOR_ID) && signatureIsValid) {
                DataStorageProxy proxy = new DataStorageProxy();
                // Each proxy is routed through the gateway and targets the storage ID on the
                // descriptor's device.
                proxy.setGateway(true);
                proxy.setSourceID(new ReferenceID(SystemID.SYSTEM));
                proxy.setTargetID(new ReferenceID(descriptor.getDeviceDescription().getSystemID(),
                        IDataStorage.PROCESSOR_ID));
                // The proxy carries the target device's plugin descriptions taken from its
                // descriptor.
                proxy.setPlugins(descriptor.getPluginDescriptions());
                result.add(proxy);
            } else if (!signatureIsValid) {
                Logging.log(getClass(), "Signature is not valid - lookupDataStorage!");
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IQueryProcessor> lookupQueryProcessor(Pseudonym pseudonym) {
        // Same filtering as lookupDataStorage, applied to the query processor service.
        LinkedList<IQueryProcessor> result = new LinkedList<IQueryProcessor>();

        for (DeviceDescriptor descriptor : lookupDescriptors(pseudonym)) {
            boolean signatureIsValid = checkSignature(descriptor);
            if (descriptor.getDeviceDescription().hasService(IQueryProcessor.PROCESSOR_ID) && signatureIsValid) {
                QueryProcessorProxy proxy = new QueryProcessorProxy();
                proxy.setGateway(true);
                proxy.setSourceID(new ReferenceID(SystemID.SYSTEM));
                proxy.setTargetID(new ReferenceID(descriptor.getDeviceDescription().getSystemID(),
                        IQueryProcessor.PROCESSOR_ID));
                proxy.setPlugins(descriptor.getPluginDescriptions());
                result.add(proxy);
            } else if (!signatureIsValid) {
                Logging.log(getClass(), "Signature is not valid - lookupQueryProcessor!");
            }
        }

        return result;
    }

    /**
     * Returns an empty list when destroyed, when the registry device is not known locally, when
     * the pseudonym is null, or when the remote find throws InvocationException. Other exceptions
     * are not caught here.
     */
    private List<DeviceDescriptor> lookupDescriptors(Pseudonym pseudonym) {
        DeviceRegistry registry = invocationBroker.getDeviceRegistry();
        LinkedList<DeviceDescriptor> result = new LinkedList<DeviceDescriptor>();

        if (!destroyed && registry.containsDevice(REGISTRY_CONFIGURATION.REGISTRY_SYSTEM)
                && pseudonym != null) {
            IDeviceRegistry remote = getDeviceRegistry();
            try {
                PseudonymQuery query = new PseudonymQuery();
                query.setPseudonym(pseudonym);
                DeviceListResult list = remote.find(query);
                result.addAll(list.getDescriptors());
            } catch (InvocationException e) {
                Logging.error(getClass(), "Failed to perform remote lookup.", e);
            }
        }

        return result;
    }

    /**
     * One verifying signature is enough; an empty signature list yields false. Which key produced
     * the signature is not compared with the descriptor's pseudonym here.
     */
    private boolean checkSignature(DeviceDescriptor descriptor) {
        boolean signatureIsValid = false;
        for (AbstractSignature signature : descriptor.getSignatures()) {
            if (signature.verify()) {
                signatureIsValid = true;
                Logging.debug(getClass(), "FOUND A VALID SIGNATURE FOR: " +
                        descriptor.getPseudonym().asString());
                break;
            }
        }
        return signatureIsValid;
    }

    /**
     * Set the {@link SyncEntityManager} to be used internally.
     *
     * @param entityManager The {@link SyncEntityManager} instance.
     */
    public void setEntityManager(SyncEntityManager<?, ?> entityManager) {
        // Must be set before an export reaches the user signing step in getDeviceDescriptor.
        this.entityManager = entityManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The flag is set first so listeners and queued tasks stop scheduling. The timer is then
        // cancelled, and the broker is shut down and dropped so a later onCreate would build a new
        // one.
        destroyed = true;
        timer.cancel();
        invocationBroker.shutdown();
        invocationBroker = null;
        super.onDestroy();
    }

    @Override
    public List<IContQueryProcessor> lookupContQueryProcessor(Pseudonym pseudonym)  {
        Logging.debug(getClass(), "Hey, I'm trying to lookup the cont query processor with the pseudonym: " + pseudonym);
        LinkedList<IContQueryProcessor> result = new LinkedList<IContQueryProcessor>();

        List<DeviceDescriptor> descriptors = lookupDescriptors(pseudonym);
        // The count covers every descriptor returned for the pseudonym, before the signature and
        // service filters.
        Logging.debug(getClass(), "found " + descriptors.size() + " matching cont query processors");

        for (DeviceDescriptor descriptor : descriptors) {
            boolean signatureIsValid = checkSignature(descriptor);
            if (descriptor.getDeviceDescription().hasService(IContQueryProcessor.PROCESSOR_ID) && signatureIsValid) {
                ContQueryProcessorProxy proxy = new ContQueryProcessorProxy();
                proxy.setSourceID(new ReferenceID(SystemID.SYSTEM));
                proxy.setTargetID(new ReferenceID(descriptor.getDeviceDescription().getSystemID(),
                        IContQueryProcessor.PROCESSOR_ID));
                proxy.setPlugins(descriptor.getPluginDescriptions());
                proxy.setGateway(true);
                result.add(proxy);
            } else if (!signatureIsValid) {
                Logging.log(getClass(), "Signature is not valid - lookupContQueryProcessor!");
            }
        }

        return result;
    }
}
