package com.ibm.dpsm.datamodel.util;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

// Utility that makes the Data Model calls to the Director platform.
public class DPSMDataModelUtil {
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	private void logAllCECsOperatingState() {
		final List<IManageableElement> cecMEPs = getAllCECManageableEndPoints();

		logger.log(Loggable.Level.INFO, new StringBuilder("Resynched ").append(cecMEPs.size()).append(" cecs. Details:").toString());

		if (cecMEPs != null) {
			for (int i = 0; i < cecMEPs.size(); i++) {

				final IManageableEndpoint mep = (IManageableEndpoint) cecMEPs.get(i);
				final Property access_state_prop = mep.getProperty("AccessState", Locale.getDefault());

				logger.log(Loggable.Level.INFO, new StringBuilder("CEC MEP ID: ").append(mep.getProperty("DisplayName", Locale.getDefault())).append(" Access State: ").append(access_state_prop.getValue()).toString());

				logAllLPAROperatingState(mep);
			}
		}
	}

	private void threadSleep(long millisecs) {
		try {
			// An interrupt ends the sleep early, and the exception is only logged.
			Thread.sleep(millisecs);
		} catch (final Exception ex) {
			logger.log(Loggable.Level.WARNING, "Error while Thread.sleep", ex);
		}
	}

	private void logAllLPAROperatingState(IManageableEndpoint mep) {

		final Property machine_type_prop = mep.getProperty("MachineType", Locale.getDefault());
		final Property model_num_prop = mep.getProperty("Model", Locale.getDefault());
		final Property serialnum_prop = mep.getProperty("SerialNumber", Locale.getDefault());

		// LPARs are looked up by machine type, model and serial number, so a CEC missing any of
		// the three is skipped.
		if (machine_type_prop == null || model_num_prop == null || serialnum_prop == null) {
			return;
		}

		final String machineType = machine_type_prop.getValue();
		final String model = model_num_prop.getValue();
		final String serialNumber = serialnum_prop.getValue();

		if (machineType == null || model == null || serialNumber == null) {
			return;
		}

		// Now issue the getAllLparsInDCM query
		final List<ResourceInstance> rsList = getAllLparsInDCM(machineType.trim(), model.trim(), serialNumber.trim());

		String vmid = null;
		for (final ResourceInstance resourceInst : rsList) {
			vmid = resourceInst.getProperty("VMID").getValue();
			IManageableElement im = getVirtualServerByMTMS(machineType, model, serialNumber, vmid);
			final IManageableEndpoint lpar_mep = (IManageableEndpoint) im;
			// Casting null gives null, so this check also covers a lookup that found no element.
			if (lpar_mep == null) {
				logger.log(Loggable.Level.INFO, new StringBuilder("Unable to fetch the MEP for LPAR with machine type=").append(machineType).append(" model=").append(model).append(" serialNumber=").append(serialNumber).toString());
				continue;
			}

			final Property accessState = lpar_mep.getProperty("AccessState", Locale.getDefault());
			if (accessState != null) {
				logger.log(Loggable.Level.INFO, new StringBuilder("LPAR MEP ID: ").append(lpar_mep.getProperty("DisplayName", Locale.getDefault())).append(" Access State: ").append(accessState.getValue()).toString());
			}
		}
	}

	/**
	 * @param cecMEPs
	 * @return Given a list of CEC MEPs, use the Name property to get the CEC
	 *         Name and generate the map of CEC Name to MEP.
	 */
	public Map<String, IManageableElement> getCECNamesFromDirector(List<IManageableElement> cecMEPs) {

		final Map<String, IManageableElement> cecNameToCECMEP = new HashMap<String, IManageableElement>();

		// An empty map is returned rather than null, so callers can iterate without a null check.
		if (cecMEPs == null || cecMEPs.isEmpty()) {
			logger.log(Loggable.Level.WARNING, "The CEC MEP list is null or empty");
			return cecNameToCECMEP;
		}

		for (IManageableElement cecMEP : cecMEPs) {

			if (cecMEP == null) {
				continue;
			}

			final Property cecNameProperty = cecMEP.getProperty("Name", Locale.getDefault());
			// MEPs with a missing or empty name are left out of the map.
			if (cecNameProperty == null || cecNameProperty.getValue() == null || cecNameProperty.getValue().isEmpty()) { // TODO:
																															// change
																															// Name
																															// to
																															// value
																															// from
																															// Enumeration
				continue;
			}

			// If two MEPs share a name, the later one in the list replaces the earlier one in the
			// map.
			cecNameToCECMEP.put(cecNameProperty.getValue(), cecMEP);
		}

		return cecNameToCECMEP;
	}

