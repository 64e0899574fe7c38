package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

/**
 * Event consumer that resynchronizes the data model when a rebuild of a
 * physical server or power unit frame has finished.
 */
public class DPSMRebuildConsumerImpl implements PEventConsumer {

	
	private static final String PACKAGE_NAME = DPSMRebuildConsumerImpl.class.getPackage().getName();
	private static final String CLASS_NAME = DPSMRebuildConsumerImpl.class.getName();
    
    private static DPSMRebuildConsumerImplHelper helper= DPSMRebuildConsumerImplHelper.onlyInstance();
 // Logger class to trace logging data
    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	/**
	 * Ignores null events and any event that is not an HMC notification. Only a rebuild-finish
	 * event on a physical server or a power unit frame triggers a data model resync.
	 */
	public void eventReceived(PEvent event) {
		logger.entering("Into the event received method of DPSMRebuildConsumerImpl");
		if(event == null) 
		{
			return;
		}
		
		if(event instanceof HMCNotificationPEventImpl)
		{
			HMCNotificationPEventImpl hmcNotificationEventImpl=(HMCNotificationPEventImpl)event;
			PEventType eventType = hmcNotificationEventImpl.getEventType();
			PEntityType entityType = hmcNotificationEventImpl.getEntityType();
			String entityId = hmcNotificationEventImpl.getEntityId().getID();
			
			if((entityType.equals(PEntityType.TYPE_PHYSICAL_SERVER) ||entityType.equals(PEntityType.TYPE_POWERUNIT_FRAME))&&  eventType.equals(PEventType.EVENT_REBUILD_FINISH))
			{
				helper.resyncDataModel(hmcNotificationEventImpl);
			}
		}
		
	}

	public String getName() {
		return "DPSMRebuildConsumerImpl" ;
	}

	/**
	 * Registers this consumer with the shared event router for rebuild-finish events on physical
	 * servers and power unit frames. The null argument applies no further filter.
	 */
	public void subscribeEvents() {
		PEventRoutingManager eventRoutingManager = PEventRoutingManager
		.onlyInstance();
		try {
			PEventRouter eventRouter = eventRoutingManager.getEventRouter();
			eventRouter.subscribe(PEventType.EVENT_REBUILD_FINISH, PEntityType.TYPE_PHYSICAL_SERVER, null, this);
			eventRouter.subscribe(PEventType.EVENT_REBUILD_FINISH, PEntityType.TYPE_POWERUNIT_FRAME, null, this);
		} catch (PEventException eventException) {
			eventException.printStackTrace();
		}
	}
}
