package eu.cysaria.system.storage;

/**
 * Stores one mobility mode per user as a mode node carrying a value and a timestamp;
 * implementations keep only the newest timestamp.
 */
public interface MobilityModeStorage {
	/**
	 * Adds mobility mode to a specific user only if the timestamp given is not older than the stored one
	 * 
	 * @param userNodeId id of the user for which the mobility mode should be added
	 * @param mobilityMode to be set
	 * @param timestamp of the mobility mode
	 */
	public void setMobilityMode(String userNodeId, String mobilityMode, long timestamp);
	
	/** 
	 * Retrieves mobility mode for a specific user
	 * 
	 * @param userNodeId id of the user for which the mobility mode should be retrieved
	 * @return the mobility mode, or an empty string if none is known
	 */
	public String getMobilityMode(String userNodeId);
}
