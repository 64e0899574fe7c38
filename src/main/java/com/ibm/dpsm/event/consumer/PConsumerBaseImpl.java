package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;

/**
 * This class filters the PEvent received by a consumer. If an event matches the criteria, then the
 * handleEvent() is called.
 * To use this:
 * Implement the abstract methods match() and handleEvent().
 * Use the match() to select the events that one wants to handle.
 * Use the handleEvent() to handle the event.
 */


public abstract class PConsumerBaseImpl implements PEventConsumer
{    
    // Note that you MUST define getName() method -- it should be a unique identifier.
    /**
     * This method should return an identifier unique for the given consumer.
     * @return the unique identifier.
     */
    public abstract String getName();
    
    
    /**
     * Once the published event has been received, this method is invoked first.
     * @param event the event delivered by the Publisher.
     */
    public final void eventReceived( PEvent event )
    {
        // Null events are dropped here, so match() and handleEvent() never receive null. Because
        // this method is final, subclasses cannot bypass the filter.
        if( event==null ) return;
         
        // handleEvent() runs only for events that the subclass's match() accepts.
        if( match(event) )
        {
            handleEvent(event);
        }
        
    }
    /**
     * Search for the event to be handled by the type of event notification this consumer is
     * interested in.
     * @param event
     * @return true if the received event is of "defined" type of event.
     * else return false;
     */
    protected abstract boolean match( PEvent event );
    
    /**
     * Handle the event. It is only called when the match() condition returns true.
     * @param event received by the consumer.
     */
    protected abstract void handleEvent( PEvent event );

}
