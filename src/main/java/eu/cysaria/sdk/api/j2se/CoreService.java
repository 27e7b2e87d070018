/*
 * Builds and wires the local CYSARIA stack in a fixed constructor order: storage, entity manager,
 * key store, communication, privacy, then one-time and continuous query processing, each part
 * receiving those created before it. Local data is reached through executeUpdate and
 * executeOnetimeQuery, or through entity managers over RemoteDataStorage, which routes back into
 * those two methods. Calls for continuous queries on another device share one cached processor,
 * keyed by that device's pseudonym. A listener on CoreSetting applies gateway and pseudonym
 * changes at runtime until shutdown removes it.
 */
package eu.cysaria.sdk.api.j2se;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.j2se.core.CommunicationSystem;
import eu.cysaria.sdk.api.j2se.core.CqelsProcessorSystem;
import eu.cysaria.sdk.api.j2se.core.DataStorageSystem;
import eu.cysaria.sdk.api.j2se.core.QueryProcessorSystem;
import eu.cysaria.sdk.api.j2se.intercept.InterceptableDataStorage;
import eu.cysaria.sdk.api.j2se.intercept.InterceptableQueryProcessor;
import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.data.DataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.EntityException;
import eu.cysaria.sdk.entity.SyncEntityManager;
import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.LocalCallerContext;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.privacy.context.Location;
import eu.cysaria.system.privacy.context.Trip;
import eu.cysaria.system.privacy.context.types.Activity;
import eu.cysaria.system.privacy.context.types.Bus;
import eu.cysaria.system.privacy.context.types.BusLine;
import eu.cysaria.system.privacy.context.types.BusRide;
import eu.cysaria.system.privacy.context.types.BusStatus;
import eu.cysaria.system.privacy.context.types.CellReading;
import eu.cysaria.system.privacy.context.types.Jogging;
import eu.cysaria.system.privacy.context.types.Journey;
import eu.cysaria.system.privacy.context.types.PastActivity;
import eu.cysaria.system.privacy.context.types.Place;
import eu.cysaria.system.privacy.context.types.Profile;
import eu.cysaria.system.privacy.context.types.Shopping;
import eu.cysaria.system.privacy.context.types.Step;
import eu.cysaria.system.privacy.context.types.TravelMode;
import eu.cysaria.system.privacy.context.types.User;
import eu.cysaria.system.privacy.context.types.VoiceTag;
import eu.cysaria.system.privacy.context.types.Walk;
import eu.cysaria.system.privacy.context.types.Weather;
import eu.cysaria.system.privacy.manager.ContextManager;
import eu.cysaria.system.privacy.manager.DefaultPrivacyManager;
import eu.cysaria.system.privacy.manager.NullPrivacyManager;
import eu.cysaria.system.security.AsymmetricSignature;
import eu.cysaria.system.security.CYSARIAKeyStore;
import eu.cysaria.system.security.PseudonymUtils;
import eu.cysaria.system.security.SymmetricSignature;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.event.Event;
import info.dalmeto.base.system.event.IListener;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Represents a service for CYSARIA core functionality. */
public class CoreService {

	/**
	 * Adapts this service to DataStorage so a SyncEntityManager can work through it. With a null
	 * iri it reads and writes local data; with an iri it only reads, wrapping each query in a
	 * SERVICE clause for that endpoint.
	 */
	private static class RemoteDataStorage implements DataStorage<DataTriple, DataNode> {
	
		private CoreService service;
		private String iri;
		
		public RemoteDataStorage(CoreService service, String iri) {
			this.service = service;
			this.iri = iri;
		}
		
		@Override
		public TripleFactory<DataTriple, DataNode> getTripleFactory() {
			return new DataFactory();
		}

