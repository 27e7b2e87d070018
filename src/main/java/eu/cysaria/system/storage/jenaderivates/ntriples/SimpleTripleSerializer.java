/*
 * Converts between Jena triples and a single-line text form. URIs are wrapped in angle brackets
 * and literals in double quotes, and a literal keeps only its lexical form.
 */
package eu.cysaria.system.storage.jenaderivates.ntriples;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

/**
 * This class reads and writes triples in a very simple format in the form of
 * <URI> <URI> <URI|LITERAL>, separated by single spaces.
 *
 */
public class SimpleTripleSerializer {

	public static String convertTripleToSimpleString(final Triple triple){
		Node subject = triple.getSubject();
		Node predicate = triple.getPredicate();
		Node object = triple.getObject();
		
		// Exactly one space is put between the three parts, which is what
		// convertSimpleStringToTriple splits on.
		return convertNode(subject)+" "+convertNode(predicate)+" "+convertNode(object);
	}
	
	private static String convertNode(final Node node) {
		if(node.isURI()){
			return "<"+node.getURI()+">";
		}
		else if(node.isLiteral()){
			return "\""+node.getLiteralLexicalForm()+"\"";
		}
		// Blank nodes and every other node kind become an empty string, and a literal's language
		// and datatype are never written.
		return "";
	}

	public static Triple convertSimpleStringToTriple(String tripleAsString){
		// Only the first three space-separated tokens are read, so extra tokens are ignored and
		// fewer than three throw ArrayIndexOutOfBoundsException.
		String[] tokens = tripleAsString.split(" ");
		Node subject = convertToNode(tokens[0]);
		Node predicate = convertToNode(tokens[1]);
		Node object = convertToNode(tokens[2]);
		
		return new Triple(subject, predicate, object);	
	}
	
	private static Node convertToNode(String nodeAsString) {
		if(nodeAsString.startsWith("<")){
			String uri = nodeAsString.substring(1, nodeAsString.length()-1);
			return Node.createURI(uri);
		}
		else if(nodeAsString.startsWith("\"")){
			String literal = nodeAsString.substring(1, nodeAsString.length()-1);
			return Node.createLiteral(literal);
		}
		// A token that starts with neither < nor a double quote gives a null node.
		return null;
	}

}
