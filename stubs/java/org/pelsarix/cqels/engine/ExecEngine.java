// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import java.util.ArrayList;
import java.util.List;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

/**
 * The engine of an {@link ExecContext} (stand-in for the one of the continuous-query engine, which
 * is outside this code): each triple sent on a stream enters the windows of the queries that read
 * that stream, and these queries are evaluated again.
 */
public class ExecEngine {

	private final List<ContinuousQuery> queries = new ArrayList<ContinuousQuery>();
	private long sends;

	ExecEngine() {
		// made by ExecContext
	}

	synchronized void add(ContinuousQuery query) {
		queries.add(query);
	}

	/**
	 * Sends a triple on a stream.
	 * 
	 * @param stream the stream IRI
	 * @param triple the triple
	 */
	public synchronized void send(Node stream, Triple triple) {
		sends++;
		long time = System.currentTimeMillis();
		for (ContinuousQuery query : queries) {
			if (query.reads(stream)) {
				query.send(stream, triple, sends, time);
			}
		}
	}

	/**
	 * Sends a triple on a stream.
	 * 
	 * @param stream the stream IRI
	 * @param s subject
	 * @param p predicate
	 * @param o object
	 */
	public void send(Node stream, Node s, Node p, Node o) {
		send(stream, new Triple(s, p, o));
	}

	/**
	 * Decodes a value of a {@link org.pelsarix.cqels.data.Mapping}; this engine keeps values as nodes.
	 * 
	 * @param value the value
	 * @return the node
	 */
	public Node decode(Node value) {
		return value;
	}

}
