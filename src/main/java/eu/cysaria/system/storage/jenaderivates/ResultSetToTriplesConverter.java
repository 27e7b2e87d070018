/*
 * Rebuilds concrete triples from one row of a SPARQL SELECT result. A visitor walks the query
 * pattern and collects its plain triple patterns, descending into groups and optional parts. Every
 * other element kind is only logged at debug level, so triples inside unions, filters, sub-queries
 * and the like are never collected. Each collected pattern whose variables are all bound in the
 * row is filled in from that row. Any other pattern is logged and dropped.
 */
package eu.cysaria.system.storage.jenaderivates;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.sparql.core.TriplePath;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementAssign;
import com.hp.hpl.jena.sparql.syntax.ElementBind;
import com.hp.hpl.jena.sparql.syntax.ElementData;
import com.hp.hpl.jena.sparql.syntax.ElementDataset;
import com.hp.hpl.jena.sparql.syntax.ElementExists;
import com.hp.hpl.jena.sparql.syntax.ElementFetch;
import com.hp.hpl.jena.sparql.syntax.ElementFilter;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementMinus;
import com.hp.hpl.jena.sparql.syntax.ElementNamedGraph;
import com.hp.hpl.jena.sparql.syntax.ElementNotExists;
import com.hp.hpl.jena.sparql.syntax.ElementOptional;
import com.hp.hpl.jena.sparql.syntax.ElementPathBlock;
import com.hp.hpl.jena.sparql.syntax.ElementService;
import com.hp.hpl.jena.sparql.syntax.ElementSubQuery;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.ElementUnion;
import com.hp.hpl.jena.sparql.syntax.ElementVisitor;

