/*
 * Receives asynchronous hardware-management notifications as one shared listener and forwards each
 * of them as a routed PEvent. The service must first be supplied through getNotificationService or
 * setService. After that, subscribe registers the instance for eight element types and eight
 * notification event types. Each call to eventOccurred logs selected properties by element type
 * and may drop physical-server events whose name is the dummy value. It then maps the raw event
 * and element types onto PEventType and PEntityType and turns the new, previous and changed
 * elements into property maps through the shared helper. Finally it hands the resulting
 * HMCNotificationPEventImpl to the router from PEventRoutingManager.
 */
package com.ibm.dpsm.event.provider;

import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.NotificationEvent;
import com.ibm.dpsm.api.data.NotificationEventType;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FspConnectionProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.constants.EventManagementFilter;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingException;
import com.ibm.dpsm.event.services.EventNotificationService;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.perf.OperationProfiler;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * APIs to connect to HMC API's and collect Asynchronous notifications
 */

public class DPSMProvider implements EventNotificationListener {
	private static final String CLASS_NAME = DPSMProvider.class.getName();
	private static final String PACKAGE_NAME = DPSMProvider.class.getPackage()
			.getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	/**
	 * Process-wide helper singleton that builds the entity IDs and property maps for every event
	 * handled here.
	 */
	private HMCNotificationProviderHelper helper = HMCNotificationProviderHelper
			.onlyInstance();
	/**
	 * Null until getNotificationService or setService runs; subscribe dereferences it, so one of
	 * them must be called first.
	 */
	private EventNotificationService eventNotificationService; 
	/**
	 * Subscription filter of event types, filled by the static block below; a slot left unassigned
	 * would be passed to the service as null.
	 */
	private static NotificationEventType[] notificationEventTypes = new NotificationEventType[8];
	/**
	 * Eager singleton, created before the static blocks run; this is harmless because the private
	 * constructor does nothing and the arrays are only read later, in subscribe.
	 */
	private static DPSMProvider instanceOfDPSMProvider = new DPSMProvider();

	/**
	 * Returns single instance of DPSMProvider class
	 * 
	 * @return sinlge instance of DPSMProvider class
	 */
	public static DPSMProvider getInstance() {
		return instanceOfDPSMProvider;
	}

	static {
		notificationEventTypes[0] = CRNotificationEventType.EVENT_ADD_OBJECT;
		notificationEventTypes[1] = CRNotificationEventType.EVENT_DELETE_OBJECT;
		notificationEventTypes[2] = CRNotificationEventType.EVENT_MODIFY_OBJECT;
		notificationEventTypes[3] = CRNotificationEventType.EVENT_MSG_DISPLAY;
		notificationEventTypes[4] = CRNotificationEventType.EVENT_COD_CODE_COMPLETE;
		notificationEventTypes[5] = CRNotificationEventType.EVENT_RMC_MIG_STATUS;
		notificationEventTypes[6] = CRNotificationEventType.EVENT_REBUILD_FINISH;
		notificationEventTypes[7] = CRNotificationEventType.EVENT_LED_VALUE_CHANGE;

	}
	/**
	 * Four of these eight types get a PEntityType in eventOccurred: physical server, virtual
	 * server, physical frame and controller connection. Events for the other four reach the router
	 * with a null entity type.
	 */
	private static ElementType[] elementTypes = new ElementType[8];
	static {
		// These are the elements for whom the events/notifications are
		// collected.
		elementTypes[0] = ElementType.TYPE_PHYSICAL_SERVER;
		elementTypes[1] = ElementType.TYPE_VIRTUAL_SERVER;
		elementTypes[2] = ElementType.TYPE_SYSTEM_FRAME;
		elementTypes[3] = ElementType.TYPE_PHYSICAL_FRAME;
		elementTypes[4] = ElementType.TYPE_SYSTEM_PROFILE;
		elementTypes[5] = ElementType.TYPE_VIRTUAL_SERVER_PROFILE;
		elementTypes[6] = ElementType.TYPE_CONTROLLER_CONNECTION;
		elementTypes[7] = ElementType.TYPE_POWERUNIT_FRAME;
	}

	/**
	 * Private, so the only instance is the one held in instanceOfDPSMProvider.
	 */
	private DPSMProvider() {

	}

