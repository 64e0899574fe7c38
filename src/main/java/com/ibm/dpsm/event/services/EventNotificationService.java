package com.ibm.dpsm.event.services;

import com.ibm.dpsm.api.CoreRuntimeFactory;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.NotificationEvent;
import com.ibm.dpsm.api.data.NotificationEventType;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.api.ops.EventNotificationManagement;
import com.ibm.dpsm.api.rest.RESTRPCClient;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.plugin.westbound.services.AbstractRestService;

import java.rmi.RemoteException;

/**
 * Delegates listener registration to the event manager taken from the factory. The notification-ID
 * variants of EventNotificationManagement are not offered here and always throw SystemException.
 */
public class EventNotificationService extends AbstractRestService implements EventNotificationManagement {
	
	private static final String CLASS_NAME= EventNotificationService.class.getName();
	private static final String PACKAGE_NAME = EventNotificationService.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	
	private static EventNotificationService restRpcSvc 	= null;
	CECManagement cecMgr = null;
	CoreRuntimeFactory corFac = null;
	EventNotificationManagement eventMgr = null;
	public final String SERVICE_NAME= EventNotificationService.class.getName();

	
	  /**
	   * Lazy singleton. Creation and initialize() both run under the class lock, so only one
	   * instance is ever built. It is initialized again on a later call while it has no event
	   * manager, for example when the core runtime was not reachable at the first call.
	   */
	  public static EventNotificationService getInstance() {
		logger.entering("Entering EventNotificationService:getInstance()");
		
		synchronized (EventNotificationService.class)  {
			 if (restRpcSvc == null) {
				 restRpcSvc = new EventNotificationService();
			 }
			 if (restRpcSvc.eventMgr == null) {
				 // Runs inside the lock, so no other caller of getInstance can get the instance
				 // before initialize has finished.
				 restRpcSvc.initialize();
			 }
		}
		logger.exiting("EventNotificationService:getInstance() returning");
	 
		return restRpcSvc;
	}
	  
	  
	  @Override
	protected void initialize() {
		// Base class setup runs before the event manager is fetched from getFactory().
		super.initialize();
		logger.entering("Starting EventNotificationService:initialize()...");
		
		// If this throws RemoteException, eventMgr stays null until the next getInstance call
		// initializes again; the delegating methods below need it.
		try {
			
			eventMgr = this.getFactory().getEventManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		logger.exiting("Ending EventNotificationService:initialize()...");
	}


	/**
	 * To add a listener, it has to be an event Notification Listener
	 * 
	 */
	public void addEventNotificationListener(EventNotificationListener listener, ElementType[] elementTypes, NotificationEventType[] eventTypes) throws RemoteException, InvalidParameterException, SystemException {
		eventMgr.addEventNotificationListener(listener,elementTypes, eventTypes);
		logger.log(Loggable.Level.INFO, "Done adding the EventNotificationListener...");
	}


	/**
	 *  Check to see if the listener is registered
	 */
	public boolean isListenerRegistered(EventNotificationListener listener) throws RemoteException, InvalidParameterException, SystemException {
		return(eventMgr.isListenerRegistered(listener));
	}
	

	
	/**
	 * Remove the Listener
	 * eventMgr is the instance which will be used to remove the EventNotificationListener 
	 * 
	 */
	@Override
	public void removeEventNotificationListener(
			EventNotificationListener listener) throws RemoteException,
			InvalidParameterException, SystemException {
		logger.log(Loggable.Level.INFO, "Removing event Notification listener");
		eventMgr.removeEventNotificationListener(listener);
	}


	/**
	 * The cast throws ClassCastException if the factory's event manager is not a RESTRPCClient. A
	 * null eventMgr is returned as null.
	 */
	@Override
	protected RESTRPCClient getClient() {
		return (RESTRPCClient) eventMgr;
	}


	/**
	 * Same as the three-argument form, with filter keys passed through to the event manager.
	 */
	public void addEventNotificationListener(
			EventNotificationListener listener, ElementType[] elementTypes,
			NotificationEventType[] eventTypes, PropertySet filter_keys)
			throws RemoteException, InvalidParameterException, SystemException {
		eventMgr.addEventNotificationListener(listener, elementTypes, eventTypes, filter_keys);
		logger.log(Loggable.Level.INFO, "Done adding the EventNotificationListener...");
	}


	/**
	 * Always throws SystemException, as do the other notificationID-based methods below.
	 */
	public void addEventNotification(String notificationID,
			ElementType[] elementTypes, NotificationEventType[] eventTypes)
			throws RemoteException, InvalidParameterException, SystemException {
		throw new SystemException("not supported in this class");
	}


	public void addEventNotification(String notificationID,
			ElementType[] elementTypes, NotificationEventType[] eventTypes,
			PropertySet filter_keys) throws RemoteException,
			InvalidParameterException, SystemException {
		throw new SystemException("not supported in this class");
		
	}


	public void removeEventNotification(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException {
		throw new SystemException("not supported in this class");
		
	}


	public NotificationEvent[] getQueuedNotifications(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException {
		throw new SystemException("not supported in this class");
		
	}


	public boolean isListenerRegistered(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException {
		throw new SystemException("not supported in this class");
		
		
	
	}
	
}
