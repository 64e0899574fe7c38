// Stand-in for the host server's event kernel: one key and value attached to an event.
package com.ibm.usmi.kernel.events;

/** A named detail of an event. */
public class USMSEventDetail {
	private final String key;
	private final String value;

	/** Creates a detail. */
	public USMSEventDetail(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
