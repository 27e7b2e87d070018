package info.dalmeto.base.system.event;

/**
 * The listeners of one event source, each registered for a mask of ORed event type bits. The
 * listener list is copied on every change, so listeners may be added or removed while an event is
 * being fired.
 */
public class ListenerBundle {

	private final Object source;

	private Entry[] entries = new Entry[0];

	/**
	 * Creates an empty bundle.
	 * 
	 * @param source the source of the events fired by this bundle
	 */
	public ListenerBundle(Object source) {
		this.source = source;
	}

	/**
	 * Adds a listener.
	 * 
	 * @param types the ORed event type bits the listener wants to hear
	 * @param listener the listener
	 */
	public synchronized void addListener(int types, IListener listener) {
		// Copy on write: a fire that already took the old array keeps delivering to it unchanged.
		Entry[] copy = new Entry[entries.length + 1];
		System.arraycopy(entries, 0, copy, 0, entries.length);
		copy[entries.length] = new Entry(types, listener);
		entries = copy;
	}

	/**
	 * Removes a listener that was added with the same types.
	 * 
	 * @param types the types the listener was added with
	 * @param listener the listener
	 * @return true if the listener was removed
	 */
	public synchronized boolean removeListener(int types, IListener listener) {
		for (int i = 0; i < entries.length; i++) {
			// The listener is matched by identity, not equals, and only together with the same
			// mask. The same listener added with another mask stays registered.
			if (entries[i].types == types && entries[i].listener == listener) {
				Entry[] copy = new Entry[entries.length - 1];
				System.arraycopy(entries, 0, copy, 0, i);
				// Copies the copy.length - i entries that follow i. For example, removing index 1
				// of 4 moves entries 2..3 to 1..2.
				System.arraycopy(entries, i + 1, copy, i, copy.length - i);
				entries = copy;
				return true;
			}
		}
		return false;
	}

	/**
	 * Delivers an event to every listener whose types contain the given type.
	 * 
	 * @param type the event type
	 * @param data the event data, may be null
	 */
	public void fireEvent(int type, Object data) {
		Entry[] current;
		synchronized (this) {
			// Only the snapshot is taken under the lock. Listeners run without it and may add or
			// remove listeners; a listener removed meanwhile still gets this event.
			current = entries;
		}
		Event event = new Event(source, type, data);
		for (int i = 0; i < current.length; i++) {
			// A type of 0 reaches no listener.
			if ((current[i].types & type) != 0) {
				current[i].listener.handleEvent(event);
			}
		}
	}

	/**
	 * A listener with its types.
	 */
	private static final class Entry {

		final int types;

		final IListener listener;

		Entry(int types, IListener listener) {
			this.types = types;
			this.listener = listener;
		}

	}

}
