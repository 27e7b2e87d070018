package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;

/**
 * Restricts the entities that {@link SyncEntityManager#findAll} returns by the value of one of
 * their fields.
 */
public abstract class AbstractSelector
{
	/**
	 * The name of the Java field the selector restricts.
	 */
	protected final String fieldName;

	/**
	 * Creates a selector on a field.
	 * 
	 * @param fieldName the name of the Java field
	 */
	protected AbstractSelector( String fieldName )
	{
		this.fieldName = fieldName;
	}

	/**
	 * Renders the restriction as SPARQL graph patterns and filters, each ended by " . ".
	 * 
	 * @param type the entity class that is searched
	 * @param subject the variable of the entity, e.g. "?s"
	 * @param variable a fresh variable the selector may use, e.g. "?v0"
	 * @return the SPARQL text
	 */
	protected abstract String toSparql( Class<? extends Entity> type, String subject, String variable );

	/**
	 * Renders a string as a quoted SPARQL literal.
	 * 
	 * @param value the lexical form
	 * @return the literal, e.g. <code>"a\"b"</code>
	 */
	protected static String literal( String value )
	{
		// Quote and backslash get a backslash, line feed and carriage return become \n and \r,
		// since a double-quoted SPARQL literal cannot hold them raw; every other character is
		// copied unchanged. E.g. a"b becomes "a\"b".
		StringBuilder sb = new StringBuilder( value.length() + 2 ).append( '"' );
		for( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			if( c == '"' || c == '\\' ) {
				sb.append( '\\' ).append( c );
			} else if( c == '\n' ) {
				sb.append( "\\n" );
			} else if( c == '\r' ) {
				sb.append( "\\r" );
			} else {
				sb.append( c );
			}
		}
		return sb.append( '"' ).toString();
	}
}
