// Stand-in for the host server's event API: an event.
package com.ibm.usmi.services.events;

/** An event: its type, component type (first qualifier) and condition type (second qualifier). */
public interface IEvent {
	/** Returns the event type. */
	IEventType getEventDescriptor();

	/** Returns the condition type, or null. */
	String getConditionType();

	/** Returns the component type, or null. */
	String getComponentType();
}
