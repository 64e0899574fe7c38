// Stand-in for the core runtime's client API: a set of named property values.
package com.ibm.dpsm.api.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property pairs in insertion order, at most one per (trimmed) name. A pair is found by its key
 * constant or by the key's name; adding a pair replaces the one of the same name.
 *
 * @param <K> the key enum naming the properties
 */
public class PropertySet<K extends Enum<K>> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, PropertyPair> pairs = new LinkedHashMap<>();

	/** An empty set. */
	public PropertySet() {
	}

	/** Adds (or replaces) the value under the key's name. */
	public void add(K key, Serializable value) {
		add(new PropertyPair(key, value));
	}

	/** Adds (or replaces) the value under the given name. */
	public void add(String name, Serializable value) {
		add(new PropertyPair(name, value));
	}

	/** Adds (or replaces) the pair of the same name. */
	public synchronized void add(PropertyPair pair) {
		pairs.put(pair.getName().trim(), pair);
	}

	/** The pair of the key, or null. */
	public PropertyPair get(K key) {
		return key == null ? null : get(key.name());
	}

	/** The pair of the name (surrounding white space ignored), or null. */
	public synchronized PropertyPair get(String name) {
		return name == null ? null : pairs.get(name.trim());
	}

	/** The value of the key, or null when absent. */
	public Serializable getValue(K key) {
		PropertyPair pair = get(key);
		return pair == null ? null : pair.getValue();
	}

	/** All pairs, in insertion order. */
	public synchronized PropertyPair[] getProperties() {
		return pairs.values().toArray(new PropertyPair[0]);
	}

	@Override
	public String toString() {
		return pairs.values().toString();
	}
}
