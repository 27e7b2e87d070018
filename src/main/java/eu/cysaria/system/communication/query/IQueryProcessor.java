/*
 * Remote query contract; one-time results travel wrapped in SerializableResults, and either call
 * may surface an InvocationException.
 */
package eu.cysaria.system.communication.query;

import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ObjectID;

public interface IQueryProcessor {
    final ObjectID PROCESSOR_ID = new ObjectID(101);
    SerializableResults executeOnetime(String query) throws InvocationException;
    String executeContinuous(String query) throws InvocationException;
}