		@Override
		public SparqlQueryResults queryForSparqlQueryResults(String query) {
			if (iri != null) {
				// Only the first upper-case WHERE is found, so a query written with lower-case
				// where fails here. Example with iri X: 'SELECT * WHERE {?s ?p ?o}' becomes
				// 'SELECT * WHERE{ SERVICE <X>  {?s ?p ?o}}'.
				int index = query.indexOf("WHERE");
				if (index == -1) {
					throw new EntityException("Failed to rewrite query.");
				}
				query = query.substring(0, index + 5) + "{ SERVICE <" + iri + "> " + query.substring(index + 5) + "}"; 
			}
			return service.executeOnetimeQuery(query);
		}

		@Override
		public void addTriples(List<DataTriple> triples) {
			// Writes are refused once an iri is set. Otherwise each triple becomes one INSERT
			// update, in list order, and all of them go in a single executeUpdate call.
			if (iri != null) {
				throw new EntityException("Remote insertion not supported, yet.");
			}
			ArrayList<DataUpdate> updates = new ArrayList<DataUpdate>();
			for (DataTriple t : triples) {
				updates.add(new DataUpdate(DataUpdate.UpdateType.INSERT, t));
			}
			service.executeUpdate(updates);
		}

		@Override
		public void removeTriples(List<DataTriple> triples) {
			// Same rule as addTriples, with DELETE updates.
			if (iri != null) {
				throw new EntityException("Remote deletion not supported, yet.");
			}
			ArrayList<DataUpdate> updates = new ArrayList<DataUpdate>();
			for (DataTriple t : triples) {
				updates.add(new DataUpdate(DataUpdate.UpdateType.DELETE, t));
			}
			service.executeUpdate(updates);
		}
		
	}
	
	private CoreSetting settings;
	
	private CommunicationSystem communicationSystem;
	private PrivacyManager privacyManager;
	
	private DataStorageSystem dataStorageSystem;
	private InterceptableDataStorage interceptableDataStorage;
	
	private QueryProcessorSystem querySystem;
	private CqelsProcessorSystem cqelsQuerySystem;
	private InterceptableQueryProcessor interceptableQueryProcessor;
	
	private SyncEntityManager<?, ?> entityManager;
	
	/**
	 * Acts only on EVENT_SETTING_CHANGED and dispatches on the DATA_* name carried as event data.
	 * A gateway address or port change reinstalls the remote with both current values. A pseudonym
	 * change reaches the communication system only when no certificate is set, since the
	 * constructor derives the pseudonym from the certificate otherwise. Other keys are only
	 * logged, because those parts are fixed at construction.
	 */
	private IListener settingListener = new IListener() {
		
		@Override
		public void handleEvent(Event event) {
			if (event.getType() != CoreSetting.EVENT_SETTING_CHANGED) {
				return;
			}
			if (CoreSetting.DATA_GATEWAY_ADDRESS.equals(event.getData()) || CoreSetting.DATA_GATEWAY_PORT
					.equals(event.getData())) {
				communicationSystem.uninstallRemote();
				communicationSystem.installRemote(
						settings.getGatewayAddress(), settings.getGatewayPort());
			} else if (CoreSetting.DATA_PSEUDONYM.equals(event.getData())) {
				if (hasCertificate) {
					Logging.debug(this
							.getClass(), "Change of pseudonym is not supported when using certificates.");
				} else {
					communicationSystem
							.setPseudonym(settings.getPseudonym());
				}
			} else if (CoreSetting.DATA_CERTIFICATE.equals(event.getData())) {
				Logging.debug(this.getClass(), "Change of certificate is not supported after startup.");
			} else if (CoreSetting.DATA_CERTIFICATES.equals(event.getData())) {
				Logging.debug(this.getClass(), "Change of certificates is not supported after startup.");
			} else if (CoreSetting.DATA_PRIVACY.equals(event.getData())) {
				Logging.debug(this.getClass(), "Change of privacy manager is not supported after startup.");
			}
		}

	};

	/**
	 * Set once in the constructor, from whether settings held a certificate; the listener reads it
	 * to block pseudonym changes.
	 */
	private boolean hasCertificate = false;
	
