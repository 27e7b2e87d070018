package eu.cysaria.system.communication;

import eu.cysaria.sdk.spi.privacy.CallerContext;

import info.dalmeto.base.system.SystemID;

/**
 * Caller context of a call from a remote system, which is never local.
 * 
 */
public class RemoteCallerContext implements CallerContext
{
    /**
     * Kept for callers to read; isLocal ignores both fields.
     */
    boolean secure;
    SystemID system;
    
    /**
     * Constructor
     * 
     * @param system remote calling system
     * @param secure whether the call is secure
     */
    public RemoteCallerContext(SystemID system, boolean secure)
    {
        this.system = system;
        this.secure = secure;        
    }

    /* (non-Javadoc)
     * @see eu.cysaria.sdk.spi.privacy.CallerContext#isLocal()
     */
    public boolean isLocal()
    {
        // Always false, whatever system ID is given, even one equal to the local system.
        return false;
    }
    
    /**
     * Remote system.
     * 
     * @return the remote calling system
     */
    public SystemID getSystem()
    {
        return system;
    }
    
    /**
     * Is secure?
     * 
     * @return whether the call is secure
     */
    public boolean isSecure()
    {
        return secure;    
    }
}
