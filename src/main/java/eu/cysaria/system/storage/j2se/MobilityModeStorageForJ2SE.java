/*
 * Binds the abstract mobility-mode store to the desktop runtime by passing the given semantic data
 * storage straight to the base class, adding no behaviour.
 */
package eu.cysaria.system.storage.j2se;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.data.SemanticDataStorage;
import eu.cysaria.system.storage.jenaderivates.AbstractMobilityModeStorage;

public class MobilityModeStorageForJ2SE extends AbstractMobilityModeStorage {

	public MobilityModeStorageForJ2SE(SemanticDataStorage<ResultSet, Triple, Node> sds) {
		super(sds);
	}
	
}
