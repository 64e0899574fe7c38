// Stand-in for the core runtime's client API: an element with its properties.
package com.ibm.dpsm.api.data;

import java.io.Serializable;

/** An element's ID with a snapshot of its properties. */
public class Element implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ElementID id;
	private final PropertySet<?> properties;

	/** An element with the given properties. */
	public Element(ElementID id, PropertySet<?> properties) {
		this.id = id;
		this.properties = properties;
	}

	/** The element's ID. */
	public ElementID getId() {
		return id;
	}

	/** The element's properties. */
	@SuppressWarnings("rawtypes")
	public PropertySet getProperties() {
		return properties;
	}
}
