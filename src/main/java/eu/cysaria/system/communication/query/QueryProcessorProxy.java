package eu.cysaria.system.communication.query;

import info.dalmeto.base.security.SecureProxy;
import info.dalmeto.base.system.FutureResult;
import info.dalmeto.base.system.Invocation;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;

/**
 * Extends SecureProxy rather than Proxy, unlike the other stubs here; its counterpart
 * QueryProcessorSkeleton extends SecureSkeleton.
 */
public class QueryProcessorProxy extends SecureProxy implements IQueryProcessor {
    public SerializableResults executeOnetime(String query) throws InvocationException {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = query;
        // The return type is named by its full package path. Moving SerializableResults changes
        // this string, and QueryProcessorSkeleton must match it.
        final String __method = "eu.cysaria.system.communication.query.SerializableResults executeOnetime(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException()) {
            // InvocationException is declared by IQueryProcessor and is rethrown as is; other
            // failures are rethrown unchecked.
            if (__result.getException() instanceof InvocationException)
                throw (InvocationException)__result.getException();
            else
                throw (RuntimeException)__result.getException();
        } else {
            // Results arrive wrapped in SerializableResults; callers unwrap them with
            // getResults().
            return (SerializableResults)__result.getValue();
        }
    }

    public FutureResult executeOnetimeDef(final String query) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = query;
        final String __method = "eu.cysaria.system.communication.query.SerializableResults executeOnetime(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * The query is sent unchanged as args[0].
     */
    public String executeContinuous(String query) throws InvocationException {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = query;
        final String __method = "java.lang.String executeContinuous(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException()) {
            if (__result.getException() instanceof InvocationException)
                throw (InvocationException)__result.getException();
            else
                throw (RuntimeException)__result.getException();
        } else {
            return (String)__result.getValue();
        }
    }

    public FutureResult executeContinuousDef(final String query) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = query;
        final String __method = "java.lang.String executeContinuous(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }
}
