// Stand-in for the core runtime's client API: the factory handing out its managers.
package com.ibm.dpsm.api;

import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.EventNotificationManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;

import java.rmi.RemoteException;

/** Gives the managers of one core runtime. */
public interface CoreRuntimeFactory {

	/** The event manager, with which listeners subscribe to element notifications. */
	EventNotificationManagement getEventManager() throws RemoteException;

	/** The manager answering questions about CECs and their LPARs. */
	CECManagement getCECManagement();

	/** The manager answering questions about frames. */
	FrameManagement getFrameManagement();

	/** The manager listing the discovered CECs, frames and their connections. */
	DiscoveryManagement getDiscoveryManagement();
}
