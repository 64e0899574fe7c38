// Stand-in for the core runtime's client API: subscription to notifications.
package com.ibm.dpsm.api.ops;

import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.NotificationEvent;
import com.ibm.dpsm.api.data.NotificationEventType;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;

import java.rmi.RemoteException;

/**
 * Subscribes listeners, or queues named by a notification ID, to the notifications of the given
 * element types and event types. A filter set maps a property-class name (e.g. the LPARProperty
 * class name) to a String[] of the property names to send for elements of that class.
 */
public interface EventNotificationManagement {

	/** Subscribes a listener, sending all properties. */
	void addEventNotificationListener(EventNotificationListener listener, ElementType[] elementTypes,
			NotificationEventType[] eventTypes) throws RemoteException, InvalidParameterException, SystemException;

	/** Subscribes a listener, sending the properties the filter names. */
	void addEventNotificationListener(EventNotificationListener listener, ElementType[] elementTypes,
			NotificationEventType[] eventTypes, PropertySet filterKeys)
			throws RemoteException, InvalidParameterException, SystemException;

	/** Whether the listener is subscribed. */
	boolean isListenerRegistered(EventNotificationListener listener)
			throws RemoteException, InvalidParameterException, SystemException;

	/** Ends the listener's subscription. */
	void removeEventNotificationListener(EventNotificationListener listener)
			throws RemoteException, InvalidParameterException, SystemException;

	/** Subscribes a queue named by the notification ID, keeping all properties. */
	void addEventNotification(String notificationID, ElementType[] elementTypes, NotificationEventType[] eventTypes)
			throws RemoteException, InvalidParameterException, SystemException;

	/** Subscribes a queue named by the notification ID, keeping the properties the filter names. */
	void addEventNotification(String notificationID, ElementType[] elementTypes, NotificationEventType[] eventTypes,
			PropertySet filterKeys) throws RemoteException, InvalidParameterException, SystemException;

	/** Ends the queue's subscription. */
	void removeEventNotification(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException;

	/** Takes the notifications queued so far for the notification ID. */
	NotificationEvent[] getQueuedNotifications(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException;

	/** Whether a queue with the notification ID is subscribed. */
	boolean isListenerRegistered(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException;
}
