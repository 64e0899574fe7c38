// Stand-in for the core runtime's client API: the states of a frame.
package com.ibm.dpsm.api.data;

/** State of a frame as the core runtime reports it (power state and frame state, joined by two underscores). */
public enum FrameState {
	STATE_STANDBY__NOT_AVAILABLE,
	STATE_STARTING__UNKNOWN,
	STATE_STANDBY__STARTING,
	STATE_STANDBY__STANDBY,
	STATE_PENDING_FRAME_NUMBER_CHANGE,
	STATE_FAILED_AUTHENTICATION,
	STATE_PENDING_AUTHENTICATION,
	STATE_NO_CONNECTION,
	STATE_INCOMPLETE,
	STATE_VERSION_MISMATCH
}
