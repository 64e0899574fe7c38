// Stand-in for the core runtime's client API: the discovered CECs, frames and connections.
package com.ibm.dpsm.api.runtime;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.ConnectionStatus;

import java.rmi.RemoteException;

/** Lists what the core runtime has discovered. */
public interface DiscoveryManagement {

	/** The IDs of all CECs. */
	ElementID[] getCECs() throws RemoteException, SystemException;

	/** The IDs of all frames. */
	ElementID[] getFrames() throws RemoteException, SystemException;

	/** One set per controller connection of the CEC or frame: its state code and IP address. */
	PropertySet<ConnectionStatus>[] getConnectionState(ElementID id)
			throws RemoteException, InvalidIDException, SystemException;
}
