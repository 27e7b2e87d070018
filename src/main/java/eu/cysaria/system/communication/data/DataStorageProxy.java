/*
 * Client-side stub for IDataStorage. Each update overload packs its arguments into an Object
 * array, names the target method by a signature string, and passes an Invocation to the
 * SecureProxy base. Each overload has three call styles: synchronous, deferred returning a
 * FutureResult, and asynchronous. The signature strings must match exactly those compared in
 * DataStorageSkeleton.dispatch, or the remote side answers with an "Illegal signature." error.
 */
package eu.cysaria.system.communication.data;

import info.dalmeto.base.security.SecureProxy;
import info.dalmeto.base.system.FutureResult;
import info.dalmeto.base.system.Invocation;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;

public class DataStorageProxy extends SecureProxy implements IDataStorage
{
	public void update(SerializableUpdates updates) throws InvocationException
	{
		Object[] __args  = new Object[1];
        __args[0] = updates;
                        // The skeleton dispatches on this string, so it must be identical, spaces
                        // included, to the one DataStorageSkeleton compares against.
                        String __method = "void update(eu.cysaria.system.communication.data.SerializableUpdates)";
        Invocation __invocation = proxyCreateSynchronous(__method,__args);
        Result __result = proxyInvokeSynchronous(__invocation);
		// A remote failure comes back inside the Result rather than being thrown. An
		// InvocationException is rethrown as it is, and anything else is cast to RuntimeException
		// and rethrown.
		if (__result.hasException())
        {
            if (__result.getException() instanceof InvocationException)
    			throw (InvocationException)__result.getException();
            else
                throw (RuntimeException)__result.getException();
        }     
	}

			/**
			 * Builds the same invocation as update and returns the FutureResult from
			 * proxyInvokeDeferred. No exception check is made here, so any error must be read from
			 * that result.
			 */
			public FutureResult updateDef(SerializableUpdates updates)
	{
		Object[] __args = new Object[1];
        __args[0] = updates;
                	String __method = "void update(eu.cysaria.system.communication.data.SerializableUpdates)";
		Invocation __invocation = proxyCreateSynchronous(__method,__args);
		return proxyInvokeDeferred(__invocation);
	}

	/**
	 * Uses the asynchronous create and invoke pair, but still checks the returned Result and
	 * rethrows just as update does.
	 */
	public void updateAsync(SerializableUpdates updates) throws InvocationException
	{
		Object[] __args = new Object[1];
        __args[0] = updates;
                	String __method = "void update(eu.cysaria.system.communication.data.SerializableUpdates)";
		Invocation __invocation = proxyCreateAsynchronous(__method,__args);
        Result __result = proxyInvokeAsynchronous(__invocation);
 		if (__result.hasException())
 		{               
			if (__result.getException() instanceof InvocationException)
				throw (InvocationException)__result.getException();
			else
				throw (RuntimeException)__result.getException();
		}     
	}

			public void update(String triplesToAdd, String triplesToRemove) throws InvocationException
	{
		// Argument order is part of the contract: the skeleton reads index 0 as the triples to add
		// and index 1 as the triples to remove.
		Object[] __args  = new Object[2];
        __args[0] = triplesToAdd;
                __args[1] = triplesToRemove;
                        String __method = "void update(java.lang.String, java.lang.String)";
        Invocation __invocation = proxyCreateSynchronous(__method,__args);
        Result __result = proxyInvokeSynchronous(__invocation);
		if (__result.hasException())
        {
            if (__result.getException() instanceof InvocationException)
    			throw (InvocationException)__result.getException();
            else
                throw (RuntimeException)__result.getException();
        }     
	}

			/**
			 * Deferred form of the two-string update. As with the other updateDef, errors are left
			 * in the returned FutureResult.
			 */
			public FutureResult updateDef(String triplesToAdd, String triplesToRemove)
	{
		Object[] __args = new Object[2];
        __args[0] = triplesToAdd;
                __args[1] = triplesToRemove;
                	String __method = "void update(java.lang.String, java.lang.String)";
		Invocation __invocation = proxyCreateSynchronous(__method,__args);
		return proxyInvokeDeferred(__invocation);
	}

	/**
	 * Same exception handling as the synchronous two-string update, but it goes through the
	 * asynchronous invocation path.
	 */
	public void updateAsync(String triplesToAdd, String triplesToRemove) throws InvocationException
	{
		Object[] __args = new Object[2];
        __args[0] = triplesToAdd;
                __args[1] = triplesToRemove;
                	String __method = "void update(java.lang.String, java.lang.String)";
		Invocation __invocation = proxyCreateAsynchronous(__method,__args);
        Result __result = proxyInvokeAsynchronous(__invocation);
 		if (__result.hasException())
 		{               
			if (__result.getException() instanceof InvocationException)
				throw (InvocationException)__result.getException();
			else
				throw (RuntimeException)__result.getException();
		}     
	}

	
}
