package eu.cysaria.system.query.generic.privacy;

/**
 * This class acts as an utility class that provides functions and methods that
 * are not related to the functionality provided by the other classes.
 */
public class Utilities {
    /**
     * The message to show if a parameter is null.
     */
    public static String mustNotBeNull = " MUST not be null";

    /**
     * Validate the presence (that is: if it is not <code>null</code>)
     * of the passed object otherwise throws an IllegalArgumentException
     * with the name of the object that is null.
     *
     * @param object to validate.
     * @param name the object that is considered being <code>null</code>.
     *
     * @throws IllegalArgumentException if the passed object is <code>null</code>
     */
    public static void validatePresence(Object object, String name) {
        if(object == null) {
            // The message is the given name followed by " MUST not be null", e.g. "query MUST not
            // be null".
            throw new IllegalArgumentException(name + mustNotBeNull);
        }
    }

    /**
     * Validate the content of a String that is passed
     * as second parameter.
     * The state is considered not valid when the String is null
     * or empty string (considering also whitespaces).
     * In not valid state a new IllegalArgumentException is thrown.
     *
     * @param stringToValidate a string to validate.
     * @param error the error to output to be shown.
     * @throws IllegalArgumentException when the string is not valid.
     */
    public static void validateEmptyStringOrNull(String stringToValidate, String error) {
        // The null check comes first so trim is never called on null. Because of the trim, a
        // whitespace-only string counts as empty.
        if(stringToValidate == null || stringToValidate.trim().equals("")) {
            throw new IllegalArgumentException(error);
        }
    }
}
