// Stand-in for the core runtime's client API: the names of connection status properties, one set per connection of a CEC or frame.
package com.ibm.dpsm.api.keys;

/** Names of connection status properties, one set per connection of a CEC or frame; a property is named by its constant's name. */
public enum ConnectionStatus {
	PROP_CONN_STATE,
	PROP_IP_ADDR
}
