package eu.cysaria.sdk.spi.privacy;

/**
 * Context of an ongoing method call, so parameters of the current access can
 * be verified against.
 * 
 * 
 */
public interface CallerContext
{
	/**
	 * 
	 * @return <code>true</code> if call is local, <code>false</code> if remote.
	 */
	boolean isLocal();
}
