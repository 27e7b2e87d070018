package eu.cysaria.sdk.data;

import eu.cysaria.util.StringIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a SPARQL SELECT query in a compact form for the wire: the variable names, a table
 * of distinct strings, and one int array per row. For variable i, a row holds the kind of the
 * value at index 2i (unbound, IRI, literal or blank node) and its index in the string table at
 * index 2i+1. Literals keep only their lexical form.
 * <p>
 * As JSON it uses the W3C SPARQL 1.1 Query Results JSON format.
 */
public class CompactSparqlQueryResults implements SparqlQueryResults {

	/**
	 * No variables and no rows.
	 */
	public static final CompactSparqlQueryResults EMPTY = new CompactSparqlQueryResults(
			new String[0], new String[0], Collections.<int[]> emptyList());

	/**
	 * Kinds, stored at the even row indexes. UNBOUND must stay 0: a new int row is all zeros, so a
	 * variable without a binding needs no write.
	 */
	private static final int UNBOUND = 0;
	private static final int IRI = 1;
	private static final int LITERAL = 2;
	private static final int BLANK = 3;

	private final String[] variables;
	private final String[] strings;
	private final List<int[]> solutions;

	/**
	 * @param variables the variable names without '?'
	 * @param strings the string table
	 * @param solutions one array of 2 * variables.length ints per row
	 */
	public CompactSparqlQueryResults(String[] variables, String[] strings, List<int[]> solutions) {
		this.variables = variables;
		this.strings = strings;
		this.solutions = solutions;
	}

	/**
	 * @return the variable names without '?'
	 */
	public String[] getVariables() {
		return variables;
	}

	/**
	 * @return the string table
	 */
	public String[] getStrings() {
		return strings;
	}

	/**
	 * @return the rows, as kind and string index for each variable
	 */
	public List<int[]> getSolutions() {
		return solutions;
	}

	@Override
	public int size() {
		return solutions.size();
	}

	@Override
	public Iterator<SparqlQuerySolution> iterator() {
		// Rows are wrapped one at a time as they are read; remove is refused, so iterating never
		// changes the solutions.
		final Iterator<int[]> rows = solutions.iterator();
		return new Iterator<SparqlQuerySolution>() {
			@Override
			public boolean hasNext() {
				return rows.hasNext();
			}

			@Override
			public SparqlQuerySolution next() {
				return new Solution(rows.next());
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Reads results in the SPARQL JSON format, as written by JsonResultSet, CustomJsonResultSet or
	 * {@link #asJson()}. Typed and language-tagged literals keep only their lexical form.
	 * 
	 * @param json the results as JSON text
	 * @return the results
	 * @throws JSONException if the text is not SPARQL JSON results
	 */
	public static CompactSparqlQueryResults fromJson(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		JSONArray vars = root.getJSONObject("head").getJSONArray("vars");
		String[] variables = new String[vars.length()];
		for (int i = 0; i < variables.length; i++) {
			variables[i] = vars.getString(i);
		}
		StringIndex index = new StringIndex();
		List<int[]> solutions = new ArrayList<int[]>();
		JSONArray bindings = root.getJSONObject("results").getJSONArray("bindings");
		for (int r = 0; r < bindings.length(); r++) {
			JSONObject binding = bindings.getJSONObject(r);
			// Two ints per variable, e.g. 3 variables give 6 ints; a missing binding keeps kind 0
			// (unbound) and index 0.
			int[] row = new int[variables.length * 2];
			for (int i = 0; i < variables.length; i++) {
				if (binding.has(variables[i])) {
					JSONObject node = binding.getJSONObject(variables[i]);
					String type = node.getString("type");
					if ("uri".equals(type)) {
						row[2 * i] = IRI;
					} else if ("bnode".equals(type)) {
						row[2 * i] = BLANK;
					} else {
						row[2 * i] = LITERAL;
					}
					// The table holds distinct strings, so a value repeated across rows is stored
					// once and the rows share its index.
					row[2 * i + 1] = index.addString(node.getString("value"));
				}
			}
			solutions.add(row);
		}
		return new CompactSparqlQueryResults(variables, index.getStrings(), solutions);
	}

	/**
	 * @return the results as SPARQL JSON text, readable by JsonResultSet and {@link #fromJson(String)}
	 */
	public String asJson() {
		JSONObject head = new JSONObject();
		head.put("vars", new JSONArray(variables));
		JSONArray bindings = new JSONArray();
		for (int[] row : solutions) {
			JSONObject binding = new JSONObject();
			for (int i = 0; i < variables.length; i++) {
				// Unbound variables are left out of the binding object rather than written as
				// null.
				if (row[2 * i] != UNBOUND) {
					JSONObject node = new JSONObject();
					// Every kind other than IRI and blank node is written as "literal".
					node.put("type", row[2 * i] == IRI ? "uri" : row[2 * i] == BLANK ? "bnode" : "literal");
					node.put("value", strings[row[2 * i + 1]]);
					binding.put(variables[i], node);
				}
			}
			bindings.put(binding);
		}
		JSONObject results = new JSONObject();
		results.put("bindings", bindings);
		JSONObject root = new JSONObject();
		root.put("head", head);
		root.put("results", results);
		return root.toString();
	}

	/**
	 * @return the results as SPARQL JSON text
	 */
	@Override
	public String toString() {
		return asJson();
	}

	/**
	 * One row, read from the string table.
	 */
	private class Solution implements SparqlQuerySolution {

		private final int[] row;

		Solution(int[] row) {
			this.row = row;
		}

		/**
		 * Linear search by name; a name not in the head gives -1, which the callers treat as
		 * unbound.
		 */
		private int column(String variable) {
			for (int i = 0; i < variables.length; i++) {
				if (variables[i].equals(variable)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public boolean isIri(String variable) {
			int i = column(variable);
			return i >= 0 && row[2 * i] == IRI;
		}

		@Override
		public String getIriFor(String variable) {
			// Same text as the lexical form, but only for a variable bound to an IRI; a literal or
			// blank node gives null.
			return isIri(variable) ? getLiteralFor(variable) : null;
		}

		@Override
		public String getLiteralFor(String variable) {
			int i = column(variable);
			if (i < 0 || row[2 * i] == UNBOUND) {
				return null;
			}
			return strings[row[2 * i + 1]];
		}
	}

}
