package com.ibm.dpsm.event.api;

import java.util.List;

/**
 * Event Subscription Object
 * This interface is implemented to load event subscriptions.
 * 
 * The class has a list of event consumers, which will be notified for the
 * events which occur and match this Event Subscription. 
 * 
 */
public interface PEventSubscription {
	
    /**
     * Returns the list of event consumers. 
     * Each of these subscribers will receive
     * notifications of events matched to the event subscription.
     * @return this Event Subscription's Power Event Consumers.
     */
	public List<PEventConsumer> getListeners();
	
    /**
     * Get the entity path for this Event Subscription.
     * @return the PEventPath
     */
	public PEventPath getEntityPath();
}
