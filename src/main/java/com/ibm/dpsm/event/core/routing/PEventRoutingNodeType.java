package com.ibm.dpsm.event.core.routing;

/**
 * <p>
 * Specifies the type of an event routing tree node.
 * </p>
 */
public enum PEventRoutingNodeType {

	/**
	 * Event Type Node
	 */
	NODE_EVENT_TYPE,
	/**
	 * Entity Path Node
	 */
	NODE_ENTITY_PATH,
	/**
	 * Entity ID Node
	 */
	NODE_ENTITY_ID,
	/**
	 * General Node Type, this type is used when details are not necessary.
	 */
	NODE_GENERAL

}
