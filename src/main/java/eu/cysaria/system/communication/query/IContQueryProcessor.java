package eu.cysaria.system.communication.query;

import info.dalmeto.base.system.ObjectID;

/**
 * Remote contract. Any change to a method's name or parameter types must be mirrored in the proxy
 * and skeleton signature strings.
 */
public interface IContQueryProcessor {
    final ObjectID PROCESSOR_ID = new ObjectID(104);
    String registerTokenValues(String tokenId, String templateId, String
            inputBinding);
    String registerContinuousTemplate(String templateId, String inputBinding);
    String requestStreaming(String templateId);
    void updateResult(String queryId);
    void stream(String nodeJson);
    String registerContinuousQuery(String query, String outputBinding);
    void stopStreaming();
	void unregisterContinuousQuery(String queryId);
}
