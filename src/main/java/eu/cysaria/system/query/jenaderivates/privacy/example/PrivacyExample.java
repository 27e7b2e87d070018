/*
 * Works out which ontology classes a SPARQL query touches. Both helpers parse the query with
 * SparqlQueryParser, walk every triple pattern, keep only constant terms and strip their
 * surrounding angle brackets. extractListOfPredicateFromQuery keeps predicates only.
 * getListOfContexts also keeps objects and maps the result through ClassesAndPredicatesMap itself.
 * main loads that map first, since getListOfContexts and the deriveClasses calls read the static
 * field, then prints the classes for two queries and the context list for the first; two query
 * strings are package-visible for reuse by another example.
 */
package eu.cysaria.system.query.jenaderivates.privacy.example;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;
import eu.cysaria.system.query.generic.privacy.ClassesAndPredicatesMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pelsarix.yasoop.parser.ParseException;

public class PrivacyExample {
	/**
	 * Set once in main from the built-in ontology mapping and null until then, so
	 * getListOfContexts throws if it is called before main assigns it.
	 */
	static ClassesAndPredicatesMap classes_and_predicate_map ;
	private static final String notValidSPARQL = "The given query is not valid SPARQL";
	public static void main(String[]args)
	{ classes_and_predicate_map = ClassesAndPredicatesMap.cysariaOnt();
		// query_about_user_1 has four patterns whose predicates are rdf:type twice plus two other
		// constants, so the returned set holds three entries.
		Set<String> predicateListQuery1 = extractListOfPredicateFromQuery(query_about_user_1);
		Set<String> classesofQuery1 = classes_and_predicate_map.deriveClasses(predicateListQuery1);
		
		System.out.println("query1");
		printSetString(classesofQuery1);
		
		// query_about_user_2 has six patterns using rdf:type twice and four other constant
		// predicates, giving five distinct entries.
		Set<String> predicateListQuery2 = extractListOfPredicateFromQuery(query_about_user_2);
		
		Set<String> classesofQuery2 = classes_and_predicate_map.deriveClasses(predicateListQuery2);
		
		System.out.println("query2");
		printSetString(classesofQuery2);
		
		System.out.println("LIST OF REQUIRED CONTEXTS");
		printSetString(getListOfContexts(query_about_user_1));
		
	}
	private static void printSetString(Set<String> strings)
	{
		for (String string : strings) {
			System.out.println(string);
		}
	}
	
