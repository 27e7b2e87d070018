// Stand-in for the CQELS continuous-query engine, which is outside this code.
package org.pelsarix.cqels.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pelsarix.cqels.lang.cqels.ParserCQELS;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.algebra.Algebra;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphFactory;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.graph.GraphFactory;

/**
 * A registered continuous query with the windows of the streams it reads (part of the stand-in for
 * the continuous-query engine, which is outside this code). Each evaluation runs the query with
 * Jena over the static graphs plus one named graph per stream holding its window, and hands the
 * rows that the previous evaluation did not have to {@link #deliver(Binding)}.
 */
abstract class ContinuousQuery {

	private final ExecContext context;
	final Query query;
	private final Op op;
	private final Map<Node, Window> windows = new HashMap<Node, Window>();
	private Set<Binding> previous = new HashSet<Binding>();

	ContinuousQuery(ExecContext context, String cqels) {
		this.context = context;
		this.query = new Query();
		new ParserCQELS().parse(query, cqels);
		this.op = Algebra.compile(query);
		Matcher m = ParserCQELS.STREAM.matcher(cqels);
		while (m.find()) {
			Node stream = Node.createURI(m.group(1));
			if (!windows.containsKey(stream)) {
				windows.put(stream, new Window(m.group(2)));
			}
		}
	}

	boolean reads(Node stream) {
		return windows.containsKey(stream);
	}

	/**
	 * Puts a triple into the window of its stream and evaluates the query.
	 */
	void send(Node stream, Triple triple, long seq, long time) {
		windows.get(stream).add(triple, seq, time);
		DatasetGraph data = DatasetGraphFactory.create(context.dataset());
		for (Map.Entry<Node, Window> w : windows.entrySet()) {
			data.addGraph(w.getKey(), w.getValue().graph(seq, time));
		}
		Set<Binding> current = new HashSet<Binding>();
		List<Binding> fresh = new ArrayList<Binding>();
		QueryIterator it = Algebra.exec(op, data);
		try {
			while (it.hasNext()) {
				Binding row = it.nextBinding();
				if (current.add(row) && !previous.contains(row)) {
					fresh.add(row);
				}
			}
		} finally {
			it.close();
		}
		previous = current;
		for (Binding row : fresh) {
			deliver(row);
		}
	}

	/**
	 * Hands one new row to the listeners, catching and logging their exceptions.
	 */
	abstract void deliver(Binding row);

	/**
	 * Window of a stream: RANGE n(ms|s|m|h|d) [SLIDE ignored], TRIPLES n, NOW or ALL.
	 */
	private static final class Window {

		private static final Pattern RANGE = Pattern.compile("(?i)\\s*RANGE\\s+(\\d+)\\s*(ms|s|m|h|d)\\b.*");
		private static final Pattern TRIPLES = Pattern.compile("(?i)\\s*TRIPLES\\s+(\\d+)\\s*");
		private static final Pattern NOW = Pattern.compile("(?i)\\s*NOW\\s*");
		private static final Pattern ALL = Pattern.compile("(?i)\\s*ALL\\s*");

		/** Time range in ms, or -1. */
		private long range = -1;
		/** Number of triples, or -1. */
		private int count = -1;
		/** Only the triples of the current send. */
		private boolean now;
		private final LinkedList<Object[]> entries = new LinkedList<Object[]>();

		Window(String spec) {
			Matcher m = RANGE.matcher(spec);
			if (m.matches()) {
				String unit = m.group(2).toLowerCase();
				long factor = unit.equals("ms") ? 1L : unit.equals("s") ? 1000L : unit.equals("m") ? 60000L
						: unit.equals("h") ? 3600000L : 86400000L;
				range = Long.parseLong(m.group(1)) * factor;
			} else if ((m = TRIPLES.matcher(spec)).matches()) {
				count = Integer.parseInt(m.group(1));
			} else if (NOW.matcher(spec).matches()) {
				now = true;
			} else if (!ALL.matcher(spec).matches()) {
				throw new IllegalArgumentException("Unknown window: [" + spec + "]");
			}
		}

		void add(Triple triple, long seq, long time) {
			entries.add(new Object[] { triple, Long.valueOf(seq), Long.valueOf(time) });
		}

		/**
		 * Drops what has left the window and returns the rest as a graph.
		 */
		Graph graph(long seq, long time) {
			while (!entries.isEmpty()) {
				Object[] first = entries.getFirst();
				if ((range >= 0 && time - ((Long) first[2]).longValue() > range)
						|| (count >= 0 && entries.size() > count)
						|| (now && ((Long) first[1]).longValue() < seq)) {
					entries.removeFirst();
				} else {
					break;
				}
			}
			Graph graph = GraphFactory.createDefaultGraph();
			for (Object[] entry : entries) {
				graph.add((Triple) entry[0]);
			}
			return graph;
		}

	}

}
