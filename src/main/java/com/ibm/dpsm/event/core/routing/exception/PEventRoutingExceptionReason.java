package com.ibm.dpsm.event.core.routing.exception;

/**
 * Why a routing lookup failed; read back through PEventRoutingException.getReason().
 */
public enum PEventRoutingExceptionReason {

	ROUTINGTREE_NOTEXIST, // The routing tree does not exist.

	ROUTINGNODE_NOTEXIST // The routing node does not exist.
}
