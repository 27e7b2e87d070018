/*
 * Query strategy whose results go through the SDK's CustomJsonResultSet, built with an empty
 * PrefixList. The string methods parse the query text, run it through the storage's normal or
 * intermediate query method, and serialise the outcome as JSON. The dataset methods execute
 * directly against a Jena dataset and return the converted result as a ResultSet.
 */
package eu.cysaria.system.storage.jenaderivates;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.custom.CustomJsonResultSet;
import eu.cysaria.sdk.lod.custom.PrefixList;

public class QueryForCustomJsonResultSet implements IQueryForResultSet {
	
	@Override
	public String queryForResultSet(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory, String query) {
		Query jenaQuery = QueryFactory.create(query);
		ResultSet result = sds.queryForResultSet(jenaQuery);
		CustomJsonResultSet resultSetAsJson = CustomJsonResultSet.fromResultSet(result, bindingFactory, new PrefixList());
		return resultSetAsJson.asJsonString();
	}
	
	@Override
	public String queryIntermediateForResultSet(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory, String query) {
		Query jenaQuery = QueryFactory.create(query);
		ResultSet result = sds.queryIntermediateForResultSet(jenaQuery);
		CustomJsonResultSet resultSetAsJson = CustomJsonResultSet.fromResultSet(result, bindingFactory, new PrefixList());
		return resultSetAsJson.asJsonString();
	}
	
	@Override
	public ResultSet queryForResultSet(BindingFactory bindingFactory, Dataset dataset, Query query) {
		QueryExecution qExec = QueryExecutionFactory.create(query, dataset);
		// Rows are copied into memory with ResultSetMem before conversion, because the execution
		// is closed on the next line. A live result set read after that close would no longer be
		// usable.
		ResultSet result = CustomJsonResultSet.fromResultSet(new ResultSetMem(qExec.execSelect()), bindingFactory, new PrefixList());
		qExec.close();	
		return result;
	}
	
	@Override
	public ResultSet queryForResultSet(BindingFactory bindingFactory, Dataset dataset, String query) {
		// A query that fails to parse throws from QueryFactory here, before anything is executed.
		Query q = QueryFactory.create(query);
		return queryForResultSet(bindingFactory, dataset, q);
	}
}
