/*
 * Copies every row of a Jena result set into a list when constructed, so size and iteration
 * afterwards work on memory alone. Each row is wrapped in a nested solution that answers IRI and
 * literal lookups by variable name from its Jena nodes.
 */
package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;

import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a Jena result set, copied into memory.
 */
public class SparqlQueryResultsForJenaDerivates implements SparqlQueryResults {

	private final List<SparqlQuerySolution> solutions = new ArrayList<SparqlQuerySolution>();

	/**
	 * @param resultSet the result set; it is read to the end
	 */
	public SparqlQueryResultsForJenaDerivates(ResultSet resultSet) {
		// The loop drains the given result set, so the caller cannot read its rows again
		// afterwards.
		while (resultSet.hasNext()) {
			solutions.add(new Solution(resultSet.next()));
		}
	}

	@Override
	public int size() {
		return solutions.size();
	}

	@Override
	public Iterator<SparqlQuerySolution> iterator() {
		return solutions.iterator();
	}

	/**
	 * One row, answered from its Jena nodes.
	 */
	private static class Solution implements SparqlQuerySolution {

		private final QuerySolution solution;

		Solution(QuerySolution solution) {
			this.solution = solution;
		}

		@Override
		public boolean isIri(String variable) {
			RDFNode node = solution.get(variable);
			return node != null && node.isURIResource();
		}

		@Override
		public String getIriFor(String variable) {
			// Null comes back both for an unbound variable and for a variable bound to a literal
			// or blank node.
			return isIri(variable) ? solution.get(variable).asNode().getURI() : null;
		}

		@Override
		public String getLiteralFor(String variable) {
			RDFNode node = solution.get(variable);
			if (node == null) {
				return null;
			} else if (node.isLiteral()) {
				return node.asNode().getLiteralLexicalForm();
			} else if (node.isURIResource()) {
				return node.asNode().getURI();
			}
			// Only a blank node is left at this point, so its label stands in as the text value.
			return node.asNode().getBlankNodeLabel();
		}
	}

}
