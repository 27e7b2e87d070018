package info.dalmeto.base.system.event;

/**
 * Receives events. Events are delivered on the thread that fires them.
 */
public interface IListener {

	/**
	 * Handles an event.
	 * 
	 * @param event the event
	 */
	public void handleEvent(Event event);

}
