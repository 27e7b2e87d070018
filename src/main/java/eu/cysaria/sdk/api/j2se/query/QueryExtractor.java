/*
 * Reads a SPARQL query string by scanning its characters by hand, collecting variable-to-constant
 * pairs from FILTER clauses and subject-predicate-object patterns from the braced body. The
 * constructor runs both passes and fills the triples and filters fields, which the lookup methods
 * only read afterwards. getNodes maps an entity field to its predicate through EntityReflection
 * and returns the constants the query binds to variables named with a given prefix; containsTriple
 * looks for an rdf:type pattern naming an entity's ontology class; containsFilter and getFilter
 * look up filter values by variable-name prefix.
 */
package eu.cysaria.sdk.api.j2se.query;

import eu.cysaria.sdk.entity.EntityField;
import eu.cysaria.sdk.entity.EntityReflection;
import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataNode.NodeType;
import eu.cysaria.sdk.rdf.DataTriple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryExtractor
{
	/**
	 * Patterns in query order; IRIs are kept without angle brackets, literals without quotes and
	 * variables without the leading '?'.
	 */
	List<DataTriple>			triples	= new LinkedList<DataTriple>();
	/**
	 * Keyed by variable name without '?'; a variable compared in several filters collects every
	 * value in order.
	 */
	Map<String, List<String>>	filters	= new HashMap<String, List<String>>();
	
	public QueryExtractor( String query )
	{
		// FILTER text must be cut out first, or its variables and quoted values would be read as
		// triple elements.
		extractTriples( extractFilters( query ) );
	}

	public Map<String, List<String>> getFilters() {
		return filters;
	}

	private String extractFilters( String query )
	{
		List<DataNode>  nodes	= new ArrayList<DataNode>();
		String			result	= query;
		
		// Each pass removes one FILTER clause from the text, so searching again from the start
		// finds the next one.
		int idx = result.indexOf( "FILTER" );
		
		while( idx != -1 )
		{
			int end = extractFilter( result, result.indexOf( "(", idx + 1 ), nodes );

			if( end == -1 ) {
				throw new IllegalArgumentException( "Filter end not found." );
			}
			
			// Cuts from the FILTER keyword through the '.' that ends the clause, dropping that '.'
			// as well.
			result = result.substring( 0, idx ) + result.substring( end + 1 );
			
			idx = result.indexOf( "FILTER" );
		}
		
		// build the filter list

		for( int i = 0; i < ( nodes.size() / 2 ); i++ )
		{
			// Nodes from all filters are paired in one run: (0,1), (2,3) and so on, so a filter
			// yielding an odd count shifts the pairs of later ones. Only a variable-constant pair
			// in either order makes an entry; for FILTER(?name = "Bob") . the nodes [?name, "Bob"]
			// give name -> [Bob].
			DataNode  n1	= nodes.get( i * 2 );
			DataNode  n2	= nodes.get( i * 2 + 1 );
			
			if( n1.getType() == NodeType.VARIABLE && n2.getType() != NodeType.VARIABLE ) {
				createFilter( n1, n2 );
			}
			
			if( n1.getType() != NodeType.VARIABLE && n2.getType() == NodeType.VARIABLE ) {
				createFilter( n2, n1 );
			}
		}
		
		return result;
	}

	private void createFilter( DataNode variable, DataNode value )
	{
		String	var	= variable.getValue();
		String	val	= value.getValue();
		
		List<String> values = filters.get( var );
		
		if( values == null )
		{
			values = new ArrayList<String>();
			filters.put( var, values );
		}
		
		values.add( val );
	}

	/**
	 * Returns the index of the first '.' outside any token, or -1 if there is none. Only IRIs,
	 * quoted literals and variables become nodes; bare numbers are skipped.
	 */
	private int extractFilter( String query, int begin, List<DataNode> nodes )
	{
		char	inside	= ' ';
		
		for( int i = begin; i < query.length(); i++ )
		{
			if( inside == ' ' )
			{
				// A '<' followed by a space or '=' is a comparison, not the start of an IRI.
				if( query.charAt( i ) == '<' && !query.startsWith( "< ", i ) && !query.startsWith( "<=", i ) ) {
					inside	= '<';
					begin = i + 1;
				}
				else if( query.charAt( i ) == '"' ) {
					inside	= '"';
					begin = i + 1;
				}
				else if( query.charAt( i ) == '?' ) {
					inside = '?';
					begin = i + 1;
				}
				else if( query.charAt( i ) == '.' ) {
					return i;
				}
			}
			else if( inside == '<' )
			{
				if( query.charAt( i ) == '>' ) {
					inside	= ' ';
					nodes.add( new DataNode( NodeType.IRI, query.substring( begin, i ).trim() ) );
				}
			}
			else if( inside == '"' )
			{
				if( query.charAt( i ) == '"' && ( i == 0 || query.charAt( i - 1 ) != '\\' ) ) {
					inside	= ' ';
					nodes.add( new DataNode( NodeType.LITERAL, query.substring( begin, i ).trim() ) );
				}
			}
			else if( inside == '?' )
			{
				// A variable ends at '.', space or ')', so ?x in "(?x)" is captured.
				if( query.charAt( i ) == '.' || query.charAt( i ) == ' ' || query.charAt( i ) == ')' ) {
					inside	= ' ';
					nodes.add( new DataNode( NodeType.VARIABLE, query.substring( begin, i ).trim() ) );
				}
			}
		}

		return -1;
	}

	/**
	 * Only the text between the first '{' and the last '}' is scanned, which leaves out the SELECT
	 * list; no braces, or nothing between them, leaves triples empty.
	 */
	private void extractTriples( String query )
	{
		int start	= query.indexOf( "{" );
		int end		= query.lastIndexOf( "}" );
		
		if( start == -1 || end == -1 || start + 1 >= end ) {
			return;
		}
		
		query = query.substring( start + 1, end );
		
		LinkedList<DataNode>	elements	= new LinkedList<DataNode>();
		int						begin		= 0;
		char					inside		= ' ';
		
		for( int i = 0; i < query.length(); i++ )
		{
			if( inside == ' ' )
			{
				if( query.charAt( i ) == '<' ) {
					inside	= '<';
					begin = i + 1;
				}
				else if( query.charAt( i ) == '"' ) {
					inside	= '"';
					begin = i + 1;
				}
				else if( query.charAt( i ) == '?' ) {
					inside = '?';
					begin = i + 1;
				}
				else if( query.charAt( i ) == '.' ) {
					begin = i + 1;
					
					// A pattern counts only with exactly three elements; patterns using ';' or ','
					// shorthand collect more and are dropped.
					if( elements.size() == 3 )
					{
						triples.add( new DataTriple( elements.get( 0 ), elements.get( 1 ), elements.get( 2 ) ) );
					}
					
					elements.clear();
				}
			}
			else if( inside == '<' )
			{
				if( query.charAt( i ) == '>' ) {
					inside	= ' ';
					elements.add( new DataNode( NodeType.IRI, query.substring( begin, i ).trim() ) );
				}
			}
			else if( inside == '"' )
			{
				if( query.charAt( i ) == '"' && ( i == 0 || query.charAt( i - 1 ) != '\\' ) ) {
					inside	= ' ';
					elements.add( new DataNode( NodeType.LITERAL, query.substring( begin, i ).trim() ) );
				}
			}
			else if( inside == '?' )
			{
				// A variable is recorded only once a space or '.' follows it, so in "{?s ?p ?o}"
				// the last variable is never closed and no triple is made.
				if( query.charAt( i ) == '.' || query.charAt( i ) == ' ' ) {
					inside	= ' ';
					elements.add( new DataNode( NodeType.VARIABLE, query.substring( begin, i ).trim() ) );
					// the '.' also ends the pattern, so it is read once more
					if( query.charAt( i ) == '.' ) {
						i--;
					}
				}
			}
		}

		// Adds the last pattern when the body has no closing '.'.
		if( elements.size() == 3 )
		{
			triples.add( new DataTriple( elements.get( 0 ), elements.get( 1 ), elements.get( 2 ) ) );
		}
	}

	public List<DataTriple> getTriples() {
		return triples;
	}
	
	public List<DataTriple> getTriples( DataNode predicate )
	{
		LinkedList<DataTriple> results = new LinkedList<DataTriple>();

		for( DataTriple triple : triples )
		{
			// Both node type and value must match.
			if( triple.getPredicate().getType() == predicate.getType() && triple.getPredicate().getValue().equals( predicate.getValue() ) )
			{
				results.add( triple );
			}
		}
		
		return results;
	}

	public boolean containsTriple( Class<? extends Entity> type )
	{
		for( DataTriple t : triples )
		{
			// Only the predicate value is compared here; the object must be an IRI equal to the
			// class EntityReflection returns.
			if( t.getPredicate().getValue().equals( "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" ) )
			{
				String	clazz	= EntityReflection.getOntologyClass( type );

				if( t.getObject().getType() == NodeType.IRI && t.getObject().getValue().equals( clazz ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}


	public String getNode( Class<? extends Entity> type, String field, String prefix )
	{
		String[]	ts	= getNodes( type, field, prefix );

		if( ts.length > 0 ) {
			return ts[ 0 ];
		}

		return null;
	}


	/**
	 * Matches patterns whose predicate IRI is the field's predicate and whose variable side starts
	 * with prefix; for reverse fields the variable is the object and the constant the subject,
	 * otherwise the other way round. Primitive fields take literal constants converted by
	 * convertPrimitiveValue, others take IRIs. Prefix matching is by startsWith, so prefix "p"
	 * also matches ?p1 and ?person.
	 */
	public String[] getNodes( Class<? extends Entity> type, String field, String prefix )
	{
		List<Object>	result	= new ArrayList<Object>();
		
		EntityField ef = EntityReflection.loadEntityField( type, field );

		for( DataTriple dt : triples )
		{
			if( ef.reverse )
			{
				if( dt.getObject().getType() == NodeType.VARIABLE && dt.getObject().getValue().startsWith( prefix ) && dt.getPredicate().getType() == NodeType.IRI && dt.getPredicate().getValue().equals( ef.predicate ) )
				{
					if( ef.isPrimitive && dt.getSubject().getType() == NodeType.LITERAL ) {
						result.add( EntityReflection.convertPrimitiveValue( ef, dt.getSubject().getValue() ) );
					} else if( !ef.isPrimitive && dt.getSubject().getType() == NodeType.IRI ) {
						result.add( dt.getSubject().getValue() );
					}
				}				
			}
			else
			{
				if( dt.getSubject().getType() == NodeType.VARIABLE && dt.getSubject().getValue().startsWith( prefix ) && dt.getPredicate().getType() == NodeType.IRI && dt.getPredicate().getValue().equals( ef.predicate ) )
				{
					if( ef.isPrimitive && dt.getObject().getType() == NodeType.LITERAL ) {
						result.add( EntityReflection.convertPrimitiveValue( ef, dt.getObject().getValue() ) );
					} else if( !ef.isPrimitive && dt.getObject().getType() == NodeType.IRI ) {
						result.add( dt.getObject().getValue() );
					}
				}
			}
		}
		
		String[]	rs	= new String[ result.size() ];
		
		for( int i = 0; i < rs.length; i++ ) {
			// Converted values are turned back into strings; a null stays null.
			rs[ i ]		= ( result.get( i ) == null ) ? null : result.get( i ).toString();
		}
		
		return rs;
	}
	
	public boolean containsFilter( String prefix )
	{
		for( String s : filters.keySet() )
		{
			if( s.startsWith( prefix ) )
			{
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * filters is a HashMap, so when several variables share the prefix, the one whose first value
	 * is returned depends on its iteration order.
	 */
	public String getFilter( String prefix )
	{
		for( String s : filters.keySet() )
		{
			if( s.startsWith( prefix ) )
			{
				List<String> values = filters.get( s );
				
				if( values != null && values.size() > 0 ) {
					return values.get( 0 );
				}
			}
		}
		
		return null;
	}
}