import info.dalmeto.base.log.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultSetToTriplesConverter {
	
	/**
	 * Collects the triple patterns of a query pattern.
	 */
	private static class TriplePatternsExtractor implements ElementVisitor 
	{
		
		/**
		 * Patterns accumulate in visit order. getTriplesInQuery makes a new extractor for each
		 * call, so this list is never shared between queries.
		 */
		private ArrayList<Triple> triples = new ArrayList<Triple>();
		
		/**
		 * This visit and every other one below that only calls Logging.debug contribute no
		 * patterns. Any triple inside such an element therefore cannot be reconstructed.
		 */
		@Override
		public void visit(ElementSubQuery el)
		{
			Logging.debug(this.getClass(), "WARNING: visited sub query " + el);
		}
		@Override
		public void visit(ElementFetch el)
		{
			Logging.debug(this.getClass(), "WARNING: visited fetch " + el);
		}
		@Override
		public void visit(ElementService el)
		{
			Logging.debug(this.getClass(), "WARNING: visited service " + el);
		}
		@Override
		public void visit(ElementMinus el)
		{
			Logging.debug(this.getClass(), "WARNING: visited minus " + el);
		}
		@Override
		public void visit(ElementNotExists el)
		{
			Logging.debug(this.getClass(), "WARNING: visited not exists " + el);
		}
		@Override
		public void visit(ElementExists el)
		{
			Logging.debug(this.getClass(), "WARNING: visited exists " + el);
		}
		@Override
		public void visit(ElementNamedGraph el)
		{
			Logging.debug(this.getClass(), "WARNING: visited named graph " + el);
		}
		@Override
		public void visit(ElementDataset el)
		{
			Logging.debug(this.getClass(), "WARNING: visited dataset " + el);
		}
		@Override
		public void visit(ElementGroup el)
		{	
			// Recurses into each child in order, so patterns nested in groups come out in the
			// order they appear in the query.
			for (Element element : el.getElements())
			{
				element.visit(this);
			}
		}
		@Override
		public void visit(ElementOptional el)
		{
			// Triples under OPTIONAL are collected like required ones. If the row left their
			// variables unbound, reconstructTriplesFor drops them with a warning.
			Element element = el.getOptionalElement();
			element.visit(this);
		}	
		@Override
		public void visit(ElementUnion el)
		{
			Logging.debug(this.getClass(), "WARNING: visited union " + el);
		}	
		@Override
		public void visit(ElementData el)
		{
			Logging.debug(this.getClass(), "WARNING: visited data " + el);
		}	
		@Override
		public void visit(ElementBind el)
		{
			Logging.debug(this.getClass(), "WARNING: visited bind " + el);
		}	
		@Override
		public void visit(ElementAssign el)
		{
			Logging.debug(this.getClass(), "WARNING: visited assign " + el);
		}	
		@Override
		public void visit(ElementFilter el)
		{
			Logging.debug(this.getClass(), "WARNING: visited filter " + el);
		}	
		@Override
		public void visit(ElementPathBlock el)
		{
			// loop over all property paths (triple paths actually)
			
			Iterator<TriplePath> iter = el.patternElts();
			while (iter.hasNext())
			{
				TriplePath path = iter.next();
				// asTriple only works for simple one-step paths; a real property path gives no
				// triple and is skipped.
				if (path.isTriple())
				{
					triples.add(path.asTriple());
				}
			}
		}	
		@Override
		public void visit(ElementTriplesBlock el)
		{
			// Triple Block - loop over all triple patterns
			
			Iterator<Triple> iter = el.patternElts();
			while (iter.hasNext())
			{
				// A triple block holds plain triples, so each one is added without the path check
				// used above.
				triples.add(iter.next());
			}
		}
		public List<Triple> getTriples() {
			return triples;
		}
	}
	
	/** This is to convert the result set of a Jena Query back to triples
	 * 
	 * @param solution a line of the result set of a (SPARQL) query
	 * @param queryPattern the query
	 * @return the triple patterns of the query that could be filled from the solution
	 */
	public List<Triple> reconstructTriplesFor(QuerySolution solution, Element queryPattern) {
		
		// Example: for the pattern { ?s <p> ?o } and a row binding both s and o, one triple is
		// produced with <p> in the middle and the row's values at either end. A row that binds
		// only s yields no triple and logs a warning.
		List<Triple> triplesInQuery = getTriplesInQuery(queryPattern);
		ArrayList<Triple> reconstructedTriples = new ArrayList<Triple>();
		
		// Output order follows the order in which the visitor found the patterns. A pattern with
		// nothing collectable gives an empty list.
		for(Triple t : triplesInQuery) {
			if(solutionContainsAllVars(solution,t)) {
				//reconstruct the triple with the help of the solution
				//and return it
				Triple triple = reconstructTriple(solution, t);
				reconstructedTriples.add(triple);
			} else {
				// The pattern is skipped with a Logging.log message and the loop continues with
				// the next one.
				Logging.log(getClass(), "Warning: a triple (" + t + ") could not be reconstructed from solution (" + 
							solution + ") and query pattern (" + queryPattern + ")");
			}
		}
		return reconstructedTriples;
	}
	
	private List<Triple> getTriplesInQuery(Element queryPattern) {
		
		TriplePatternsExtractor extractor = new TriplePatternsExtractor();
		queryPattern.visit(extractor);
		
		return extractor.getTriples();
	}
	
	/**
	 * All three positions must be constants or bound variables. Checking first keeps reconstruct
	 * from calling asNode on the null that QuerySolution.get returns for an unbound variable.
	 */
	private boolean solutionContainsAllVars(QuerySolution solution, Triple pattern) {
		return isReconstructable(pattern.getSubject(), solution) && 
				isReconstructable(pattern.getPredicate(), solution) && 
				isReconstructable(pattern.getObject(), solution);
	}
	
	private boolean isReconstructable(Node node, QuerySolution solution) {
		// Constants such as URIs and literals pass as they are; only variables need a binding in
		// the row.
		if(node.isVariable()) {
			String varName =  node.getName();
			// The lookup is by name, so a pattern variable counts as bound only if the row carries
			// a value for it.
			return solution.contains(varName);
		} else {
			return true;
		}
	}
	
	private Triple reconstructTriple(QuerySolution solution, Triple triple) {
		Node subject = reconstruct(triple.getSubject(), solution);
		Node predicate = reconstruct(triple.getPredicate(), solution);
		Node object = reconstruct(triple.getObject(), solution);
		
		return new Triple(subject, predicate, object);
	}
	
	/**
	 * Called only after isReconstructable has passed for this node, so the get below finds a
	 * value.
	 */
	private Node reconstruct(Node node, QuerySolution solution) {
		if(node.isVariable()) {
			String varName =  node.getName();
			return solution.get(varName).asNode();
		} else {
			return node;
		}
	}
}
