package info.dalmeto.base.system;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * The outcome of an invocation: the returned value, or the exception that the call raised. On the
 * wire a result also carries the id of the invocation it answers.
 */
public class Result implements ISerializable {

	/**
	 * Stays 0 until setId is called; neither constructor sets it.
	 */
	private long id;

	private Object value;

	private Throwable exception;

	/**
	 * Creates an empty result, needed for deserialization.
	 */
	public Result() {
		// Nothing to do
	}

	/**
	 * Creates a result.
	 * 
	 * @param value the returned value, null for void methods or on failure
	 * @param exception the exception raised by the call, or null
	 */
	public Result(Object value, Throwable exception) {
		this.value = value;
		this.exception = exception;
	}

	/**
	 * @return whether the call raised an exception
	 */
	public boolean hasException() {
		// Only the exception is checked; a result may carry a value as well.
		return exception != null;
	}

	/**
	 * @return the exception raised by the call, or null
	 */
	public Throwable getException() {
		return exception;
	}

	/**
	 * @return the returned value, may be null
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the id of the invocation this result answers
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id of the invocation this result answers
	 */
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		// The wire order is id, value, exception, the same as writeObject. A non-Throwable in the
		// exception position makes the cast throw ClassCastException.
		id = input.readLong();
		value = input.readObject();
		exception = (Throwable) input.readObject();
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		output.writeLong(id);
		output.writeObject(value);
		output.writeObject(exception);
	}

}
