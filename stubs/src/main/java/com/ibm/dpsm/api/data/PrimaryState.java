// Stand-in for the core runtime's client API: the primary (operating) state of an element.
package com.ibm.dpsm.api.data;

/** Primary state of an element, with the operating-state code the host's data model stores. */
public enum PrimaryState {
	UNKNOWN(0),
	NOT_AVAILABLE(1),
	STARTING(3),
	STOPPING(4),
	STOPPED(5),
	RUNNING(8),
	MIGRATING(9),
	SHUTTING_DOWN(13),
	NEEDS_ATTENTION(18),
	STANDBY(19),
	ERROR(22);

	private final Integer state;

	PrimaryState(int state) {
		this.state = state;
	}

	/** The operating-state code. */
	public Integer getState() {
		return state;
	}
}