	/**
	 * This method allows the DPS to subscribe for collecting the asynchronous
	 * notifications
	 */
	public void subscribe() {
		try {
			// Starts as false, so if the registration check throws, the code still goes on to
			// register the listener.
			boolean alreadyRegistered = false;
			try {
				alreadyRegistered = eventNotificationService
						.isListenerRegistered(this);
			} catch (Exception e) {
				logger.log(Loggable.Level.WARNING,
						"Unable to check if DPSMProvider is already registered as listener for CR events",
						e);
			}

			// Repeated subscribe calls add this listener only when the service does not already
			// report it as registered.
			if (!alreadyRegistered) {
				logger.log(Loggable.Level.INFO,
						"DPSMProvider addEventNotificationListener called");
				// Both type arrays are passed together with the default filter from
				// EventManagementFilter.
				eventNotificationService.addEventNotificationListener(this,
						elementTypes, notificationEventTypes,
						EventManagementFilter.getDefaultFilter());

			} else {
				logger.log(
						Loggable.Level.INFO,
						"Already registered, DPSMProvider addEventNotificationListener not called");
			}
		} catch (RemoteException remoteException) {
			logger.log(Loggable.Level.SEVERE, "DPSMProvider subscribe",
					remoteException);

		} catch (SystemException systemException) {
			logger.log(Loggable.Level.SEVERE, "DPSMProvider subscribe",
					systemException);

		} catch (InvalidParameterException invalidParameterException) {
			logger.log(Loggable.Level.SEVERE, "DPSMProvider subscribe",
					invalidParameterException);

		}
	}

	/**
	 * This method obtains the event notification service instance and keeps it
	 * for later use.
	 */

	public void getNotificationService() {
		// Caches the service singleton in the field; setService stores a caller-supplied instance
		// instead.
		eventNotificationService = EventNotificationService.getInstance();
	}

	public void setService(EventNotificationService svc) {
		eventNotificationService = svc;
	}

	/**
	 * If any notification event is occurred then this method will collect the
	 * event and processes it, and creates the PEvent object and finally forwards
	 * the object to PEventRouter to transfer the notification to all the
	 * consumers of the DPS service.
	 * 
	 * @param event
	 *            the event notification.
	 * 
	 */

