/*
 * Server-side dispatcher for IContQueryProcessor that picks one of eight operations by comparing
 * the full signature string, unpacks args by position with casts, and calls the implementation
 * from getImplementation. Each branch wraps the return value, or null for void operations, in a
 * Result with no exception. Because matching is by exact text, changing a method name or parameter
 * type here without changing the sender's string routes calls to the Illegal signature branch.
 */
package eu.cysaria.system.communication.query;

import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;
import info.dalmeto.base.system.Skeleton;

public class ContQueryProcessorSkeleton extends Skeleton {
    protected Result dispatch(final String method, final Object[] args) {
        final IContQueryProcessor impl = (IContQueryProcessor)getImplementation();
        try {
            // Detect method to be invoked
            if (method.equals
                ("java.lang.String registerTokenValues(java.lang.String, java.lang.String, java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = impl.registerTokenValues((String)args[0], (String)args[1], (String)args[2]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("java.lang.String registerContinuousTemplate(java.lang.String, java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = impl.registerContinuousTemplate((String)args[0], (String)args[1]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("java.lang.String requestStreaming(java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = impl.requestStreaming((String)args[0]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("void updateResult(java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = null;
                // Void operations return a Result whose value is null, so a null value here means
                // success, not a missing answer.
                impl.updateResult((String)args[0]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("void stream(java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = null;
                impl.stream((String)args[0]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("java.lang.String registerContinuousQuery(java.lang.String, java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = impl.registerContinuousQuery((String)args[0], (String)args[1]);

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("void stopStreaming()")) {
                // Unpack arguments and invoke
                final Object result = null;
                // No arguments are read, so the args array may be empty.
                impl.stopStreaming();

                // Return invocation result
                return new Result(result, null);
            } else if (method.equals
                ("void unregisterContinuousQuery(java.lang.String)")) {
                // Unpack arguments and invoke
                final Object result = null;
                impl.unregisterContinuousQuery((String)args[0]);

                // Return invocation result
                return new Result(result, null);
            } else {
                // Unknown signatures come back as a Result carrying an InvocationException, not as
                // a thrown exception.
                return new Result(null,
                    new InvocationException("Illegal signature."));
            }
        } catch (final Throwable t) {
            // Exceptions from the implementation or from a failed cast are captured in the Result
            // for the calling side to rethrow.
            return new Result(null, t);
        }
    }
}
