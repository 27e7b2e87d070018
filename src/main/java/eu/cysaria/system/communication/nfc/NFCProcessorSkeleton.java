/*
 * Server-side dispatcher for INFCProcessor: it matches the incoming signature string, casts
 * args[0] to Long and args[1] to String, calls the implementation and wraps the boxed boolean in a
 * Result.
 */
package eu.cysaria.system.communication.nfc;

import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;
import info.dalmeto.base.system.Skeleton;

public class NFCProcessorSkeleton extends Skeleton {
    protected Result dispatch(final String method, final Object[] args) {
        final INFCProcessor impl = (INFCProcessor)getImplementation();
        try {
            // Detect method to be invoked
            if (method.equals
                ("boolean registerKey(java.lang.Long, java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = new Boolean(impl.registerKey((Long)args[0], (String)args[1]));

                // Return invocation result
                return new Result(result, null);
            } else {
                return new Result(null,
                    new InvocationException("Illegal signature."));
            }
        } catch (final Throwable t) {
            // Any Throwable, including a ClassCastException from wrongly typed arguments, is
            // returned inside the Result rather than thrown.
            return new Result(null, t);
        }
    }
}
