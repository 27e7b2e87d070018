/*
 * Mirrors the eight operations of IContQueryProcessor with the CallerContext prepended and the
 * same String parameters and returns.
 */
package eu.cysaria.system.communication.query;

import eu.cysaria.sdk.spi.privacy.CallerContext;

/**
 * Local counterpart of IContQueryProcessor. Each call also carries a CallerContext.
 */
public interface ILocalContQueryProcessor {
    String registerContinuousQuery(CallerContext context, String query, String subscriberId);
	String registerContinuousTemplate(
			CallerContext context, String template, String subscriberId);
    String registerTokenValues(
			CallerContext context, String tokenValues, String templateId, String subscriberId);
    void unregisterContinuousQuery(CallerContext context, String queryId);
	String requestStreaming(CallerContext context, String streamId);
	void stopStreaming(CallerContext context);
	/**
	 * The String parameter here corresponds to data in IContQueryProcessor.stream.
	 */
	void stream(CallerContext context, String event);
	void updateResult(CallerContext context, String data);
}
