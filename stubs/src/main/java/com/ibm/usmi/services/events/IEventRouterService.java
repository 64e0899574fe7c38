// Stand-in for the host server's event API: the event router service interface.
package com.ibm.usmi.services.events;

/** Takes events and hands them to subscribed listeners. */
public interface IEventRouterService {
	/** Queues an event for delivery. */
	void queueEvent(IEvent event);
}