	public CoreService(CoreSetting settings) {
		this.settings = settings;

		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		// Register the abbreviations
		registerAbbreviations();

		// Data
		dataStorageSystem = new DataStorageSystem();
		dataStorageSystem.onCreate(this);
		
		// The communication system is given this wrapper later on, while executeUpdate writes to
		// dataStorageSystem directly and skips it.
		this.interceptableDataStorage = new InterceptableDataStorage(dataStorageSystem);

		// Entity manager
		this.entityManager = new SyncEntityManager<DataTriple, DataNode>(dataStorageSystem);

		// Initialize keystore
		CYSARIAKeyStore keyStore = CYSARIAKeyStore.getInstance();
		keyStore.setEntityManager(this.entityManager);
		
		// The certificate must already be in settings before construction. The derived pseudonym
		// below goes through setPseudonym, but this service does not receive that event, because
		// its listener is only added at the end of the constructor.
		this.hasCertificate = settings.getCertificate() != null;
		
		// SystemID, the key store and the pseudonym are all set from the fingerprint before the
		// communication system exists, so the pseudonym it receives below is already the derived
		// one.
		if (hasCertificate) {
			// Set system ID based on certificate fingerprint
			SystemID.setBytes(settings.getCertificate().getFingerprint());
			keyStore.setOwnCertificate(settings.getCertificate());
			// Set pseudonym generated from system ID
			settings
					.setPseudonym(PseudonymUtils.fromSystemID(SystemID.valueOf(settings.getCertificate().getFingerprint())));
		}
		// Each extra certificate in settings goes into the key store; later additions to that list
		// are only logged by the listener.
		for (AbstractCertificate certificate : settings.getCertificates()) {
			keyStore.addCertificate(certificate);
		}

		// Communication
		this.communicationSystem = new CommunicationSystem();
		this.communicationSystem.setEntityManager(this.entityManager);
		communicationSystem.onCreate(this);
		communicationSystem.setPseudonym(settings.getPseudonym());
		// Installs the remote with the gateway values current at construction; later changes
		// arrive through settingListener.
		communicationSystem.installRemote(settings.getGatewayAddress(), settings.getGatewayPort());

		// The privacy mode is chosen once, and the query systems below keep this manager, so
		// toggling enablePrivacy later only produces a log message.
		if (settings.isEnablePrivacy()) {
			this.privacyManager = new DefaultPrivacyManager(this.entityManager);
		} else {
			this.privacyManager = new NullPrivacyManager(this.entityManager);
		}
		
		// register context
		this.registerContext(); 
		
		// Query
		this.querySystem = new QueryProcessorSystem(this.communicationSystem, this.dataStorageSystem, this.privacyManager);
		this.querySystem.onCreate(this);
		this.interceptableQueryProcessor = new InterceptableQueryProcessor(this.querySystem);
		
		// The communication system is handed the interceptable wrappers, not the raw systems, so
		// calls arriving through it pass through the interceptors.
		this.communicationSystem.setDataStorage(this.interceptableDataStorage);
		this.communicationSystem.setQueryProcessor(this.interceptableQueryProcessor);
		
		this.cqelsQuerySystem = new CqelsProcessorSystem(communicationSystem, privacyManager);
		// Load the static data
		this.cqelsQuerySystem.loadStaticData(settings.getDefaultGraphLoc4Stream(), settings.getNamedGraphURI(), settings.getNamedGraphLoc4Stream());
		this.cqelsQuerySystem.onCreate(this);
		this.cqelsQuerySystem.onCreate(this);
		
		// Set Continues query system
		this.communicationSystem.setCqelsQueryProcessor(cqelsQuerySystem);
		
		// listener
		settings.addListener(CoreSetting.EVENT_SETTING_CHANGED, settingListener);
		
	}

