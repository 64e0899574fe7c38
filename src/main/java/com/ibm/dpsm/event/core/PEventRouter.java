/*
 * Contract for subscribing consumers to event paths, removing them and sending events along those
 * paths. Subscriptions are given either as a subscription object or as event type, entity type and
 * instance ID.
 */
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventPath;
import com.ibm.dpsm.event.api.PEventSubscription;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingException;

public interface PEventRouter {

	public void subscribe(PEventSubscription subscription) throws PEventException;

	/**
	 * In EventRouterImpl a null entityType or eventType shortens the path, so the consumer also
	 * receives events sent to longer paths below it.
	 */
	public void subscribe(PEventType eventType, PEntityType entityType, PEntityID entityInstanceID, PEventConsumer eventConsumer) throws PEventException;

	public void unregisterListener(PEventConsumer listener) throws PEventException;

	public void unsubscribe(PEventSubscription subscription) throws PEventException, PEventRoutingException;

	public void unsubscribe(PEventType eventType, PEntityType entityType,  PEntityID entityInstanceID, 
			PEventConsumer eventConsumer) throws PEventException, PEventRoutingException;

	public void sendEvent(PEventPath routingPath, PEvent event) throws PEventException, PEventRoutingException;
	
	/**
	 * Routes along the event's own path.
	 */
	public void sendEvent(PEvent event) throws PEventException, PEventRoutingException;

}
