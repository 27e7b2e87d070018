/*
 * Adapts the local continuous-query interface to a CQELS processor that the constructor builds
 * from the communication layer and privacy manager. Each call logs at debug level and then
 * forwards to that processor. loadStaticData fills the processor's default and named graphs. The
 * caller context reaches the processor only for query registration, token values and
 * unregistering.
 */
package eu.cysaria.sdk.api.j2se.core;

import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.query.ILocalContQueryProcessor;
import eu.cysaria.system.query.j2se.continuous.CqelsProcessorForJ2SE;

import info.dalmeto.base.log.Logging;

public class CqelsProcessorSystem extends AbstractSystem implements
		ILocalContQueryProcessor {

	private CqelsProcessorForJ2SE cqelsProcessor;

	public CqelsProcessorSystem(ICommunication comm, PrivacyManager pm) {
		cqelsProcessor = new CqelsProcessorForJ2SE(comm, pm);
	}

	/**
	 * Loads the default graph first, then the named graph given by namedGraphURI, read from
	 * namedGraphLoc.
	 */
	public void loadStaticData(String defaultGraph, String namedGraphURI,
			String namedGraphLoc) {
		cqelsProcessor.loadDefaultGraph(defaultGraph);
		cqelsProcessor.loadNamedGraph(namedGraphURI, namedGraphLoc);
	}

	@Override
	public String registerContinuousQuery(CallerContext caller, String query,
			String subscriberId) {
		Logging.debug(getClass(), "Executing registerContinuousQuery: " + query);
		return cqelsProcessor.registerContinuousQuery(caller, query, subscriberId);
	}

	/**
	 * Only the template string is passed on; the caller and the subscriber id stay here, and the
	 * returned string comes straight from the processor.
	 */
	@Override
	public String registerContinuousTemplate(CallerContext caller, String queryTemplate, String subscriberId) {
		Logging.debug(getClass(), "Executing registerContinuousTemplate: "
				+ queryTemplate);
		return cqelsProcessor.registerContinuousTemplate(queryTemplate);
	}

	/**
	 * Passes the token values on together with the template id, the caller and the subscriber.
	 */
	@Override
	public String registerTokenValues(CallerContext caller,
			String tokenValues, String templateId, String subscriberId) {
		Logging.debug(getClass(), "Executing registerTokenValues with token maps: " + tokenValues + "template Id: " + templateId);
		return cqelsProcessor.registerTokenValues(caller, tokenValues, templateId, subscriberId);
	}

	@Override
	public void unregisterContinuousQuery(CallerContext caller, String queryId) {
		Logging.debug(getClass(), "Executing unregisterContinuousQuery: "
				+ queryId);
		cqelsProcessor.unregisterContinuousQuery(caller, queryId);
	}

	@Override
	public void stream(CallerContext caller, String streamEvent) {
		Logging.debug(getClass(), "Executing stream: " + streamEvent);
		cqelsProcessor.stream(streamEvent);
	}

	@Override
	public String requestStreaming(CallerContext caller, String requesterDiscoveryInformation) {
		return cqelsProcessor.requestStreaming(requesterDiscoveryInformation);
	}

	/**
	 * Received results are only logged at normal level and are not passed on.
	 */
	@Override
	public void updateResult(CallerContext caller, String json) {
		
		Logging.log(getClass(), "Received data: " + json);
	}

	@Override
	public void stopStreaming(CallerContext caller) {
		// not supported, nothing to stop
	}
}