	/**
	 * The instances are not kept; only their constructors' effects are wanted.
	 */
	private void registerAbbreviations() {
		new AsymmetricSignature();
		new SymmetricSignature();
	}
	
	
	
	/**
	 * Registers twenty context types with a ContextManager built over the entity manager; the
	 * manager itself is not kept.
	 */
	private void registerContext() {
		ContextManager cm = new ContextManager(this.entityManager);
		cm.addContext(Location.INSTANCE);
		cm.addContext(Trip.INSTANCE);
		cm.addContext(Activity.INSTANCE);
		cm.addContext(Bus.INSTANCE);
		cm.addContext(BusLine.INSTANCE);
		cm.addContext(BusRide.INSTANCE);
		cm.addContext(BusStatus.INSTANCE);
		cm.addContext(CellReading.INSTANCE);
		cm.addContext(Jogging.INSTANCE);
		cm.addContext(Journey.INSTANCE);
		cm.addContext(PastActivity.INSTANCE);
		cm.addContext(Place.INSTANCE);
		cm.addContext(Profile.INSTANCE);
		cm.addContext(Shopping.INSTANCE);
		cm.addContext(Step.INSTANCE);
		cm.addContext(TravelMode.INSTANCE);
		cm.addContext(User.INSTANCE);
		cm.addContext(VoiceTag.INSTANCE);
		cm.addContext(Walk.INSTANCE);
		cm.addContext(Weather.INSTANCE);
	}
	
	/** Returns the storage system. */
	public InterceptableDataStorage getInterceptableDataStorage() {
		return this.interceptableDataStorage;
	}
	
	/** Returns the query system. */
	public InterceptableQueryProcessor getInterceptableQueryProcessor() {
		return this.interceptableQueryProcessor;
	}
	
	/** Returns the entity manager for the CYSARIA system. */
	public SyncEntityManager<?, ?> getEntityManager() {
		return this.entityManager;
	}
	
	/** Returns the entity manager for the remote CYSARIA. */
	public SyncEntityManager<?, ?> getEntityManager(String iri) {
		// Builds a new manager on each call. A null iri gives one over local data that can also
		// write; any other iri gives a read-only view through SERVICE-wrapped queries.
		return new SyncEntityManager<DataTriple, DataNode>(new RemoteDataStorage(this, iri));
	}
	
	/** Returns the settings. */
	public CoreSetting getSettings() {
		return this.settings;
	}

	/** Executes a local update. */
	public void executeUpdate(final List<DataUpdate> updates) {
		// Runs under a LocalCallerContext directly on the storage system, bypassing the
		// interceptable wrapper.
		dataStorageSystem.update(new LocalCallerContext(), updates);
	}
	
