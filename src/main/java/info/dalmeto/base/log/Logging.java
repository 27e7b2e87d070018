package info.dalmeto.base.log;

/**
 * Writes log messages to standard error. Debug messages are written only when the system property
 * "info.dalmeto.debug" is set to true.
 */
public final class Logging {

	/**
	 * The property is read once when the class loads, so setting it later has no effect.
	 */
	private static final boolean DEBUG = Boolean.getBoolean("info.dalmeto.debug");

	private Logging() {
		// Nothing to do
	}

	/**
	 * Logs an informational message.
	 * 
	 * @param source the class or the name of the component that logs
	 * @param message the message
	 */
	public static void log(Object source, String message) {
		write("INFO", source, message, null);
	}

	/**
	 * Logs a debug message, if debugging is enabled.
	 * 
	 * @param source the class or the name of the component that logs
	 * @param message the message
	 */
	public static void debug(Object source, String message) {
		if (DEBUG) {
			write("DEBUG", source, message, null);
		}
	}

	/**
	 * Logs an error with its cause.
	 * 
	 * @param source the class or the name of the component that logs
	 * @param message the message
	 * @param t the cause, may be null
	 */
	public static void error(Object source, String message, Throwable t) {
		write("ERROR", source, message, t);
	}

	private static void write(String level, Object source, String message, Throwable t) {
		// A Class logs its simple name. Any other source goes through String.valueOf, so a null
		// source prints "null".
		String name = (source instanceof Class) ? ((Class<?>)source).getSimpleName() : String.valueOf(source);
		// Locking System.err keeps a message and its stack trace together against other writers.
		synchronized (System.err) {
			System.err.println(level + " [" + name + "] " + message);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}

}
