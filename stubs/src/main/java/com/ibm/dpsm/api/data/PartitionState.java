// Stand-in for the core runtime's client API: the states of an LPAR (virtual server).
package com.ibm.dpsm.api.data;

/** State of an LPAR as the core runtime reports it. */
public enum PartitionState {
	STATE_RUNNING,
	STATE_NOT_ACTIVATED,
	STATE_STARTING,
	STATE_MIGRATING_NOT_ACTIVE,
	STATE_MIGRATING_RUNNING,
	STATE_SHUTTING_DOWN,
	STATE_OPEN_FIRMWARE,
	STATE_HARDWARE_DISCOVERY,
	STATE_ERROR,
	STATE_NOT_AVAILABLE
}