	/** Executes a local query. */
	public CompactSparqlQueryResults executeOnetimeQuery(final String query) {
		// Runs under a LocalCallerContext directly on the query system, bypassing the
		// interceptable wrapper.
		return querySystem.executeOnetime(new LocalCallerContext(), query);
	}
	/**
	 * Caches the last resolved continuous-query processor, that of {@link #remoteContDevice}. Later
	 * calls for the same remote device reuse it.
	 */
	IContQueryProcessor remoteContProcessor;
	/** The remote device whose processor is cached. */
	Pseudonym remoteContDevice;
	/**
	 * Unlike the other remote calls, this one always resolves the processor anew before caching it
	 * for the device. Any failure, including a device that cannot be resolved, is printed and
	 * yields null.
	 */
	public String registerContinuousQuery(String query,  Pseudonym remoteDevice) {
		try{
			remoteContProcessor = resolveQueryProcessor(remoteDevice);
			remoteContDevice = remoteDevice;
			
			if(remoteContProcessor != null){
				return remoteContProcessor.registerContinuousQuery(query, settings.getPseudonym().toString());
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Asks the communication system for the device's continuous-query processors and returns the
	 * last one listed; an empty list raises InvocationException naming the pseudonym.
	 */
	public IContQueryProcessor resolveQueryProcessor(Pseudonym pseudonym) throws InvocationException{

		List<IContQueryProcessor> remoteContProcessors = communicationSystem.lookupContQueryProcessor(pseudonym);
		if (!remoteContProcessors.isEmpty()) {
			return remoteContProcessors.get(remoteContProcessors.size() - 1);
		}

		throw new InvocationException("Could not resolve remote query processor for pseudonym:"+pseudonym.asString()+")");
	}
	
	/**
	 * Reuses the cached processor when remoteDevice equals the cached device; otherwise it
	 * resolves and caches a new one. remoteDevice must be non-null whenever a processor is cached,
	 * because equals is called on it. If resolving throws, the old cache stays as it was and the
	 * data is dropped after the stack trace.
	 */
	public void stream(String data, Pseudonym remoteDevice) {
		if (remoteContProcessor != null && remoteDevice.equals(remoteContDevice)) {
			remoteContProcessor.stream(data);
		} else {
			try{
				remoteContProcessor = resolveQueryProcessor(remoteDevice);
				remoteContDevice = remoteDevice;
				if (remoteContProcessor != null) {
					remoteContProcessor.stream(data);
				}
			} catch(Exception e) {
				e.printStackTrace();
				
			}
		}
	}

	/**
	 * Follows the same cache-or-resolve path as stream, sending the local pseudonym from settings
	 * as the registering party; it returns null on failure.
	 */
	public String registerContinuousTemplate(String queryTemplate, Pseudonym remoteDevice) {
		if (remoteContProcessor != null && remoteDevice.equals(remoteContDevice)) {
			return remoteContProcessor.registerContinuousTemplate(queryTemplate, settings.getPseudonym().toString());
		} else {
			try{
				remoteContProcessor = resolveQueryProcessor(remoteDevice);
				remoteContDevice = remoteDevice;
				if(remoteContProcessor != null){
					return remoteContProcessor.registerContinuousTemplate(queryTemplate, settings.getPseudonym().toString());
				}
				return null;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Follows the same cache-or-resolve path, passing the template id and the local pseudonym; it
	 * returns null on failure.
	 */
	public String registerTokenValues(String tokenValues, String templateId, Pseudonym remoteDevice) {
		if (remoteContProcessor != null && remoteDevice.equals(remoteContDevice)) {
			return remoteContProcessor.registerTokenValues(tokenValues, templateId, settings.getPseudonym().toString());
		} else {
			try{
				remoteContProcessor = resolveQueryProcessor(remoteDevice);
				remoteContDevice = remoteDevice;
				if(remoteContProcessor != null){
					return remoteContProcessor.registerTokenValues(tokenValues, templateId, settings.getPseudonym().toString());
				}
				return null;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}
	}

	/**
	 * Follows the same cache-or-resolve path, but sends only the stream id, without the local
	 * pseudonym.
	 */
	public String requestStreaming(String streamId, Pseudonym remoteDevice) {
		if (remoteContProcessor != null && remoteDevice.equals(remoteContDevice)) {
			return remoteContProcessor.requestStreaming(streamId);
		} else {
			try{
				remoteContProcessor = resolveQueryProcessor(remoteDevice);
				remoteContDevice = remoteDevice;
				if(remoteContProcessor != null){
					return remoteContProcessor.requestStreaming(streamId);
				}
				return null;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}
		
	}
	/** Returns the communication system for the local CYSARIA system. */
	public CommunicationSystem getCommunicationSystem() {
		return this.communicationSystem;
	}
	
	/** Stops the service. */
	public void shutdown() {
		// The listener is removed first, so no setting change acts on systems being torn down;
		// communication stops before storage and the query system.
		settings.removeListener(CoreSetting.EVENT_SETTING_CHANGED, settingListener);
		communicationSystem.onDestroy();
		dataStorageSystem.shutdown();
		dataStorageSystem.onDestroy();
		querySystem.onDestroy();
	}

}
