/*
 * Server-side dispatcher for IDataStorage. dispatch matches the incoming signature string against
 * the two update forms, casts the arguments and calls the implementation, and returns a Result
 * whose value is null.
 */
package eu.cysaria.system.communication.data;

import info.dalmeto.base.security.SecureSkeleton;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.Result;

public class DataStorageSkeleton	extends SecureSkeleton
{
	protected Result dispatch(String __methodname, Object[] __args)
	{
		IDataStorage __impl = (IDataStorage)getImplementation();
		try
		{
			
			if (__methodname.equals("void update(eu.cysaria.system.communication.data.SerializableUpdates)"))
			{
				Object __result = null;
				
				__impl.update((SerializableUpdates)__args[0]);
				return new Result(__result,null);
		
			}
			else if (__methodname.equals("void update(java.lang.String, java.lang.String)"))
			{
				Object __result = null;
				
				__impl.update((String)__args[0] ,  (String)__args[1]);
				return new Result(__result,null);
		
			}
			else 
			
			return new Result(null, new InvocationException("Illegal signature."));
		}
		catch (Throwable t)
		{
			// Any Throwable, including a ClassCastException from a mismatched argument, is
			// returned inside the Result, where the proxy rethrows it.
			return new Result(null, t);
		}		
	}

}
