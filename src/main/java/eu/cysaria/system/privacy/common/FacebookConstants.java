package eu.cysaria.system.privacy.common;

/**
 * Constants to ease access to facebook.
 *
 */
public final class FacebookConstants {
	
	
	// ************************************************************************
	// KEYS FOR SHARED PREFERENCES
	// ************************************************************************
	
	public static final String ACCESS_TOKEN = "facebook_access_token";
	
	/**
	 * Keys for values kept in shared preferences; renaming one loses the values stored under the
	 * old key.
	 */
	public static final String USER_ID 		= "facebook_id";
	
	public static final String PROFILE_TYPE	= "facebook";
	
	public static final String FB_USER_NAME	= "facebook_name";
	
	public static final String KEY_INSTALL_ON_BOOT = "user_facebook";
	
	
	// ************************************************************************
	// FACEBOOK CONSTANTS
	// ************************************************************************
	
	private static final String GRAPH_API_PREFIX = "https://graph.facebook.com/";
	
	/**
	 * Appended after the user ID to form the picture URL.
	 */
	private static final String IMAGE_POSTFIX = "/picture";
	
	
	/***
	 * Generates the URL of a profile picture of a user on facebook,
	 * @param userID
	 * 		The ID of the user on facebook.
	 * @return
	 * 		The URL of the picture.
	 */
	public static final String getImageURL(long userID) {
		String fbID = String.valueOf(userID);
		StringBuilder result = new StringBuilder(
				GRAPH_API_PREFIX.length() + IMAGE_POSTFIX.length() + fbID.length()
		);
		result.append(GRAPH_API_PREFIX).append(fbID).append(IMAGE_POSTFIX);
		return result.toString();
	}

}
