// Stand-in for the core runtime's client API: queries about CECs and their LPARs.
package com.ibm.dpsm.api.ops;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECPartitionNameProperty;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FspRedundantFspProperty;
import com.ibm.dpsm.api.keys.LPARProperty;

import java.rmi.RemoteException;

/** Answers questions about a CEC, named by its ElementID, and its LPARs. */
public interface CECManagement {

	/** The name of the CEC's LPAR with the given LPAR ID. */
	String getLparName(ElementID cecId, String lparId)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/** The named CEC properties (all when names is null); a property without value has a null value. */
	PropertySet<CECProperty> getCECProperties(ElementID cecId, String[] propertyNames)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/** One set per LPAR of the CEC, holding its internal name {@code lparId*MT-MODEL*SN}. */
	PropertySet<CECPartitionNameProperty>[] getPartitionNames(ElementID cecId)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/** The named properties of each given LPAR of the CEC (all LPARs when lparIds is null). */
	PropertySet<LPARProperty>[] getLPARProperties(ElementID cecId, String[] lparIds, String[] propertyNames)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;

	/** The CEC's service processor configurations under PROP_FSP_CONFIG_DATA. */
	PropertySet<FspRedundantFspProperty> getRedundantFspProperties(ElementID cecId)
			throws RemoteException, InvalidIDException, InvalidParameterException, SystemException;
}
