package eu.cysaria.sdk.spi.privacy;

/**
 * Coordinates which service has access to which resource. It verifies whether the access right was
 * granted for the give access method.
 * 
 * 
 * @param <BindingType>
 *            Description of a value binding.
 */
public interface SimplePrivacyManager<BindingType> {

	/**
	 * Verify whether there are enough permissions granted by the user for the current request. Any
	 * request not allowed should be discarded. Begin of the current request contains information on
	 * who (caller) is currently calling.
	 * 
	 * @param query
	 *            Current query to be verified.
	 * @param callerContext
	 *            Context of the current request.
	 * @return <code>true</code> if the permission was granted, <code>false</code> otherwise.
	 */
	boolean verifyQuery(String query, CallerContext callerContext);

	/**
	 * Filter.
	 * 
	 * @param partialResult
	 *            Partial query result.
	 * @param callerContext
	 *            Caller context of the query.
	 * @return <code>true</code> if one or more bindings were filtered out, <code>false</code> otherwise
	 */
	boolean canAccess(BindingType partialResult, CallerContext callerContext);
}
