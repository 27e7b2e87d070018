/*
 * Dumps every triple of the store behind a CoreService to a text file, one JSON object per line,
 * and replays such a file back into the store. store runs a one-time query matching all triples,
 * rebuilds each result row as a DataTriple and writes its JSON form. load parses each line with
 * DataTriple.fromJson and inserts it with its own update call, so a file written by store can be
 * fed straight back to load.
 */
package eu.cysaria.sdk.api.j2se.persistence;

import eu.cysaria.sdk.api.j2se.CoreService;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.rdf.DataNode;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileStorage
{
	public static void store( CoreService service, File destination ) throws IOException
	{
		String		query	= "SELECT ?s ?p ?o WHERE { ?s ?p ?o . }";
		
		SparqlQueryResults results = service.executeOnetimeQuery(query);
		
		BufferedWriter 		writer	= new BufferedWriter( new FileWriter( destination ) );

		try {
			for( SparqlQuerySolution solution : results )
			{
				// Each position becomes an IRI node when isIri reports one and a literal node
				// otherwise, so only these two node types are ever written.
				DataNode	s	= new DataNode( solution.isIri("s") ? DataNode.NodeType.IRI : DataNode.NodeType.LITERAL, solution.isIri("s") ? solution.getIriFor("s") : solution.getLiteralFor("s") );
				DataNode	p	= new DataNode( solution.isIri("p") ? DataNode.NodeType.IRI : DataNode.NodeType.LITERAL, solution.isIri("p") ? solution.getIriFor("p") : solution.getLiteralFor("p") );
				DataNode	o	= new DataNode( solution.isIri("o") ? DataNode.NodeType.IRI : DataNode.NodeType.LITERAL, solution.isIri("o") ? solution.getIriFor("o") : solution.getLiteralFor("o") );
			
				DataTriple	t	= new DataTriple( s, p, o );

				try {
					// Lines end in "\r\n", which readLine in load accepts, so each line holds
					// exactly one JSON object.
					writer.write( t.asJson().toString() + "\r\n" );
				} catch (JSONException e) {
					// The writer is closed below, so a serialization failure does not leave the file
					// handle open; the file then holds only the triples written so far.
					throw new IOException( "Json serialization failed.", e );
				}
			}
		} finally {
			writer.close();
		}
	}
	
	public static void load( CoreService service, File source ) throws IOException
	{
		// A missing or unreadable file is not an error: load returns without inserting anything.
		if( source.exists() && source.canRead() )
		{
			BufferedReader reader = new BufferedReader( new FileReader( source ) );
			
			try {
				String line = reader.readLine();
			
				while( line != null )
				{
					DataTriple t;
				
					try {
						// An empty line, such as a trailing blank one, is not skipped; it fails to
						// parse and stops loading, with earlier lines already inserted.
						t = DataTriple.fromJson( new JSONObject( line ) );
					} catch (JSONException e) {
						throw new IOException( "Json deserialization failed.", e );
					}
				
					DataUpdate		u = new DataUpdate( DataUpdate.UpdateType.INSERT, t );
				
					// Each triple goes in its own one-element list, so there is one executeUpdate
					// call per line.
					ArrayList<DataUpdate> updates = new ArrayList<DataUpdate>();
					updates.add( u );
				
					service.executeUpdate( updates );

					line = reader.readLine();
				}
			} finally {
				reader.close();
			}
		}
	}
}
