// Stand-in for the core runtime's client API: queries about frames.
package com.ibm.dpsm.api.ops;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.FrameProperty;

import java.rmi.RemoteException;

/** Answers questions about a frame, named by its ElementID. */
public interface FrameManagement {

	/** All frame properties; a property without value has a null value. */
	PropertySet<FrameProperty> getFrameProperties(ElementID frameId)
			throws RemoteException, InvalidIDException, SystemException;
}