	// Returns only the Server MEPs whose platform manager type is DPSM.
	public List<IManageableElement> getAllDPSMServerManageableEndPoints() {

		logger.entering("internally calling getAllManageableEndpointsByCriteria to obtain list of \"platform_type = DPSM\" Server MEPs only");

		final ResourceFilter serverFilt = new ResourceFilter("Server");
		serverFilt.setFilterString("PlatformManagerType='DPSM'");

		final ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);

		final ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);

		List<IManageableElement> dPSMServerMEPs = getAllManageableEndpointsByCriteria(rcc);

		// The result of the criteria query is passed back unchanged, so callers may receive null
		// or an empty list.
		if (dPSMServerMEPs == null || dPSMServerMEPs.isEmpty()) {
			logger.log(Loggable.Level.INFO, "dPSMServerMEPs is null, returning null");
			return dPSMServerMEPs;
		}

		logger.log(Loggable.Level.INFO, "List of all DPSM Server MEPs has been obtained");

		// Only the FINEST level logs each MEP, so the walk is skipped unless that level is
		// enabled.
		if (logger.isLoggable(Loggable.Level.FINEST)) {
			for (final IManageableElement dpsmServerMEP : dPSMServerMEPs) {

				if (dpsmServerMEP == null) {
					continue;
				}

				final Property dpsmServerMEPNameProperty = dpsmServerMEP.getProperty("DisplayName", Locale.getDefault());
				if (dpsmServerMEPNameProperty == null) {
					continue;
				}
				// This logs the Property object's toString(), not its value.
				logger.log(Loggable.Level.FINEST, new StringBuilder(String.valueOf(dpsmServerMEPNameProperty.toString())).append(" MEP obtained").toString());
			}
		}
		return dPSMServerMEPs;
	}

	/**
	 * Deletes the MEP and blocks until the resource caching service reports
	 * that its resource has been removed.
	 * 
	 * @param mep
	 * @throws IllegalArgumentException
	 *             throws exception if the MEP passed in is null or has no GUID
	 */
	private void deleteMEPAndBlock(IManageableEndpoint mep) throws IllegalArgumentException {
		// The null check runs before the service lookup, so a null MEP throws even when the
		// service is unavailable.
		if (mep == null) {
			throw new IllegalArgumentException("MEP passed is null");
		}

		final ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
		// Without the caching service no listener can be registered, so the MEP is left undeleted
		// and the method returns normally.
		if (resourceCachingService == null) {
			logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available.");
			return;
		}

		final String mepGUID = (mep.getProperty("Guid", Locale.getDefault()) != null) ? mep.getProperty("Guid", Locale.getDefault()).getValue() : null;
		final String mepOID = (mep.getProperty("OID", Locale.getDefault()) != null) ? mep.getProperty("OID", Locale.getDefault()).getValue() : null;
		final String mepName = (mep.getProperty("DisplayName", Locale.getDefault()) != null) ? mep.getProperty("DisplayName", Locale.getDefault()).getValue() : null;

		// The GUID is required because the listener criteria are keyed on it. OID and display name
		// are used only in log text and may be null.
		if (mepGUID == null) {
			throw new IllegalArgumentException("MEP GUID should not be null");
		}

		// released by the listener once the MEP's resource has been removed
		final CountDownLatch mepDeleteComplete = new CountDownLatch(1);
		ResourceCachingListener rcsListener = new ResourceCachingListener() {
			public void resourcesRemoved(ResourceInstance[] riArray) {
				logger.log(Loggable.Level.INFO, " DPSMDataModelUtil : Resources removed ");
				if (riArray != null && riArray.length > 0) {
					for (final ResourceInstance ri : riArray) {
						logger.log(Loggable.Level.FINEST, new StringBuilder("Resource Instance: Name").append(ri.getResourceName()).append("OID").append(ri.getProperty("OID") != null ? ri.getProperty("OID").getValue() : "null").append("GUID").append(ri.getProperty("Guid") != null ? ri.getProperty("Guid").getValue() : "null").toString());
					}
				}

				// Any removal batch that matches the GUID criteria releases the waiter, whatever
				// the array holds. The count is 1, so later callbacks do nothing.
				mepDeleteComplete.countDown();
			}

			// empty callbacks, don't care about the rest
			public void resourcesAdded(ResourceInstance[] resources) {
			}

			public void resourcesChanged(ResourceInstance[] oldItems, ResourceInstance[] newItems) {
			}

			public void relationshipsAdded(RelationshipInstance[] relationships) {
			}

			public void relationshipsRemoved(RelationshipInstance[] relationships) {
			}

			public void relationshipsChanged(RelationshipInstance[] oldItems, RelationshipInstance[] newItems) {
			}
		};

		final ResourceListCriteria resLC = new ResourceListCriteria(mepGUID, mep.getResourceType());
		try {
			logger.log(Loggable.Level.INFO, new StringBuilder("Resource Criteria specified while registering Listener to notify on delete:").append(resLC).append("GUID ").append(mepGUID).append("OID").append(mepOID).toString());

			resourceCachingService.registerListener(rcsListener, resLC, 2);

			// The listener is registered before the delete is issued so that a removal reported
			// while delete() is still running is not missed and the latch is still released.
			mep.delete();

			logger.log(Loggable.Level.INFO, new StringBuilder("DPSMDataModelUtil: Waiting for MEP Delete complete for ").append(mepName).append(" ").append(mepOID).append("  ").append(mepGUID).toString());

			// This wait has no timeout, so the calling thread stays blocked until the caching
			// service reports the removal or the thread is interrupted.
			mepDeleteComplete.await();

			logger.log(Loggable.Level.INFO, new StringBuilder("DPSMDataModelUtil: Delete completed for MEP ").append(mepName).append(" ").append(mepOID).append("  ").append(mepGUID).toString());

			resourceCachingService.deregisterListener(rcsListener);
		} catch (ResourceCachingException e) {
			logger.log(Loggable.Level.SEVERE, new StringBuilder("Exception while deleting MEP").append(mepName).append(" ").append(mepOID).append("  ").append(mepGUID).toString(), e);
		} catch (InterruptedException e) {
			logger.log(Loggable.Level.SEVERE, new StringBuilder("Exception while deleting MEP").append(mepName).append(" ").append(mepOID).append("  ").append(mepGUID).toString(), e);
		}
	}

	/**
	 * Given a CEC Name determines if the CEC is set to Dummy MTMS values and
	 * returns true or false
	 * 
	 * @param cecName
	 *            CEC Name
	 * @return true if the CEC is set to Dummy MTMS else false
	 * @throws InvalidParameterException
	 */
	public static boolean isCECNameSetToDummyMTMS(String cecName) throws InvalidParameterException {

		// Null or empty input throws rather than returning false, so callers must handle the
		// exception.
		if (cecName == null || cecName.isEmpty()) {
			logger.log(Loggable.Level.WARNING, "CEC name is set to Null or Empty String");
			throw new InvalidParameterException("Specified CEC Name is either Null or an Empty String");
		}

		// This is a case-sensitive prefix test, so a name with leading whitespace before "0-0"
		// returns false.
		if (cecName.startsWith("0-0")) {
			logger.log(Loggable.Level.INFO, new StringBuilder("CEC name is set to Dummy MTMS value -->").append(cecName).toString());
			return true;
		}
		return false;
	}

}
