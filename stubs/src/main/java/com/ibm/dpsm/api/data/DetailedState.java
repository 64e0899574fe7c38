// Stand-in for the core runtime's client API: the detailed state of an element.
package com.ibm.dpsm.api.data;

/**
 * Detail of an element's state, with the detailed-state code the host's data model stores and a
 * readable label ({@link #toString()}). NONE: the state has no detail; UNKNOWN: the detail is not
 * known.
 */
public enum DetailedState {
	NONE(0, "None"),
	UNKNOWN(0, "Unknown"),
	VERSION_MISMATCH(6, "Version mismatch"),
	DUMP_IN_PROGRESS(7, "Dump in progress"),
	FAILOVER_IN_PROGRESS(8, "Service processor failover in progress"),
	AUTHENTICATION_REQUIRED(9, "Authentication required"),
	OPEN_FIRMWARE(10, "Open firmware"),
	HARDWARE_DISCOVERY(11, "Hardware discovery"),
	RECOVERY_REQUIRED(12, "Recovery required"),
	INCOMPLETE(14, "Incomplete");

	private final Integer state;
	private final String label;

	DetailedState(int state, String label) {
		this.state = state;
		this.label = label;
	}

	/** The detailed-state code. */
	public Integer getState() {
		return state;
	}

	/** The readable label. */
	@Override
	public String toString() {
		return label;
	}
}