	private static Set<String> getListOfContexts(String query)
	{	Set<String> IRIs = new HashSet<String>();
		SparqlQueryParser parser = new SparqlQueryParser();
		SelectQuery parsedQuery = null;
		
		// A parse failure is rethrown as IllegalArgumentException with the parser's exception as
		// cause, so callers do not handle the checked ParseException.
		try {
			parsedQuery = parser.create(query);
		} catch (ParseException e) {
			throw new IllegalArgumentException(notValidSPARQL, e);
		}
		List<TriplePattern> triples = parsedQuery.getQueryPattern().getAllTriples();
		for (TriplePattern triple : triples) {
			
			// Variable terms are skipped. For query_about_user_1 the only constant object is the
			// Journey class, so it joins the three predicates for four IRIs in all.
			if (!(triple.getPredicate() instanceof Variable)) {
				String iri = triple.getPredicate().asSparqlString();
				// The regex removes one pair of enclosing angle brackets, so <x> becomes x; a term
				// not wrapped in brackets, such as a literal, is kept unchanged.
				IRIs.add(iri.replaceFirst("^<(.*)>$", "$1"));
			}
			
			if (!(triple.getObject() instanceof Variable)) {
				String iri = triple.getObject().asSparqlString();
				IRIs.add(iri.replaceFirst("^<(.*)>$", "$1"));
			}
			
		}
		
		// The collected IRIs go through deriveClasses, so the method returns classes rather than
		// the raw predicates and objects.
		return classes_and_predicate_map.deriveClasses(IRIs);
		
	}
	private static Set<String> extractListOfPredicateFromQuery(String query)
	{
		Set<String> predicates = new HashSet<String>();
		SparqlQueryParser parser = new SparqlQueryParser();
		SelectQuery parsedQuery = null;
		try {
			parsedQuery = parser.create(query);
		} catch (ParseException e) {
			throw new IllegalArgumentException(notValidSPARQL, e);
		}
		List<TriplePattern> triples = parsedQuery.getQueryPattern().getAllTriples();
		for (TriplePattern triple : triples) {
			// Applies the same variable skipping and bracket stripping as getListOfContexts, but
			// ignores objects and applies no class mapping; main does that step itself.
			if (!(triple.getPredicate() instanceof Variable)) {
				String predicate = triple.getPredicate().asSparqlString();
				predicates.add(predicate.replaceFirst("^<(.*)>$", "$1"));
			}
		}
		
		return predicates;
	}
	private static final String exampleQuery = 
			"SELECT ?s ?name ?profile ?isLocal ?hasPicture ?hasPictureUrl WHERE {"+ "\n" +
			"?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> \t<http://www.cysaria-ict.eu/ont/jdoe/user>." + "\n" +
			"?s <http://www.cysaria-ict.eu/ont/jdoe/hasName> \t\t?name." + "\n" +
			"?s <http://www.cysaria-ict.eu/ont/jdoe/hasProfile> \t\t?profile." + "\n" +
			"?s <http://www.cysaria-ict.eu/ont/jdoe/isLocal> \t\t?isLocal." + "\n" +
			"?s <http://www.cysaria-ict-eu/ont/jdoe/hasPicture> \t\t?hasPicture." + "\n" +
			"?s <http://www.cysaria-ict-eu/ont/jdoe/hasPictureUrl> \t?hasPictureUrl." + "\n" +
			"}";
	private static final String userid = "'userid'"; 
	/**
	 * Package-visible so PrivacyExample2 can run the same journey query.
	 */
	static final String query_about_user_1 = 
			"PREFIX foaf: <http://xmlns.com/foaf/0.1/> " + "\n" +
			"PREFIX prov: <http://www.w3.org/ns/prov#> " + "\n" +
			"PREFIX cysaria: <http://www.cysaria-ict.eu/ont/> " + "\n" +
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> " + "\n" +
			"SELECT ?activity ?step ?mode WHERE { "+"\n"+
			"?activity rdf:type cysaria:Journey .    "+"\n"+
			"?activity cysaria:singleStep   ?step.    "+"\n"+
			"?step     cysaria:travelmode   ?travelmode. "+"\n"+
			"?travelmode   rdf:type         ?mode.  "+"\n"+			
			"}";
	private static final String query_about_user_2 = 
		"PREFIX foaf: <http://xmlns.com/foaf/0.1/> " + "\n" +
		"PREFIX prov: <http://www.w3.org/ns/prov#> " + "\n" +
		"PREFIX cysaria: <http://www.cysaria-ict.eu/ont/> " + "\n" +
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> " + "\n" +
		"SELECT ?activity  WHERE { "+ "\n"+
		" ?x foaf:nick 'userid' . "+ "\n"+
		" ?activity rdf:type cysaria:Journey. "+ "\n"+
		" ?activity prov:wasAssociatedWith ?x. "+ "\n"+
		" ?activity cysaria:compactStep ?step.  "+ "\n"+
		" ?step cysaria:TravelMode ?busride. "+ "\n"+
		" ?busride rdf:type cysaria:BusRide. " + "\n" + 
		"}";
/**
 * Matches every triple; PrivacyExample2.print2 uses it.
 */
static final String query_about_user_3 = 
			"SELECT ?s ?p ?o \n WHERE { \n ?s ?p ?o. \n}";
}
