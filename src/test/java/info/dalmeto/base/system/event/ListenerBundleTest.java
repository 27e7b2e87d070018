/*
 * Registers a listener for event type 2 that, on its first event, adds a catch-all listener and
 * removes itself. It then fires types 1, 2 and 4 and checks the exact order of what was heard.
 */
package info.dalmeto.base.system.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Tests ListenerBundle.
 */
public class ListenerBundleTest {

	@Test
	public void listenerHearsOnlyItsTypes() {
		final List<String> heard = new ArrayList<String>();
		final ListenerBundle bundle = new ListenerBundle("src");
		final IListener late = new IListener() {
			public void handleEvent(Event event) {
				heard.add("late" + event.getType());
			}
		};
		bundle.addListener(2, new IListener() {
			public void handleEvent(Event event) {
				heard.add(event.getSource() + ":" + event.getType() + ":" + event.getData());
				// Changing the bundle while it fires neither fails nor reaches the new listener now
				bundle.addListener(Event.EVENT_EVERYTHING, late);
				bundle.removeListener(2, this);
			}
		});
		// Type 1 reaches no listener, type 2 only the first listener, and type 4 only the late
		// one, giving "[src:2:b, late4]".
		bundle.fireEvent(1, "a");
		bundle.fireEvent(2, "b");
		bundle.fireEvent(4, "c");
		assertEquals("[src:2:b, late4]", heard.toString());
	}

}
