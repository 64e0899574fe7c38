// Stand-in for the host server's event API: the callbacks of an event listener.
package com.ibm.usmi.services.events;

import java.util.Vector;

/** Receives events and event-type publications from the event router. */
public interface IEventListener {
	/** An event was queued. */
	void receiveEvent(IEvent event);

	/** An event type was published. */
	void receivePublishEventType(IEventType type);

	/** A list of event types was published. */
	void receivePublishList(Vector list);

	/** An event type was withdrawn. */
	void receiveUnpublishEventType(IEventType type);
}
