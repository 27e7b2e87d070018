/*
 * Pairs a command name with the class that an input object must have, and compares on both so that
 * contexts can find it in lists and hash sets.
 */
package eu.cysaria.system.privacy.context.recognizer;

public class RecognizerType {

	private final String command;
	private final Class<?> clazz;
	
	/**
	 * Uses the object's runtime class, so a subclass instance gives the subclass.
	 */
	public RecognizerType(String command, Object object) {
		this.command = command;
		this.clazz = object.getClass();
	}
	
	public RecognizerType(String command, Class<?> clazz) {
		this.command = command;
		this.clazz = clazz;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public Class<?> getClazz() {
		return this.clazz;
	}
	
	@Override
	public int hashCode() {
		// Both fields must be non-null; equal command and class give equal hashes, which keeps
		// this consistent with equals.
		return this.command.hashCode() ^ this.clazz.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof RecognizerType))
			return false;
		
		RecognizerType other = (RecognizerType) obj;
		if (this.command.equals(other.command) && this.clazz.equals(other.clazz))
			return true;
		else
			return false;
	}
}
