/*
 * Wraps a Hashtable so int keys can be used directly; each call boxes the key into a new Integer,
 * and since Integer equality is by value, a fresh box finds the stored entry.
 */
package app.util;

import java.util.Enumeration;
import java.util.Hashtable;

// A table keyed by int.
public class StringTable {
	private Hashtable table = new Hashtable();

	public void put(int key, Object value) {
		table.put(new Integer(key), value);
	}

	public Object get(int key) {
		return table.get(new Integer(key));
	}

	public void remove(int key) {
		table.remove(new Integer(key));
	}

	public void clear() {
		table.clear();
	}

	public int size() {
		return table.size();
	}

	public Enumeration elements() {
		return table.elements();
	}

	// the keys, as Integer
	public Enumeration keys() {
		return table.keys();
	}
}
