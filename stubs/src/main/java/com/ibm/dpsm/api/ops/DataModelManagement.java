// Stand-in for the core runtime's client API: the data-model service that the plug-in offers.
package com.ibm.dpsm.api.ops;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.ResyncDataModelState;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.usmi.properties.OperatingStateProperty;

import java.rmi.RemoteException;

/**
 * Links core-runtime elements with the host's data model: GUIDs, MTMS strings, operating and
 * detailed states, and resynchronisation. Implemented by the plug-in.
 */
public interface DataModelManagement {

	/** The resynchronisation state of the element's system, or null when none ran. */
	ResyncDataModelState getDataModelResyncState(ElementID elementID) throws RemoteException, SystemException;

	/** Resynchronises the element's system with the data model. */
	void resyncDataModelAndRepository(ElementID elementId) throws RemoteException, SystemException;

	/** The GUID of the element's data-model resource, or null. */
	String getGUID(ElementID elementId) throws RemoteException, InvalidIDException, SystemException;

	/** The ElementID of the resource with the GUID. */
	ElementID getElementID(String guid) throws RemoteException, InvalidIDException, SystemException;

	/** The MTMS of the resource with the GUID ({@code vmid*MT-MODEL*SN} for a virtual server). */
	String getMTMS(String guid) throws RemoteException, InvalidIDException, SystemException;

	/** The GUID of the resource with the MTMS, or null. */
	String getGUID(String mtms) throws RemoteException, InvalidIDException, SystemException;

	/** The operating state of the server with the GUID. */
	OperatingStateProperty getServerOperatingState(String guid) throws RemoteException, SystemException;

	/** The operating state of the virtual server with the GUID. */
	OperatingStateProperty getVirtualServerOperatingState(String guid) throws RemoteException, SystemException;

	/** The operating state of the power unit with the GUID. */
	OperatingStateProperty getPowerUnitOperatingState(String guid) throws RemoteException, SystemException;

	/** The detailed state text of the server with the GUID. */
	String getServerDetailedState(String guid) throws RemoteException, SystemException;

	/** The detailed state text of the virtual server with the GUID. */
	String getVirtualServerDetailedState(String guid) throws RemoteException, SystemException;

	/** The detailed state text of the power unit with the GUID. */
	String getPowerUnitDetailedState(String guid) throws RemoteException, SystemException;

	/** The operating state a CEC state maps to. */
	OperatingStateProperty getServerOperatingState(CECState cecState) throws RemoteException, SystemException;

	/** The operating state an LPAR state maps to. */
	OperatingStateProperty getVirtualServerOperatingState(PartitionState partitionState)
			throws RemoteException, SystemException;

	/** The operating state a frame state maps to. */
	OperatingStateProperty getPowerUnitOperatingState(FrameState frameState) throws RemoteException, SystemException;

	/** The detailed state text a CEC state and defragmentation state map to. */
	String getServerDetailedState(CECState cecState, Short defragState) throws RemoteException, SystemException;

	/** The detailed state text an LPAR state maps to. */
	String getVirtualServerDetailedState(PartitionState partitionState) throws RemoteException, SystemException;

	/** The detailed state text a frame state maps to. */
	String getPowerUnitDetailedState(FrameState frameState) throws RemoteException, SystemException;

	/** The detailed state text of the resource with the GUID. */
	String getDetailedState(String guid) throws RemoteException, SystemException;

	/** The operating state of the resource with the GUID. */
	OperatingStateProperty getOperatingState(String guid) throws RemoteException, SystemException;
}
