package eu.cysaria.data.user;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * The pseudonym of a user or device: a hex value. Its text form wraps the value in one leading and
 * one trailing character, e.g. "[0a1b]". Two pseudonyms are equal if their values are.
 */
public class Pseudonym implements ISerializable
{
	private static final char PREFIX = '[';
	private static final char SUFFIX = ']';

	private String value;

	/**
	 * Creates an empty pseudonym, to be filled by {@link #readObject(IObjectInput)}.
	 */
	public Pseudonym()
	{
		// Empty value; asString then gives "[]".
		this.value = "";
	}

	/**
	 * Creates a pseudonym from its value or from its text form.
	 * 
	 * @param value the hex value, wrapped or not
	 */
	public Pseudonym( String value )
	{
		// Text must not be null. Only one pair of brackets is stripped, so "[[0a]]" keeps the
		// value "[0a]".
		this.value = unwrap( value );
	}

	/**
	 * Parses the text form of a pseudonym.
	 * 
	 * @param text the text form (a bare value is accepted too)
	 * @return the pseudonym
	 */
	public static Pseudonym fromString( String text )
	{
		return new Pseudonym( text );
	}

	/**
	 * @return the text form: the value wrapped in one character at each end
	 */
	public String asString()
	{
		return PREFIX + value + SUFFIX;
	}

	@Override
	public String toString()
	{
		return asString();
	}

	@Override
	public boolean equals( Object o )
	{
		// Compares the bare value exactly: "[0a]" and "0a" give equal pseudonyms, while "0A" and
		// "0a" do not.
		return ( o instanceof Pseudonym ) && value.equals( ( (Pseudonym) o ).value );
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public void readObject( IObjectInput input ) throws IOException
	{
		// Reads back the bare value that writeObject wrote, without brackets; keep the two
		// symmetric.
		value = input.readUTF();
	}

	@Override
	public void writeObject( IObjectOutput output ) throws IOException
	{
		output.writeUTF( value );
	}

	private static String unwrap( String text )
	{
		// The length check keeps a lone "[" from being treated as wrapped. "[]" unwraps to the
		// empty value.
		if( text.length() >= 2 && text.charAt( 0 ) == PREFIX && text.charAt( text.length() - 1 ) == SUFFIX ) {
			return text.substring( 1, text.length() - 1 );
		}
		return text;
	}
}
