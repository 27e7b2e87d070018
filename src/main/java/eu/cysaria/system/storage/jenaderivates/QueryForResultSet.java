/*
 * Default query strategy. Results taken from a storage are serialised with the SDK's
 * JsonResultSet, and results taken from a dataset are returned as plain Jena result sets. The
 * string methods parse the text and use the storage's normal or intermediate query method. The
 * dataset methods execute directly and leave the binding factory unused.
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
import eu.cysaria.sdk.lod.json.JsonResultSet;

public class QueryForResultSet implements IQueryForResultSet {

	@Override
	public String queryForResultSet(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory, String query) {
		Query jenaQuery = QueryFactory.create(query);
		ResultSet result = sds.queryForResultSet(jenaQuery);
		JsonResultSet resultSetAsJson = new JsonResultSet(result, bindingFactory);
		return resultSetAsJson.asJsonString();
	}
	
	@Override
	public String queryIntermediateForResultSet(SemanticDataStorageForJenaDerivates sds, BindingFactory bindingFactory, String query) {
		Query jenaQuery = QueryFactory.create(query);
		ResultSet result = sds.queryIntermediateForResultSet(jenaQuery);
		JsonResultSet resultSetAsJson = new JsonResultSet(result, bindingFactory);
		return resultSetAsJson.asJsonString();
	}

	@Override
	public ResultSet queryForResultSet(BindingFactory bindingFactory, Dataset dataset, Query query) {
		QueryExecution qExec = QueryExecutionFactory.create(query, dataset);
		// Copies every row into memory before the execution is closed below, so the returned set
		// can still be read afterwards.
		ResultSet result = new ResultSetMem(qExec.execSelect());
		qExec.close();	
		return result;
	}
	
	@Override
	public ResultSet queryForResultSet(BindingFactory bindingFactory, Dataset dataset, String query) {
		Query q = QueryFactory.create(query);
		return queryForResultSet(bindingFactory, dataset, q);
	}
}
