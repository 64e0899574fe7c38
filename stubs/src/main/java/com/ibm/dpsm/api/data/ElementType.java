// Stand-in for the core runtime's client API: the kinds of managed elements.
package com.ibm.dpsm.api.data;

/** Kind of a managed element; each carries a numeric code. */
public enum ElementType {
	TYPE_PHYSICAL_SERVER(1),
	TYPE_VIRTUAL_SERVER(2),
	TYPE_SYSTEM_FRAME(3),
	TYPE_PHYSICAL_FRAME(4),
	TYPE_SYSTEM_PROFILE(5),
	TYPE_VIRTUAL_SERVER_PROFILE(6),
	TYPE_CONTROLLER_CONNECTION(7),
	TYPE_POWERUNIT_FRAME(8);

	private final int value;

	ElementType(int value) {
		this.value = value;
	}

	/** The numeric code of this element type. */
	public int getValue() {
		return value;
	}
}
