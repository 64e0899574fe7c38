// Stand-in for the core runtime's client API: one named property value.
package com.ibm.dpsm.api.data;

import java.io.Serializable;

/** A property name with its value. A pair made from a key enum constant is named by the constant's name. */
public class PropertyPair implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Serializable value;

	/** A pair named by the key's name. */
	public PropertyPair(Enum<?> key, Serializable value) {
		this(key.name(), value);
	}

	/** A pair with the given name. */
	public PropertyPair(String name, Serializable value) {
		this.name = name;
		this.value = value;
	}

	/** The property name. */
	public String getName() {
		return name;
	}

	/** The property value; may be null. */
	public Serializable getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
