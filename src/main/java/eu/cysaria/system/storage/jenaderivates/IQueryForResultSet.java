/*
 * Strategy for SPARQL SELECT queries over Jena. Two methods return a ResultSet from a dataset,
 * given a parsed or a textual query. The other two return a storage's normal or intermediate
 * results as text.
 */
package eu.cysaria.system.storage.jenaderivates;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.lod.BindingFactory;

public interface IQueryForResultSet {

	public ResultSet queryForResultSet(BindingFactory bindingFactory, Dataset dataset, Query query);
	
	public ResultSet queryForResultSet(BindingFactory bindingFactory, Dataset dataset, String query);

	public String queryForResultSet(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory, String query);
	
	public String queryIntermediateForResultSet(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory, String query);

}
