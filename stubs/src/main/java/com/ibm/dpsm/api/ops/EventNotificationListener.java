// Stand-in for the core runtime's client API: the receiver of notifications.
package com.ibm.dpsm.api.ops;

import com.ibm.dpsm.api.data.NotificationEvent;

import java.rmi.RemoteException;

/** Receives the notifications it subscribed to through EventNotificationManagement. */
public interface EventNotificationListener {

	/** Called once for each notification that matches the listener's subscription. */
	void eventOccurred(NotificationEvent event) throws RemoteException;
}
