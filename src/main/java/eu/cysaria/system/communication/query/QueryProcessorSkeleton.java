/*
 * Server-side dispatcher for IQueryProcessor on top of SecureSkeleton: it matches one of two
 * signature strings, casts args[0] to String, passes it to the implementation and returns the
 * SerializableResults or the continuous-query string inside a Result.
 */
package eu.cysaria.system.communication.query;

import info.dalmeto.base.security.SecureSkeleton;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;

public class QueryProcessorSkeleton extends SecureSkeleton {
    protected Result dispatch(final String method, final Object[] args) {
        final IQueryProcessor impl = (IQueryProcessor)getImplementation();
        try {
            // Detect method to be invoked
            if (method.equals
                ("eu.cysaria.system.communication.query.SerializableResults executeOnetime(java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = impl.executeOnetime((String)args[0]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("java.lang.String executeContinuous(java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = impl.executeContinuous((String)args[0]);

                // Return invocation result
                return new Result(result, null);
            } else {
                // Signatures must match the proxy's text exactly, including the fully qualified
                // SerializableResults type name.
                return new Result(null,
                    new InvocationException("Illegal signature."));
            }
        } catch (final Throwable t) {
            // Failures become the Result's exception, which QueryProcessorProxy rethrows to its
            // caller.
            return new Result(null, t);
        }
    }
}
