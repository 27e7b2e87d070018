package eu.cysaria.system.communication.query;

import info.dalmeto.base.system.FutureResult;
import info.dalmeto.base.system.Invocation;
import info.dalmeto.base.system.Proxy;
import info.dalmeto.base.system.Result;

/**
 * Client stub for IContQueryProcessor. The interface declares no checked exceptions, so remote
 * failures surface only as RuntimeException. Each method has a blocking form and a "Def" form
 * returning a FutureResult. Both forms send the same signature string, which must equal the one
 * ContQueryProcessorSkeleton compares against.
 */
public class ContQueryProcessorProxy extends Proxy implements IContQueryProcessor {
    public String registerTokenValues(String tokenValues, String templateId, String subscriberId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[3];
        // Order is part of the protocol: the skeleton casts args[0], args[1] and args[2] to String
        // in this order.
        __args[0] = tokenValues;
        __args[1] = templateId;
        __args[2] = subscriberId;
        // Only the method name and parameter types appear here. Renaming parameters is harmless,
        // but changing a type or the method name breaks dispatch.
        final String __method = "java.lang.String registerTokenValues(java.lang.String, java.lang.String, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
        else
            return (String)__result.getValue();
    }

    /**
     * Same invocation as registerTokenValues; the caller collects the String result from the
     * FutureResult.
     */
    public FutureResult registerTokenValuesDef(final String tokenValues, final String templateId, final String subscriberId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[3];
        __args[0] = tokenValues;
        __args[1] = templateId;
        __args[2] = subscriberId;
        final String __method = "java.lang.String registerTokenValues(java.lang.String, java.lang.String, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Returns the String produced remotely; a null value is passed through as null.
     */
    public String registerContinuousTemplate(String queryTemplate, String subscriberId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[2];
        __args[0] = queryTemplate;
        __args[1] = subscriberId;
        final String __method = "java.lang.String registerContinuousTemplate(java.lang.String, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
        else
            return (String)__result.getValue();
    }

    /**
     * Deferred form of registerContinuousTemplate.
     */
    public FutureResult registerContinuousTemplateDef(final String queryTemplate, final String subscriberId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[2];
        __args[0] = queryTemplate;
        __args[1] = subscriberId;
        final String __method = "java.lang.String registerContinuousTemplate(java.lang.String, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Blocks until the remote requestStreaming answers.
     */
    public String requestStreaming(String streamId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = streamId;
        final String __method = "java.lang.String requestStreaming(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
        else
            return (String)__result.getValue();
    }

    public FutureResult requestStreamingDef(final String streamId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = streamId;
        final String __method = "java.lang.String requestStreaming(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Void call: the result value is ignored and only an exception is acted on. It is still
     * synchronous, so the caller waits for the remote side to finish.
     */
    public void updateResult(String data) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = data;
        final String __method = "void updateResult(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
    }

    /**
     * Deferred form; completion and any exception are read from the FutureResult.
     */
    public FutureResult updateResultDef(final String data) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = data;
        final String __method = "void updateResult(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Void call like updateResult; each call is one blocking round trip.
     */
    public void stream(String data) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = data;
        final String __method = "void stream(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
    }

    public FutureResult streamDef(final String data) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = data;
        final String __method = "void stream(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Only the position of each argument matters on the wire.
     */
    public String registerContinuousQuery(String query, String subscriberId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[2];
        __args[0] = query;
        __args[1] = subscriberId;
        final String __method = "java.lang.String registerContinuousQuery(java.lang.String, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Return value or throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
        else
            return (String)__result.getValue();
    }

    public FutureResult registerContinuousQueryDef(final String query, final String subscriberId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[2];
        __args[0] = query;
        __args[1] = subscriberId;
        final String __method = "java.lang.String registerContinuousQuery(java.lang.String, java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Sends an empty argument array; the skeleton reads no arguments for this signature.
     */
    public void stopStreaming() {
        // Pack arguments and method signature
        final Object[] __args = new Object[0];
        final String __method = "void stopStreaming()";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
    }

    public FutureResult stopStreamingDef() {
        // Pack arguments and method signature
        final Object[] __args = new Object[0];
        final String __method = "void stopStreaming()";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }

    /**
     * Void call; queryId is forwarded unchanged as args[0].
     */
    public void unregisterContinuousQuery(String queryId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = queryId;
        final String __method = "void unregisterContinuousQuery(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);
        final Result __result = proxyInvokeSynchronous(__invocation);

        // Throw exception depending on invocation result
        if (__result.hasException())
            throw (RuntimeException)__result.getException();
    }

    /**
     * Deferred form; the FutureResult carries no value, only completion or an exception.
     */
    public FutureResult unregisterContinuousQueryDef(final String queryId) {
        // Pack arguments and method signature
        final Object[] __args = new Object[1];
        __args[0] = queryId;
        final String __method = "void unregisterContinuousQuery(java.lang.String)";

        // Create and perform invocation
        final Invocation __invocation = proxyCreateSynchronous(__method, __args);

        // Return deferred result
        return proxyInvokeDeferred(__invocation);
    }
}
