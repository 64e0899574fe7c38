package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.plugin.westbound.services.WestboundService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Method : CoreRuntimeAPIWrapper.java <br>
 * <b>Purpose :</b><br>
 * This class contains wrapper for CR APIs usage
 * </p>
 * 
 */
public class CoreRuntimeAPIWrapper {
	private static final String PACKAGE_NAME = CoreRuntimeAPIWrapper.class
			.getPackage().getName();

	private static final Loggable logger = IDPSMService.LogService
			.getLogger(PACKAGE_NAME);

	public static final int CEC_PRIMARY_STATE_STARTING = 3;

	public static final int CEC_PRIMARY_STATE_STOPPING = 4;

	/**
	 * Created eagerly at class load, so the constructor's INFO line is logged once.
	 */
	static private CoreRuntimeAPIWrapper self = new CoreRuntimeAPIWrapper();

	private CoreRuntimeAPIWrapper() {
		logger.log(Loggable.Level.INFO, "Creating CoreRuntimeAPIWrapper instance");
	}

	static synchronized public CoreRuntimeAPIWrapper onlyInstance() {
		return self;
	}

	/**
	 * The static field is read on every call, so the null check in the caller applies to its
	 * current value.
	 */
	public DiscoveryManagement getDiscoveryManagement(){
		return WestboundService.DiscoveryManagement;
	}
	/**
	 * <p>
	 * <b>Purpose:</b> Gets CEC names list from Core Runtime. If CR has no CEC
	 * MTMS data, an empty list is returned.
	 * </p>
	 * 
	 * @return {@link List}
	 */
	public List<String> getCECNamesFromCoreRuntime() {
		List<String> cecMTMSList = new ArrayList<String>();
		DiscoveryManagement discoveryManagement = getDiscoveryManagement();
        // With no discovery service, an empty list is returned instead of failing.
        if (discoveryManagement == null){
            logger.log(Loggable.Level.SEVERE, "DiscoveryManagement is null");
            return cecMTMSList;
        }
		// RemoteException and SystemException are logged and not rethrown. The caller then gets an
		// empty list, the same as when no CECs exist.
		try {
			ElementID[] cecelementIDs = discoveryManagement.getCECs();
			cecMTMSList = getCECNamesFromCoreRuntime(cecelementIDs);
		} catch (RemoteException e) {
			logger.log(
					Loggable.Level.SEVERE,
					"RemoteException occurred while fetching CEC MTMS from CR",
					e);
		} catch (SystemException e) {
			logger.log(
					Loggable.Level.SEVERE,
					"SystemException occurred while fetching CEC MTMS from CR",
					e);
		}
		return cecMTMSList;
	}
	
	/**
	 * <p>
	 * <b>Purpose:</b> Gets CEC names list from the given CEC element IDs. If
	 * there is no CEC MTMS data, an empty list is returned.
	 * </p>
	 * 
	 * @return {@link List}
	 */
	public List<String> getCECNamesFromCoreRuntime(ElementID[] cecelementIDs) {
		List<String> cecMTMSList = new ArrayList<String>();
		
		if (cecelementIDs == null) {
			logger.log(Loggable.Level.SEVERE, "cecelementIDs is null or empty");
			return cecMTMSList;
		}

		// An empty array gives an empty list without a log entry, unlike a null array.
		if (cecelementIDs.length == 0)
			return cecMTMSList;

		for (int i = 0; i < cecelementIDs.length; i++) {

			// Null entries and null or blank system IDs are skipped. Kept IDs are trimmed, so "
			// ABC " is added as "ABC". Array order is kept and duplicates are not removed.
			if (cecelementIDs[i] != null
					&& cecelementIDs[i].getSystemID() != null
					&& !cecelementIDs[i].getSystemID().trim().isEmpty())
				cecMTMSList.add(cecelementIDs[i].getSystemID().trim());
		}

		return cecMTMSList;
	}

}
