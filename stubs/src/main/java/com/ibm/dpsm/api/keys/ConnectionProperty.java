// Stand-in for the core runtime's client API: the names of controller connection properties.
package com.ibm.dpsm.api.keys;

/** Names of controller connection properties; a property is named by its constant's name. */
public enum ConnectionProperty {
	MTMS,
	STATE,
	CONNECTION_ERROR_CODE,
	IPADDRESS
}
