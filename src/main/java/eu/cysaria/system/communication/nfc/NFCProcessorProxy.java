/*
 * Client-side stub that turns registerKey into an Invocation made of a signature string and a
 * positional argument array, then either waits for the Result or returns a FutureResult. The
 * string and argument order must match what NFCProcessorSkeleton compares and unpacks.
 */
package eu.cysaria.system.communication.nfc;

import info.dalmeto.base.system.FutureResult;
import info.dalmeto.base.system.Invocation;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Proxy;
import info.dalmeto.base.system.Result;

public class NFCProcessorProxy extends Proxy implements INFCProcessor {
    public boolean registerKey(Long instance_id, String entity_id)
            throws InvocationException {
        // Pack arguments and method signature
        final Object[] __args = new Object[2];
        __args[0] = instance_id;
        __args[1] = entity_id;
        // Must equal the skeleton's string character for character, or dispatch answers with an
        // Illegal signature InvocationException.
        final String __method = "boolean registerKey(java.lang.Long, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException()) {
            // An InvocationException, including the skeleton's Illegal signature error, is
            // rethrown unchanged; anything else is cast to RuntimeException.
            if (__result.getException() instanceof InvocationException)
                throw (InvocationException)__result.getException();
            else
                throw (RuntimeException)__result.getException();
        } else {
            return (((Boolean)__result.getValue()).booleanValue());
        }
    }

    /**
     * Builds the same invocation but returns a FutureResult instead of blocking for the Boolean.
     */
    public FutureResult registerKeyDef(final Long instance_id, final String entity_id) {
        // Pack arguments and method signature
        final Object[] __args = new Object[2];
        __args[0] = instance_id;
        __args[1] = entity_id;
        final String __method = "boolean registerKey(java.lang.Long, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }
}
