package com.ibm.dpsm.event.api;

/**
 * This interface is implemented in order to receive notifications of Power Entity Events. 
 * Clients implementation of the PEventConsumer interface will have their own mechanism 
 * for receiving event subscriptions and processing events.
 *  
 */
public interface PEventConsumer {

	/**
	 * Returns the Event Consumer instance name
	 */
	String getName();

	/**
	 * Notifies the client that an event has been received.
	 * @param power_event
	 * 			The event received
	 */	
	void eventReceived(PEvent power_event);
}
