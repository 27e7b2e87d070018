package info.dalmeto.base.system.event;

/**
 * An event: a type bit fired by a source, with optional data.
 */
public class Event {

	/**
	 * A listener mask that covers every event type.
	 */
	public static final int EVENT_EVERYTHING = -1;

	private final Object source;

	private final int type;

	private final Object data;

	/**
	 * Creates an event.
	 * 
	 * @param source the object that fires the event
	 * @param type the type, a single bit
	 * @param data the data, may be null
	 */
	public Event(Object source, int type, Object data) {
		this.source = source;
		// The type is kept as given. ListenerBundle matches with AND, so a type with several bits
		// reaches listeners of any of them.
		this.type = type;
		this.data = data;
	}

	/**
	 * @return the object that fired the event
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * @return the type of the event
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the data of the event, may be null
	 */
	public Object getData() {
		return data;
	}

}
