package eu.cysaria.system.communication;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.system.communication.data.IDataStorage;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.communication.query.IQueryProcessor;

import java.util.List;

/**
 * Serves as an entity located within a SystemRegistry. Entity can be queried for remotely available
 * services, and perform lookups.
 */
public interface ICommunication {
	/**
	 * Perform a lookup for an IDataStorage that is related to the given pseudonym.
	 * 
	 * @param ps
	 *            Pseudonym of a user.
	 * @return IDataStorage service for the given pseudonym or <code>null</code> if no such service
	 *         could be found for the give pseudonym.
	 */
	public List<IDataStorage> lookupDataStorage(Pseudonym ps);

	/**
	 * Perform a lookup for an IQueryProcessor that is related to the given pseudonym.
	 * 
	 * @param ps
	 *            Pseudonym of a user.
	 * @return IQueryProcessor service for the given pseudonym or <code>null</code> if no such
	 *         service could be found for the give pseudonym.
	 */
	public List<IQueryProcessor> lookupQueryProcessor(Pseudonym ps);

	/**
	 * Perform a lookup for an IContQueryProcessor that is related to the given pseudonym.
	 * 
	 * @param ps
	 *            Pseudonym of a user.
	 * @return IContQueryProcessor service for the given pseudonym or <code>null</code> if no such
	 *         service could be found for the give pseudonym.
	 */
	public List<IContQueryProcessor> lookupContQueryProcessor(Pseudonym ps);
}
