/*
 * Holds the process-wide event router in a lazily created singleton that starts with an
 * EventRouterImpl and lets callers swap it. Setting null makes getEventRouter throw
 * SERVICE_NOTAVAILABLE.
 */
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.event.core.exception.PEventExceptionReason;

public class PEventRoutingManager {
	
	private static PEventRoutingManager self = null;
	
	public static synchronized PEventRoutingManager onlyInstance(){
		if (self == null){
			self = new PEventRoutingManager();
		}
		return self;
	}
	
	private PEventRouter eventRouter = null;
	
	private PEventRoutingManager(){
		init();
	}
	
	private void init(){
		
		eventRouter = new EventRouterImpl();
	}

	public PEventRouter getEventRouter() throws PEventException {
		
		if (eventRouter ==null){
			throw new PEventException("EventRouter not available. ",PEventExceptionReason.SERVICE_NOTAVAILABLE);
		}
		return eventRouter;
	}
	
	/**
	 * Replaces the router for every later getEventRouter caller, while references obtained earlier
	 * keep the old one.
	 */
	public void setEventRouter(PEventRouter _eventRouter){
		
		eventRouter = _eventRouter;
	}

}
