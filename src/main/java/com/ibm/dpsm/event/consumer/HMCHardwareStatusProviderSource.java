/*
 * Hardware status provider that listens for events and turns DPSM events into status entries on
 * the hardware status category. init stores the category, creates a SerialEventReceiver and starts
 * a helper thread that registers this object as an event listener. receiveEvent wraps each event
 * in an EventProcessor runnable and hands it to that receiver. The runnable filters by family,
 * component type and condition type, stamps CoD Message conditions with the current time, marks
 * the status auto-clearing and sets it on the category. shutdown terminates the receiver's thread
 * pool and clears the static field, after which incoming events are dropped.
 */
package com.ibm.dpsm.event.consumer;

import com.ibm.director.statusmgr.category.HardwareStatusCategory;
import com.ibm.director.statusmgr.common.IStatusEvent;
import com.ibm.director.statusmgr.common.SerialEventReceiver;
import com.ibm.director.statusmgr.common.StatusCategoryHelperMethods;
import com.ibm.director.statusmgr.common.StatusEvent;
import com.ibm.director.statusmgr.common.StatusManagerHelperMethods;
import com.ibm.director.statusmgr.providers.DefaultHardwareStatusProviderSource;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.utils.IThreadContext;
import com.ibm.sysmgmt.utils.ThreadContextService;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventListener;
import com.ibm.usmi.services.events.IEventType;
import com.ibm.usmi.services.manageableelement.ManageableElementEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class HMCHardwareStatusProviderSource extends
DefaultHardwareStatusProviderSource implements IEventListener{

	private static final String CLASS_NAME = HMCHardwareStatusProviderSource.class.getName();
	private static final String PACKAGE_NAME = HMCHardwareStatusProviderSource.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	/**
	 * Static, so it is shared across instances: init replaces it and shutdown sets it to null.
	 */
	private static SerialEventReceiver serialEventReceiver = null;		
		
	public void init(HardwareStatusCategory status_Category) {   
		// Store the Hardware category for later use.
		logger.entering("HMCHardwareStatusProviderSource init() starting...");
		// The inherited category field is read later by each EventProcessor when it runs, not when
		// it is created.
		this.hwStatusCategory = status_Category;
		serialEventReceiver = new SerialEventReceiver();
		// Registration happens on a separately started thread, so init returns without waiting for
		// the listener to be added.
		StatusManagerHelperMethods.AddEventListener listenerThread = new StatusManagerHelperMethods.AddEventListener("HMCHardwareStatusProviderSource", this);
		listenerThread.start();
		logger.exiting("HMCHardwareStatusProviderSource init() ending...");
		
	}
	
	//Called each time a subscribed event is received; processing is handed to the serial receiver.
	public void receiveEvent(IEvent event){
		logger.entering("Inside recieveEvent() of HMCHardwareStatusProviderSource...");
		EventProcessor eventProcessor = new EventProcessor(event);
		// After shutdown the receiver is gone and the event is dropped.
		SerialEventReceiver receiver = serialEventReceiver;
		if (receiver != null) {
			receiver.receive(eventProcessor);
		}				
		logger.exiting("Going outside recieveEvent of HMCHardwareStatusProviderSource...");
	}	
	
	/**
	 * Left empty: no initial status is gathered, and status comes only from received events.
	 */
	@Override
	public void gatherInitialStatus() {
	}

	
       /**
        * An inner class, so run reads the outer hwStatusCategory and filter methods at execution
        * time.
        */
       private class EventProcessor implements Runnable{
		
		IEvent event;
		//Runnables are where the event processing should desirably happen.
		public void run() {
			// Null when init has not run; the event is then logged and discarded.
			if(hwStatusCategory == null){
				logger.log(Loggable.Level.SEVERE,"Hardware Status Category is null");
			}
			// To determine whether received event is my event or not, it is imp.  			
			else if(isDPSMEvent(event)){
				logger.log(Loggable.Level.INFO,"Converting IEvent to StatusEvent");
				IStatusEvent statusEvent = new StatusEvent(event);
				
				logger.log(Loggable.Level.INFO,"for checking in active status::"+statusEvent.getComponentType()+":"+statusEvent.getConditionType());
				String cond_type = statusEvent.getConditionType(); 
				logger.log(Loggable.Level.INFO,"condtion type is::"+cond_type);
				// CoD Message events get " on ", a locale-formatted day, month, day number and
				// 12-hour hh:mm:ss:, then the epoch milliseconds appended to the condition type.
				// CoD messages received at different milliseconds therefore carry different
				// condition types.
				if (cond_type.equalsIgnoreCase("CoD Message"))
				{
					logger.log(Loggable.Level.INFO,"going to check for cod block");					
					Date date = new Date();
					
					// this object has the Local specific information
					IThreadContext ctxt = ThreadContextService.getCurrent();
					// Uses the thread context's locale when one exists, otherwise the JVM default.
					Locale locale = ctxt != null ? ctxt.getLocale() : Locale
					.getDefault();
							
					// SimpleDateFormat object gets the instance Local
					SimpleDateFormat sdf = new SimpleDateFormat(				
					"EEE MMM d, hh:mm:ss:", locale);
					//Date format is specified in the passed pattern
					String time = sdf.format(date);					
					// The millisecond count is appended right after the pattern's trailing colon,
					// with no separator.
					Long currenttime = System.currentTimeMillis();
					
					time = time + currenttime.toString();
					String new_condition_type = statusEvent.getConditionType().concat(" on ").concat(time);
					
					statusEvent.setConditionType(new_condition_type);
					logger.log(Loggable.Level.INFO,"new condition type is::"+new_condition_type);
				}
				// Every accepted event is marked auto-clearing, whatever its condition type.
				statusEvent.setAutoclear(true);	
				
				try{
					// The component condition value is computed only for logging; any exception is
					// printed and the status is still set below.
					String compCondValue = StatusCategoryHelperMethods.getComponentConditionValue(statusEvent);
					logger.log(Loggable.Level.INFO,"compcondValue is ::"+compCondValue);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				hwStatusCategory.setStatus(statusEvent);			
			}
			
		}	
		
		public EventProcessor(IEvent event) {		
			this.event=event;
		}
	}	

	@Override
	public void getStatus(ManageableElementEvent arg0) {
		
	}

	@Override
	public void receivePublishEventType(IEventType arg0) {
		
	}

	@Override
	public void receivePublishList(Vector arg0) {
		
	}

	@Override
	public void receiveUnpublishEventType(IEventType arg0) {
		
	}
	
	/**
	 * Safe to call repeatedly, because the null check skips the termination once the receiver is
	 * cleared.
	 */
	@Override
	public void shutdown() {
		logger.entering("shutdown() started");
		if(serialEventReceiver != null){
			serialEventReceiver.terminateThreadPool();
			serialEventReceiver = null;
		}
		logger.exiting("shutdown() over");
	}
	
	/**
	 * All three checks must pass; && short-circuits, so the component and condition checks run
	 * only for the DPSM family, compared ignoring case.
	 */
	private boolean isDPSMEvent(IEvent event) {
		
		boolean validDPSMEvent = false;
		String family = event.getEventDescriptor().getFamily();
		
		/**
		 * An event would be qualified to be a DPSM event if the family, component type and condition type
		 * all match fixed strings, hence condition check is kept in a single "if" condition.
		 */
		
		if(family.equalsIgnoreCase("DPSM")&&isValidDPSMComponentType(event) &&isValidDPSMConditionType(event)){
			validDPSMEvent = true;
			logger.log(Loggable.Level.FINE,"Valid DPSMEvent ::"+validDPSMEvent);
			return true;			
		}
		
		return false;
		
	}

	
	
	
	/**
	 * Accepts Lifecycle, State, CoD Message or IVM Migration, ignoring case; a null condition type
	 * is rejected.
	 */
	private boolean isValidDPSMConditionType(IEvent event){
		String LIFECYCLE = "Lifecycle";
		String STATE = "State";
		String COD_MESSAGE = "CoD Message";
		String IVM_MIGRATION = "IVM Migration";
		String conditionType = event.getConditionType();
		
		if((conditionType!=null) &&
				(conditionType.equalsIgnoreCase(LIFECYCLE)||conditionType.equalsIgnoreCase(STATE) ||
						conditionType.equalsIgnoreCase(COD_MESSAGE) ||conditionType.equalsIgnoreCase(IVM_MIGRATION))){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Accepts Server, VirtualServer, ManagementController or PowerUnit through the helpers below;
	 * a null component type is rejected.
	 */
	private boolean isValidDPSMComponentType(IEvent event){

		String componentType = event.getComponentType();
		if((componentType!=null) && (
				isServerEvent(event) 
				|| isVirtualSeverEvent(event) 
				|| isManagementControllerEvent(event)
				|| isPowerUnitEvent(event) 
		)){
			return true;
		}
		
		return false;
	}
	
	

	/**
	 * Each helper compares the component type with one fixed name, ignoring case, and returns
	 * false for null.
	 */
	private boolean isServerEvent(IEvent event){
		String SERVER = "Server";
		String componentType = event.getComponentType();
		if(componentType!=null && componentType.equalsIgnoreCase(SERVER)){
			return true;
		}

		return false;
	}
	
	
	private boolean isVirtualSeverEvent(IEvent event){
		String VIRTUAL_SERVER = "VirtualServer";
		String componentType = event.getComponentType();
		if(componentType!=null && componentType.equalsIgnoreCase(VIRTUAL_SERVER)){
			return true;
		}

		return false;
	}
	
	private boolean isPowerUnitEvent(IEvent event){
		String POWERUNIT = "PowerUnit";
		String componentType = event.getComponentType();
		if(componentType!=null && componentType.equalsIgnoreCase(POWERUNIT)){
			return true;
		}

		return false;
	}
	
	
	private boolean isManagementControllerEvent(IEvent event){
		String MANAGEMENTCONTROLLER =  "ManagementController";
		String componentType = event.getComponentType();
		if(componentType!=null && componentType.equalsIgnoreCase(MANAGEMENTCONTROLLER)){
			return true;
		}

		return false;
	}
	
	
}
