/*
 * Caches remote query processors per user IRI with a sliding expiry. Each hit moves the deadline
 * forward by the current lifetime, and an expired entry is removed when it is next looked up.
 */
package eu.cysaria.system.query.jenaderivates.onetime;

import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.system.communication.query.IQueryProcessor;

import java.util.HashMap;
import java.util.Map;

public class QueryProcessorCache {

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final int STANDARD_ENTRY_LIFETIME = 10 * 60 * 1000;
	
	private static final class Entry {
		
		IQueryProcessor cachedProcessor;
		long timeout;
		
		public Entry(IQueryProcessor processor, int lifetime) {
			cachedProcessor = processor;
			setLifetime(lifetime);
		}
		
		/**
		 * Stores an absolute deadline: the current time plus the lifetime in milliseconds.
		 */
		public void setLifetime(int lifetime) {
			timeout = System.currentTimeMillis() + lifetime;
		}
		
		/**
		 * The comparison is strict, so an entry is still valid at exactly its deadline.
		 */
		public boolean isOutdated() {
			return timeout < System.currentTimeMillis();
		}
	}
	
	private int entryLifetime = STANDARD_ENTRY_LIFETIME;
	
	private Map<Iri, Entry> entries = new HashMap<Iri, Entry>();
	
	
	
	/**
	 * Returns null both on a miss and on an expired entry, and an expired entry is also dropped
	 * from the map.
	 */
	public IQueryProcessor get(Iri user) {
		Entry e = entries.get(user);
		if(e == null) {
			return null;
		} else {
			if(e.isOutdated()) {
				invalidate(user);
				return null;
			} else {
				e.setLifetime(entryLifetime);
				return e.cachedProcessor;
			}
		}
	}
	
	public void add(Iri user, IQueryProcessor processor) {
		entries.put(user, new Entry(processor, entryLifetime));
	}
	
	public void invalidate(Iri user) {
		entries.remove(user);
	}
	
	/**
	 * Affects only entries added or hit afterwards; deadlines already set stay as they are.
	 */
	public void setEntryLifetime(int lifetime) {
		entryLifetime = lifetime;
	}
	
}
