package com.ibm.dpsm.datamodel.util;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.constants.EventManagementFilter;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRouterUtil;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.dpsm.plugin.westbound.services.WestboundService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DPSMDataModelUtil {

	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);	
	
	public static final Object blockRCSMES = new Object();

	public ResourceInstance getExistingSuperiorServer(String machineType,
			String modelNumber, String serialNumber) {
		// mtms is used only in log messages. Its machineType-model*serialNumber form differs from
		// the internal LPAR names parsed elsewhere.
		String mtms = machineType + "-" + modelNumber + "*" + serialNumber;

		ResourceFilter serverFilt = new ResourceFilter("Server");
		String filter = "Virtual='false'  && " + "MachineType='"
				+ machineType + "' && " + "Model='" + modelNumber
				+ "' && " + "SerialNumber='" + serialNumber + "'";
		logger.log(Level.FINE,"Filter= " + filter);
		serverFilt.setFilterString(filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);

		ResourceInstance cecInstance = null;
		ResourceCachingService service = Activator.getResourceCachingService();
		try {
			ResourceInstance rinst[] = service.getResources(criteria);
			// Zero matches, more than one match and a caching exception all return null.
			if ((rinst != null) && (rinst.length == 1)) {
				cecInstance = rinst[0];
			}
		} catch (ResourceCachingException e) {
			logger.log(Level.SEVERE,
					"Resourcecollection exception while retriving Server resource for MTMS "
							+ mtms, e);
		}
		logger.exiting("The returned Server for MTMC :: " + mtms + " is "
				+ cecInstance);
		return cecInstance;
	}

	private Map<String, Object> getFilteredLPARPropertyMap(
			PropertySet<LPARProperty> propset) {

		Map<String, Object> propertiesList = new HashMap<String, Object>();

		LPARProperty[] filteredLPARProperties = EventManagementFilter
				.getFilteredLPARProperties();

		// Keys are the enum constant names. Properties that are absent or have a null value are
		// left out of the map.
		for (int i = 0; i < filteredLPARProperties.length; i++) {
			PropertyPair propPair = propset.get(filteredLPARProperties[i]);
			if (propPair != null) {
				if (propPair.getValue() != null) {
					propertiesList.put(filteredLPARProperties[i].name(),
							propPair.getValue());
				}
			}
		}
		return propertiesList;
	}

	private Map<String, Object> getFramePropertyList(
			PropertySet<FrameProperty> propset) {

		String frameUserDefinedName = (String) propset.get(
				FrameProperty.FRAME_DISPLAY_NAME).getValue();
		String frameName = (String) propset.get(FrameProperty.FRAME_NAME)
				.getValue();
		FrameState frameState = (FrameState) propset.get(
				FrameProperty.FRAME_STATE).getValue();

		Map<String, Object> propertiesList = new HashMap<String, Object>();
		propertiesList.put(FrameProperty.FRAME_NAME.name(), frameName);
		propertiesList.put(FrameProperty.FRAME_DISPLAY_NAME.name(),
				frameUserDefinedName);
		propertiesList.put(FrameProperty.FRAME_STATE.name(), frameState);

		return propertiesList;
	}

	private void setProperty(IManageableEndpoint mep, Property prop,
			Object propertyValue) {
		// blockRCSMES is a public static lock, so other code can synchronize on it to serialize
		// property writes with this method.
		synchronized (blockRCSMES) {
			logger.entering("inside the setProperty of DPSMDataModelUtil...");
			// A null endpoint or property is ignored without a log. A ResourceCollectionException
			// is logged and not rethrown.
			if (mep != null && prop != null) {
				try {
					// Strings go through setValue and all other values, including null, through
					// setValueObject.
					if (propertyValue instanceof String)
						prop.setValue((String) propertyValue);
					else
						prop.setValueObject(propertyValue);
					logger.log(Level.FINE,
							"Setting Property in the MEP : " + prop.getName()
									+ " with value " + propertyValue);
					mep.setProperty(prop);
					logger.log(Level.FINE, "Property Updated in the MEP...");
				} catch (ResourceCollectionException e) {
					logger.log(Level.SEVERE,
							"ResourceCollection Exception for persisting the data(Prop Name="
									+ prop.getName()
									+ ", Prop Value="
									+ propertyValue + ") in the RCS ", e);
				}
			}
		}
	}

	private String[] getLparIdsFromInternalName(String[] lparInternalNames) {

		String[] lparid = (String[]) null;
		// A null or empty input returns null, not an empty array.
		if (lparInternalNames != null && lparInternalNames.length > 0) {

			lparid = new String[lparInternalNames.length];
			for (int i = 0; i < lparInternalNames.length; i++) {

				String s = lparInternalNames[i];
				String[] parsedArray = s.split("\\-|\\*");

				// Only the first token is taken and the length is not checked, so a name without
				// '-' or '*' is returned whole.
				lparid[i] = parsedArray[0];
			}
			return lparid;
		}
		return lparid;
	}

	private void createVirtualServer(PEntityType type,
			Map<String, Object> propertiesList) {
		logger.entering("createVirtualServer is called...");
		String entityType = null;
		if (type != null) {
			entityType = type.makeObjectType();	
			// Only the IBMHSC_Partition object type is transformed and created. Other non-null
			// types are ignored without a log.
			if (entityType.equals("IBMHSC_Partition")) {
				PInstance fromInstance = new PInstance(entityType,
						propertiesList);
				DataModelManager dataModelManager = DataModelManagerImpl
						.onlyInstance();
				PInstance transformedInstance = null;
				try {
					transformedInstance = dataModelManager.transformInstance(
							fromInstance, "Server");
				} catch (DataModelException e) {

					logger.log(Level.SEVERE, "DataModel Exception for transforming data model ", e);
				}
				createLparInDCM(transformedInstance);
			}
		} else 
			logger.log(Level.SEVERE, "entityType is null :");
	}
	
	private void deleteLparNotInHMC(List<String> mtmsList) {

		logger.entering("Entering Method deleteLparNotInHMC, CR LPAR List= " + mtmsList.toString());
		int mtmsListSize = mtmsList.size();
		if (mtmsListSize > 0) {

			String machineType = null;
			String model = null;
			String serialNumber = null;
			List<String> lparIDsInCoreRuntime = null;
			lparIDsInCoreRuntime = getALLLparIDs(mtmsList);

			// If no entry yields an ID, nothing is deleted. This prevents every DCM LPAR from
			// looking absent from the core runtime.
			if(lparIDsInCoreRuntime != null && !lparIDsInCoreRuntime.isEmpty())
			{
				// The frame's machine type, model and serial number come from the first entry
				// only, so every entry in mtmsList is expected to belong to the same frame.
				final String lparName = mtmsList.get(0);
				// An internal name has the form lparId*machineType-model*serialNumber. Splitting
				// on '-' or '*' gives 4 tokens, e.g. "12*8286-42A*ABC1234" becomes ["12", "8286",
				// "42A", "ABC1234"]. Any other token count, such as a serial number containing
				// '-', leaves the MTMS fields null.
				final String[] lparMTMSTokens = lparName.split("\\-|\\*");
				if (lparMTMSTokens != null && lparMTMSTokens.length == 4) {
					machineType = lparMTMSTokens[1];
					model = lparMTMSTokens[2];
					serialNumber = lparMTMSTokens[3];
				}

				if(machineType != null && !machineType.isEmpty() && model != null && !model.isEmpty()
						&& serialNumber != null && !serialNumber.isEmpty())
				{
					List<ResourceInstance> rsList = getAllLparsInDCM(machineType, model, serialNumber);

					if(rsList.size() == 0){
						logger.log(Level.WARNING,"DPSMDataModelUtil: deleteLparNotInHMC() No LPAR Resource Instances found for:" +
								"machineType =" + machineType +
								" model=" + model + 
								" serialNumber=" + serialNumber);
						return;
					}
					for (ResourceInstance resourceInst : rsList) {
						Property lparIdProperty = resourceInst.getProperty("VMID");
						if (lparIdProperty != null && lparIdProperty.getValue() != null && !lparIdProperty.getValue().isEmpty()) {
							String lparId = lparIdProperty.getValue();

							// An LPAR still listed in the core runtime is kept. Any other LPAR is
							// only a candidate, and isLparStillExistInCR is checked again before a
							// delete.
							if(lparIDsInCoreRuntime.contains(lparId))
							{
								logger.log(Level.FINEST,"DPSMDataModelUtil: lparId " + lparId +
										" exists in core runtime so not deleting it");
								continue;
							}
							String lparInternalName = lparId + "*" + machineType + "-" + model + "*" + serialNumber;																
							/**
							 * The "VirtualServerRelocation" value of the DCM LPAR resource instance decides the cleanup:
							 * "0" : the MEP is deleted as soon as the LPAR is gone from the core runtime
							 * "1" or "2" : the MEP is deleted only once it has been unchanged for 10 minutes,
							 *              no remote restart is reported and no events are pending for it
							 */												
							Property virtualServerRelocationProperty = resourceInst.getProperty("VirtualServerRelocation");
							if (virtualServerRelocationProperty != null && virtualServerRelocationProperty.getValue() != null && !virtualServerRelocationProperty.getValue().isEmpty()) {
								String virtualServerRelocation = virtualServerRelocationProperty.getValue();

								logger.log(Level.INFO,"DPSMDataModelUtil: deleteLparNotInHMC "+ "lparInternalName=" + lparInternalName + ","+ "virtualServerRelocation=" + virtualServerRelocation);

								// Relocation values other than "0", "1" and "2" match neither
								// branch, and the LPAR is left in place.
								if(virtualServerRelocation.equals("0"))
								{
									try {																															
										if(!isLparStillExistInCR(machineType, model, serialNumber, lparId))
										{
											logger.log(Level.FINEST,"DPSMDataModelUtil: lparInternalName=" + lparInternalName + 
													" does not exist in core runtime, deleting LPAR MEP");
											IManageableElement lparMEP = getVirtualServerByMTMS(machineType,model,serialNumber,lparId);
											// This branch deletes only endpoints, through
											// deleteMEPAndBlock. The "1"/"2" branch passes any
											// element to deleteLPARMEP.
											if(lparMEP != null && lparMEP instanceof IManageableEndpoint)
											{												
												deleteMEPAndBlock((IManageableEndpoint) lparMEP);												
											}
											else
											{
												logger.log(Level.WARNING,"Unable to fetch LPAR MEP for lparInternalName=" + lparInternalName + ", unable to delete LPAR MEP");
											}																						
										}
										else
										{
											logger.log(Level.FINEST,"DPSMDataModelUtil: lparInternalName=" + lparInternalName + 
													" exist in core runtime, not deleting it");
										}											
									} catch (Throwable e) {
										logger.log(Level.WARNING, "DPSMDataModelUtil:deleteLparNotInHMC Exception LPAR MEP name=" + 
												lparInternalName +", with virtualServerRelocation=" + virtualServerRelocation );
									}
								}
								else if(virtualServerRelocation.equals("1") || virtualServerRelocation.equals("2"))
								{		
									try {
										if(!isLparStillExistInCR(machineType, model, serialNumber, lparId)) 
										{
											logger.log(Level.FINEST,"DPSMDataModelUtil: lparInternalName=" + lparInternalName + 
													" does not exist in core runtime");
											long diffMinutes = getLastModifedTimeGapInMinutes(resourceInst,lparInternalName);
											// getLastModifedTimeGapInMinutes returns -1 when
											// ChangedDate is missing or unparsable, and -1 is
											// below 10, so under relocation "1" or "2" such an
											// LPAR is never deleted. A ChangedDate in the future
											// also gives a negative gap and is skipped.
											if(diffMinutes <  10)
											{
												// changed too recently, left for a later pass
											}
											else {
												logger.log(Level.INFO,"DPSMDataModelUtil: lparInternalName=" + lparInternalName + 
														" was last updated " + diffMinutes+ " minutes before");

												/*
												 * Fetch the value of RemoteRestartStatus property and skip the LPAR
												 * while a remote restart is reported for it
												 */
												Property remoteRestartStatus = resourceInst.getProperty("RemoteRestartStatus");
												// Any non-null RemoteRestartStatus, including an
												// empty string, blocks deletion.
												if(remoteRestartStatus != null && remoteRestartStatus.getValue() != null ){
													logger.log(Level.INFO, "DPSMDataModelUtil: remote restart is active for" +
															" LPAR "+ lparInternalName + "REMOTE_RESTART_STATUS="+remoteRestartStatus.getValue() );													
												}
												else {													
													// Deletion waits until no event for this virtual
													// server name is queued for the
													// MESPEventConsumerImpl consumer.
													boolean isEventPendingForLPAR = PEventRouterUtil.onlyInstance().isEventPending("MESPEventConsumerImpl",null,PEntityType.TYPE_VIRTUAL_SERVER, "Name", lparInternalName);
													if(!isEventPendingForLPAR){														
														IManageableElement lparMEP = getVirtualServerByMTMS(machineType,model,serialNumber,lparId);
														if(lparMEP != null){
															deleteLPARMEP(lparMEP);															
														}
														else{
															logger.log(Level.WARNING,"Unable to fetch LPAR MEP for lparInternalName=" + lparInternalName + ", unable to delete LPAR MEP");
														}			
													}
													else {
														logger.log(Level.INFO,"There are still pending events queued up for lparInternalName=" + lparInternalName + "consumer name=" + "MESPEventConsumerImpl");
													}
												}
											}
										}
										else
										{
											logger.log(Level.FINEST,"lparInternalName=" + lparInternalName + " exist in core runtime, not deleting it");
										}											
									} catch (Throwable e) {
										logger.log(Level.WARNING, "DPSMDataModelUtil:deleteLparNotInHMC Exception LPAR MEP name=" + 
												lparInternalName +", with virtualServerRelocation=" + virtualServerRelocation );
									}							
								}
							}
							else
							{
								logger.log(Level.WARNING,"DPSMDataModelUtil: VirtualServerRelocation value is missing for " + lparInternalName );
							}
						}
						else {
							logger.log(Level.WARNING,"DPSMDataModelUtil: VMID property" +
									" in LPAR resource instance is null or empty");
						}								
					}
					logger.exiting("Exiting Method deleteLparNotInHMC");
					return;															
				}
				else {
					logger.log(Level.WARNING, "DPSMDataModelUtil: Invalid arguments for deleteLparNotInHMC(), machineType =" +
							machineType + "model=" + model + "serialNumber=" + serialNumber);
					return;
				}
			}
			else {
				logger.log(Level.WARNING, "DPSMDataModelUtil: "+"deleteLparNotInHMC():" + 
						" Unable to parse LPAR IDs from internalnames");
			}
		}
		else {
			logger.log(Level.WARNING,"mtmsList size is less than or equal zero. mtmtlist size= " + mtmsListSize);
		}
	}

	private long getLastModifedTimeGapInMinutes(ResourceInstance resourceInst,String lparInternalName) {
		Property  changedDateProp = resourceInst.getProperty("ChangedDate");
		long diffMinutes  = -1;
		if(changedDateProp != null && changedDateProp.getValue() != null && ! changedDateProp.getValue().isEmpty())
		{
			logger.log(Level.FINEST, "DPSMDataModelUtil: lparInternalName="+ lparInternalName + " " + "ChangedDate" + changedDateProp.getValue());						
			// A new format is built on each call because a SimpleDateFormat instance must not be
			// shared across threads without locking.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss'-'hh:mm");
			Date changedDate = null;
			try
			{
				changedDate = df.parse(changedDateProp.getValue());
			}
			catch(ParseException e)
			{

			}
			if(changedDate != null) {						
				logger.log(Level.FINEST,"DPSMDataModelUtil: lparInternalName=" + lparInternalName + " MEP was last updated at " + df.format(changedDate));
				Date now = new Date();			
				// Integer division truncates toward zero, so 9 minutes 59 seconds gives 9 and the
				// LPAR is still skipped by the 10-minute check.
				diffMinutes = ( now.getTime() - changedDate.getTime())/(60 * 1000);
			}
			else
			{
				logger.log(Level.WARNING,"DPSMDataModelUtil: lparInternalName=" + lparInternalName +
						"not able to fetch " + "ChangedDate");
			}
		}
		else
		{
			logger.log(Level.WARNING,"DPSMDataModelUtil: lparInternalName=" + lparInternalName +
					"not able to fetch " + "ChangedDate");
		}
		return diffMinutes;
	}

	private List<String> getALLLparIDs(List<String> allMTMS)
	{
		List<String> allLparIds = new ArrayList<String>();
		Iterator<String> itearator = allMTMS.iterator();

		while (itearator.hasNext()) {
			String internalName = itearator.next();			
			String splitter = "\\-|\\*";
			String[] lparMTMS = internalName.split(splitter);
			// Only names that split into exactly 4 tokens contribute an ID. Malformed names are
			// dropped without a log, and duplicates are kept.
			if (lparMTMS != null && lparMTMS.length == 4) {								
				allLparIds.add(lparMTMS[0]);
			}
		}
		return allLparIds;
	}
	
	private Integer getLparIdFromInternalName(String lparInternalName) {
		String lparid = null;
		if (lparInternalName != null) {
			String[] parsedArray = lparInternalName.split("\\-|\\*");			
			// The first token must be a decimal integer, otherwise new Integer throws
			// NumberFormatException.
			lparid = parsedArray[0];
		}
		return new Integer(lparid);
	}

	public CECManagement getCECManagement() {
		return WestboundService.CECManagement;
	}

	public FrameManagement getFrameManagement() {
		return WestboundService.FrameManagement;
	}

	public static DiscoveryManagement getDiscoveryManagement() {
		return WestboundService.DiscoveryManagement;
	}

	public IManageableElement getVirtualServerByMTMS(String machineType, String modelNumber,
			String serialNumber, String vmid) {

		ResourceFilter serverFilt = new ResourceFilter("Server");
		
		String filter = "Virtual='true' && VMID='" + vmid + "' && " + "MachineType='"
				+ machineType + "' && " + "Model='" + modelNumber
				+ "' && " + "SerialNumber='" + serialNumber + "'";
		serverFilt.setFilterString(filter);
		logger.log(Level.FINE,filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);

		List<IManageableElement> manageableEndPoints = getAllManageableEndpointsByCriteria(rcc);
		if(manageableEndPoints == null) {
			logger.log(Level.WARNING,"MEP is null");
			return null;
		} 

		int mepSize = manageableEndPoints.size(); 
		// Only a single match is returned, cast to IManageableEndpoint. No match or several
		// matches give null.
		if(mepSize == 1) {
			return (IManageableEndpoint) manageableEndPoints.get(0);
		}
		logger.log(Level.WARNING,"Num of MEPs is not 1. mepSize= " + mepSize);
		return null;

	}

	public IManageableElement getVirtualServerByLPARMTMS(String lpar_mtms) {

		ResourceFilter serverFilt = new ResourceFilter("Server");
		
		String filter =  "Virtual='true' && Name='" + lpar_mtms + "'";
		serverFilt.setFilterString(filter);
		logger.log(Level.FINE,"Filter= " + filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);

		List<IManageableElement> manageableEndPoints = getAllManageableEndpointsByCriteria(rcc);
		if(manageableEndPoints == null) {
			logger.log(Level.WARNING,"MEP is null");
			return null;
		} 
		
		int mepSize = manageableEndPoints.size(); 
		// Name is matched against the full LPAR MTMS string, and a result is returned only when
		// exactly one virtual server matches.
		if(mepSize == 1) {
			return (IManageableEndpoint) manageableEndPoints.get(0);
		}
		logger.log(Level.WARNING,"Num of MEPs is not 1. mepSize= " + mepSize);
		return null;
	}
}
