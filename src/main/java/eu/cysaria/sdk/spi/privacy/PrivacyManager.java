package eu.cysaria.sdk.spi.privacy;

import java.util.List;
import java.util.Set;

/**
 * Coordinates which service has access to which resource. It verifies whether the access right was
 * granted for the give access method.<br/>
 * This version of PrivacyManager integrates with the communication component to understand the
 * context and identify requesting services.
 * 
 */
public interface PrivacyManager {

  /**
   * Verify whether there are enough permissions granted by the user for the current request. Any
   * request not allowed should be discarded. Begin of the current request contains information on
   * who (caller) is currently calling.
   * 
   * @param callerContext
   *          Context of the current request.
   * @param uris
   *          List of URIs involved in currently processed query.
   * @return <code>true</code> if the permission was granted, <code>false</code> otherwise.
   */
  boolean canAccess(CallerContext callerContext, List<String> uris);

  /**
   * Filter.
   * 
   * @param callerContext
   *          Context of the current request.
   * @param uri
   *          URI of the storage item.
   * @param tags
   *          Tags denoting the meaning of the resource.
   * @return <code>true</code> if one or more tags were filtered out, <code>false</code> otherwise
   */
  boolean isAccessible(CallerContext callerContext, String uri, Set<String> tags);

}