	@Override
	public void eventOccurred(NotificationEvent event) throws RemoteException {
		String task = " ";
		OperationProfiler op1 = null;
		// Profiler setup is wrapped so that no failure there stops the event. If it fails, op1 may
		// stay null; the later stopRecording call is guarded the same way.
		try {
			task = "EVENT ELEMENT TYPE: " + event.getElementType()
					+ "EVENT_TYPE: " + event.getEventType();
			op1 = new OperationProfiler(task, "DPSM_PROVIDER_PRIOR_DISPATCH");
			op1.startRecording();
		} catch (Throwable t){
			//ignore any error
		}
		
		logger.entering("Starting DPSMProvider eventOccured()...");
		logger.log(
				Loggable.Level.INFO,
				"Element Type::"
						+ event.getElementType().getValue()
						+ " And Notification Event Type::"
						+ event.getEventType().value());
		// The three branches below only log properties at FINE. The one exception is the
		// dummy-name check in the physical-server branch; otherwise they do not change what is
		// routed.
		if (event.getElementType().equals(ElementType.TYPE_PHYSICAL_SERVER)) { // for cec properties
			logger.log(Loggable.Level.FINE, "***Going inside PHYSICAL_SERVER ***");
			PropertySet ps = event.getNewElement().getProperties();
			PropertyPair pp1 = ps.get(CECProperty.CEC_DISPLAY_NAME.name());

			logger.log(Loggable.Level.FINE,
					"CEC display Name is-->" + pp1.getValue().toString());
			PropertyPair pp = ps.get(CECProperty.CEC_NAME.name());
			logger.log(Loggable.Level.FINE,
					"CEC Internal Name is-->" + pp.getValue().toString());
			PropertyPair pp2 = ps.get(CECProperty.CEC_STATE.name());
			logger.log(Loggable.Level.FINE, "CEC State is-->" + pp2.getValue().toString());
			// A missing or failing OP_PANEL_VALUE only prints a stack trace instead of ending the
			// callback.
			try {
				PropertyPair pp3 = ps.get(CECProperty.OP_PANEL_VALUE.name());
				logger.log(Loggable.Level.FINE, "CEC OP_PANEL_VALUE in provider is-->" + pp3.getValue());
			} catch (Exception ex) {
				ex.printStackTrace();

			}

			// DPS shouldn't notify for Physical Servers whose CECName
			// attribute is "dummymtms"
			PropertyPair pp4 = ps.get(CECProperty.CEC_NAME.name());
			String cecName = pp4.getValue().toString();
			try {
				// A match returns before any mapping or routing, so no PEvent is sent for that
				// physical server.
				if (DPSMDataModelUtil.isCECNameSetToDummyMTMS(cecName)) {
					logger.log(
							Loggable.Level.INFO,
							"Physical Server Event with \"Name\" attribute "
									+ cecName
									+ " is set to DummyMTMS. It will be ignored and not propogated to our consumers");
					return;
				}
			} catch (InvalidParameterException e) {
				logger.log(
						Loggable.Level.SEVERE,
						"Physical Server Event will not be processed or propogated to our consumers, since the CEC Name Attribute is either Null or Empty.\nNotification EventType: "
								+ event.getEventType() + "\nElementType: "
								+ event.getElementType());
			}
		} else if (event.getElementType().equals(
				ElementType.TYPE_VIRTUAL_SERVER)) { // for lpar properties
			logger.log(Loggable.Level.FINE, "***Going inside VIRTUAL_SERVER ***");
			PropertySet ps = event.getNewElement().getProperties();
			PropertyPair pp1 = ps.get(LPARProperty.NAME.name());
			logger.log(Loggable.Level.FINE,
					"LPAR display Name is-->" + pp1.getValue().toString());
			PropertyPair pp = ps.get(LPARProperty.INTERNAL_NAME.name());
			logger.log(Loggable.Level.FINE,
					"LPAR Internal Name is-->" + pp.getValue().toString());
			PropertyPair pp2 = ps.get(LPARProperty.PARTITION_STATE.name());
			logger.log(
					Loggable.Level.FINE,
					"LPAR State is-->"
							+ pp2.getValue().toString());			
			try {
				// The MAC base is logged a second time as a BigInteger only when the value has
				// that type. Any exception here only prints a stack trace.
				PropertyPair pp4 = ps.get(LPARProperty.MAC_ADDR_BASE.name());
				logger.log(Loggable.Level.FINE, "LPAR MAC_ADDR_BASE is-->" + pp4.getValue());
				if (pp4.getValue() instanceof BigInteger) {
					BigInteger macaddr = (BigInteger) pp4.getValue();
					logger.log(Loggable.Level.FINE, "mac addr in provider is" + macaddr.toString());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Changed properties are listed only when the notification carries a changed element.
			if(event.getChangedElement()!=null){
				PropertySet ps1 = event.getChangedElement().getProperties();
				logger.log(Loggable.Level.FINE, "printing the changed properties of lpar events");
				PropertyPair[] properypair = ps1.getProperties();
				for (int i = 0; i < properypair.length; i++) {
					logger.log(Loggable.Level.FINE, "lpar property name is ::"
							+ properypair[i].getName()
							+ "lpar propertyvalue is ::"
							+ properypair[i].getValue());
				} // end of for loop
			}
		}
		else if (event.getElementType().equals(
				ElementType.TYPE_CONTROLLER_CONNECTION)) {
			logger.log(Loggable.Level.FINE, "***Going inside FSPConnectionProperty ***");
			PropertySet ps = event.getNewElement().getProperties();
			PropertyPair pp = ps.get(FspConnectionProperty.MTMS.name());
			logger.log(Loggable.Level.FINE,
					"FSP Name is-->" + pp.getValue().toString());
			PropertyPair pp1 = ps.get(FspConnectionProperty.STATE.name());
			logger.log(Loggable.Level.FINE,
					"FSP Connection State  is-->" + pp1.getValue().toString());

						if(event.getChangedElement()!=null){
				PropertySet ps1 = event.getChangedElement().getProperties();
				logger.log(Loggable.Level.FINE,
						"printing the changed properties of connection events");
				
				PropertyPair[] properypair = ps1.getProperties();
				for (int i = 0; i < properypair.length; i++) {
					logger.log(Loggable.Level.FINE, "property name is ::"+ properypair[i].getName()
							+ " propertyvalue is ::"+ properypair[i].getValue());
				} 
			}
		}		

		
		// Each raw code is compared in its own independent if, and a code not listed leaves
		// pEventType null. For example, value 4 sets EVENT_MODIFY_OBJECT, while value 16 matches
		// nothing and stays null.
		PEventType pEventType = null;

		if (event.getEventType().value() == 1) {
			pEventType = PEventType.EVENT_ADD_OBJECT;
		}
		if (event.getEventType().value() == 2) {
			pEventType = PEventType.EVENT_DELETE_OBJECT;
		}
		if (event.getEventType().value() == 4) {
			pEventType = PEventType.EVENT_MODIFY_OBJECT;
		}
		if (event.getEventType().value() == 8) {
			pEventType = PEventType.EVENT_LED_VALUE_CHANGE;
		}
		if (event.getEventType().value() == 32) {
			pEventType = PEventType.EVENT_MSG_DISPLAY;
		}
		if (event.getEventType().value() == 128) {
			pEventType = PEventType.EVENT_COD_CODE_COMPLETE;
		}
		if (event.getEventType().value() == 610) {
			pEventType = PEventType.EVENT_RMC_MIG_STATUS;
		}
		if (event.getEventType().value() == 316) {
			pEventType = PEventType.EVENT_REBUILD_FINISH;
		}
		// Only these four element types yield an entity type. Events for system frames, profiles
		// or power unit frames are routed with pEntityType null.
		PEntityType pEntityType = null;
		if (event.getElementType().equals(ElementType.TYPE_PHYSICAL_SERVER)) {
			pEntityType = PEntityType.TYPE_PHYSICAL_SERVER;
		}
		if (event.getElementType().equals(ElementType.TYPE_VIRTUAL_SERVER)) {
			pEntityType = PEntityType.TYPE_VIRTUAL_SERVER;
		}
		if (event.getElementType().equals(ElementType.TYPE_PHYSICAL_FRAME)) {
			pEntityType = PEntityType.TYPE_PHYSICAL_FRAME;
		}
		if (event.getElementType().equals(ElementType.TYPE_CONTROLLER_CONNECTION)) {
			pEntityType = PEntityType.TYPE_CONTROLLER_CONNECTION;
		}
		PEntityID pEntityID = null;

		// getPEntityID returns null for unsupported types or a missing ID. An exception here is
		// printed and leaves pEntityID null, and the event is still routed.
		try {
			pEntityID = helper.getPEntityID(event.getNewElement());
			if (pEntityID != null) {
				logger.log(Loggable.Level.FINE,
						"EntityID in DPSMProvider received is ::"
								+ pEntityID.getID());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Each map stays null when its element is absent; for example, a notification with no
		// previous element yields oldProperties null.
		Map<String, Object> newProperties = null;
		Map<String, Object> oldProperties = null;
		Map<String, Object> changedProperties = null;
		

		if (event.getNewElement() != null)
		{
			// The helper trims property names when building the map and returns null for a null
			// PropertySet.
			newProperties = helper.getProperties(event.getNewElement()
				.getProperties());
		}
		
		if (event.getPreviousElement() != null)
		{
			oldProperties = helper.getProperties(event
				.getPreviousElement().getProperties());
		}
		
		if (event.getChangedElement() != null)
			changedProperties = helper.getProperties(event
				.getChangedElement().getProperties());

		 // The router is fetched from the PEventRoutingManager singleton for every event rather
		 // than cached.
		 PEventRoutingManager eventRoutingManager =
		 PEventRoutingManager.onlyInstance();
		 try {
		 PEventRouter eventRouter =
		 eventRoutingManager.getEventRouter();

		
		 HMCNotificationPEventImpl eventImpl=new
		 HMCNotificationPEventImpl(pEventType,
		 pEntityType,
		 pEntityID,oldProperties,newProperties,changedProperties);
		 try{
			 // Profiling stops before the INFO log and sendEvent, so the recorded span covers only
			 // the work prior to dispatch. A null op1 left by failed setup throws here and is
			 // absorbed by the catch.
			 op1.stopRecording();
		 } catch (Throwable t){
			 //ignore any error
		 }
		 logger.log(Loggable.Level.INFO,
					"DPSMProvider sendEvent "+eventImpl.dumpToString());  
		 eventRouter.sendEvent(eventImpl);
		
		 } catch (PEventException eventException) {
		 eventException.printStackTrace();
		 } catch (PEventRoutingException eventRoutingException) {
		 eventRoutingException.printStackTrace();
		 }
		
		logger.exiting("DPSMProvider::eventOccred()Ending...");

	}
}
