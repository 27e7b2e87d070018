/*
 * Remote contract whose eight operations take and return only String or void; the proxy and
 * skeleton identify each one by its full signature text, so changing a parameter type changes that
 * text.
 */
package eu.cysaria.system.communication.query;

import info.dalmeto.base.system.ObjectID;

public interface IContQueryProcessor {
    final ObjectID PROCESSOR_ID = new ObjectID(104);
    String registerTokenValues(String tokenValues, String templateId, String
            subscriberId);
    String registerContinuousTemplate(String queryTemplate, String subscriberId);
    String requestStreaming(String streamId);
    void updateResult(String data);
    void stream(String data);
    String registerContinuousQuery(String query, String subscriberId);
    void stopStreaming();
	void unregisterContinuousQuery(String queryId);
}
