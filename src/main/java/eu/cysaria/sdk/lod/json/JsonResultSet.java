package eu.cysaria.sdk.lod.json;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.resultset.JSONInput;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.lod.BindingFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * A result set whose rows are held in memory and can also be read as JSON text in the W3C SPARQL
 * 1.1 Query Results JSON format.
 */
public class JsonResultSet implements ResultSet {

	/**
	 * Used for both encoding and decoding, so JSON text round-trips non-ASCII characters
	 * unchanged.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final ResultSetMem rows;

	/**
	 * @param resultSet the result set to copy; it is read to the end
	 * @param bindingFactory the platform's binding factory (the rows are copied by Jena)
	 */
	public JsonResultSet(ResultSet resultSet, BindingFactory bindingFactory) {
		// ResultSetMem copies every row and uses up the given result set. Later reads come from
		// memory.
		rows = new ResultSetMem(resultSet);
	}

	/**
	 * @param json results in the SPARQL JSON format, as given by {@link #asJsonString()} or
	 *            CompactSparqlQueryResults.asJson()
	 * @param bindingFactory the platform's binding factory (the rows are read by Jena)
	 */
	public JsonResultSet(String json, BindingFactory bindingFactory) {
		// The text is encoded as UTF-8, matching the decoding in asJsonString.
		this(JSONInput.fromJSON(new ByteArrayInputStream(json.getBytes(UTF8))), bindingFactory);
	}

	/**
	 * Can be called any number of times, also while the rows are being read.
	 * 
	 * @return all rows as SPARQL JSON text
	 */
	public String asJsonString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A second view on the same rows, so the position of this result set is not moved.
		ResultSetFormatter.outputAsJSON(out, new ResultSetMem(rows, false));
		// Jena writes the JSON as UTF-8, so it is decoded with the same charset.
		return new String(out.toByteArray(), UTF8);
	}

	@Override
	public boolean hasNext() {
		return rows.hasNext();
	}

	@Override
	public QuerySolution next() {
		return rows.next();
	}

	@Override
	public QuerySolution nextSolution() {
		return rows.nextSolution();
	}

	@Override
	public Binding nextBinding() {
		return rows.nextBinding();
	}

	@Override
	public int getRowNumber() {
		// Counts only rows taken through this result set, not those written by asJsonString.
		return rows.getRowNumber();
	}

	@Override
	public List<String> getResultVars() {
		return rows.getResultVars();
	}

	@Override
	public Model getResourceModel() {
		return rows.getResourceModel();
	}

	@Override
	public void remove() {
		// The rows are read-only.
		throw new UnsupportedOperationException();
	}

}
