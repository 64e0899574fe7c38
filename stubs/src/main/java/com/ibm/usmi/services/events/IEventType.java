// Stand-in for the host server's event API: the type of an event.
package com.ibm.usmi.services.events;

/** The type of an event. */
public interface IEventType {
	/** Returns the event family, e.g. "DPSM". */
	String getFamily();
}
