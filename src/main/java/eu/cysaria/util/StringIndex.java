package eu.cysaria.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of distinct strings, each with the index at which it was first added.
 */
public class StringIndex {

	private final Map<String, Integer> indexes = new HashMap<String, Integer>();

	private final List<String> strings = new ArrayList<String>();

	/**
	 * Adds a string, unless it was added before.
	 * 
	 * @param s the string, may be null
	 * @return the index of the string
	 */
	public int addString(String s) {
		// HashMap allows a null key, so null gets an index like any other string.
		Integer index = indexes.get(s);
		if (index == null) {
			// The index is the string's position in the list. For example, adding "a", "b", "a"
			// returns 0, 1, 0, and getStrings gives ["a", "b"].
			index = Integer.valueOf(strings.size());
			indexes.put(s, index);
			strings.add(s);
		}
		return index.intValue();
	}

	/**
	 * @return the added strings in index order
	 */
	public String[] getStrings() {
		// The array is a new copy, so changing it does not alter the index.
		return strings.toArray(new String[strings.size()]);
	}

}
