// Stand-in for the core runtime's client API: the names of service processor connection properties.
package com.ibm.dpsm.api.keys;

/** Names of service processor connection properties; a property is named by its constant's name. */
public enum FspConnectionProperty {
	MTMS,
	STATE
}
