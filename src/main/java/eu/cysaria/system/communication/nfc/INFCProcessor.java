/*
 * Declares the single remote operation for registering a key, plus a fixed ObjectID constant for
 * the processor.
 */
package eu.cysaria.system.communication.nfc;

import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.ObjectID;

public interface INFCProcessor {
    final ObjectID PROCESSOR_ID = new ObjectID(103);
    boolean registerKey(Long instance_id, String entity_id)
            throws InvocationException;
}
