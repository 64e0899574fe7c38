package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.api.data.RemoteRestartStatus;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImplHelper;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.datamodel.util.RCSAPIWrapper;
import com.ibm.dpsm.datamodel.util.ResourceAndRelationshipCleaner;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventDetail;
import com.ibm.usmi.kernel.events.USMSEventException;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Static handler for LPAR modify notifications. It updates the DCM from each event and, after a
 * remote restart, swaps identities between the two LPAR resource instances that share a
 * VirtualServerUniqueId.
 */
public class LPARMEPHandler {

	/**
	 * The logger is keyed by this class's package name.
	 */
	private static final String PACKAGE_NAME = LPARMEPHandler.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	/**
	 * Steps: validate, transform, update the DCM, and then rewire only when the status moves from
	 * RR_SRC_REMOTE_RESTARTING or RR_SRC_FORCED_RESTART to RR_REMOTE_RESTARTED.
	 */
	public static void handleLPARModifyEvent(HMCNotificationPEventImpl lparEvent) {
		// The whole handler runs while holding DPSMDataModelUtil.blockRCSMES, so it is serialized
		// with any other code that locks the same object. That includes the DCM update, the
		// rewiring and its 3000 ms pause, so a rewire holds the lock for at least three seconds.
		synchronized(DPSMDataModelUtil.blockRCSMES){
		logger.entering(lparEvent);

		/*
		 * Input null checks
		 */
		if (lparEvent == null || lparEvent.getNewPropertyMap() == null || lparEvent.getOldPropertyMap() == null) {
			logger.log(
					Loggable.Level.SEVERE,
					("Invalid arguments, LPAR Modify event = " + (lparEvent == null ? null : lparEvent.dumpToString()) + " new Properties="
							+ (lparEvent == null ? null : lparEvent.getNewPropertyMap()) + " old Properties=" + (lparEvent == null ? null : lparEvent.getOldPropertyMap()) + "," + "Failed to process LPAR modify event"));
			return;
		}

		// Singleton used for the DCM update below.
		DPSMDataModelUtil dPSMDataModelUtil = DPSMDataModelUtil.onlyInstance();

		/*
		 * Transform the received event
		 */
		PInstance transformedInstance = transformEvent(lparEvent);

		/*
		 * Null and empty check for Transformed Instance
		 */
		if(transformedInstance == null || transformedInstance.getProperties() == null
				|| transformedInstance.getProperties().isEmpty()){
			// No DCM update happens when the transform yields nothing.
			logger.log(Loggable.Level.SEVERE,("Invalid transformed instance,LPAR Modify event processing failed. EVENT="+ lparEvent.dumpToString()+""));
			return;
		}

		logger.log(Loggable.Level.INFO,"LPAR modify event transformed instnace="+transformedInstance.getDump());

		/*
		 * Update the DCMDB with latest data from newly received event properties
		 */
		dPSMDataModelUtil.updateLParInDCM(transformedInstance);

		/*
		 * Prepare to check for the LPAR remote restarted status
		 */
		Map<String, Object> newPropertyMap = lparEvent.getNewPropertyMap();
		// The name is used only in log messages below.
		String lparName = (String) newPropertyMap.get(LPARProperty.NAME.name());		
		Map<String, Object> oldPropertyMap = lparEvent.getOldPropertyMap();
		
		if((newPropertyMap == null)&& (oldPropertyMap == null)){
			logger.log(Loggable.Level.INFO,"both old and property maps are null for lparName="+lparName+",not handling remote restart");
		}
	
		/*
		 * Get the LPAR remote restart status
		 */
		RemoteRestartStatus  newLPARRemoteRestartStatus  = (RemoteRestartStatus) newPropertyMap.get(LPARProperty.REMOTE_RESTART_STATUS.name());
		// A map value that is not a RemoteRestartStatus throws ClassCastException at the cast
		// above.
		logger.log(Loggable.Level.FINEST,"lparName="+lparName+"newLPARRemoteRestartStatus="+newLPARRemoteRestartStatus);

		RemoteRestartStatus oldLPARRemoteRestartStatus  = (RemoteRestartStatus) oldPropertyMap.get(LPARProperty.REMOTE_RESTART_STATUS.name());
		logger.log(Loggable.Level.FINEST,"lparName="+lparName+"oldLPARRemoteRestartStatus="+oldLPARRemoteRestartStatus);
		
		/*
		 * If both old and new values are null, not able to handle the remote restart
		 */
		if(( oldLPARRemoteRestartStatus ==null) && ( newLPARRemoteRestartStatus ==null)){
			logger.log(Loggable.Level.INFO,"both old and new RR status values are null for lparName="+lparName+","
					+" oldLPARRemoteRestartStatus="+oldLPARRemoteRestartStatus+","
					+" newLPARRemoteRestartStatus="+newLPARRemoteRestartStatus+"not handling remote restart");
		}
		/*
		 * Else if both are not null, continue remote restart handling
		 */
		else if(( oldLPARRemoteRestartStatus !=null) && ( newLPARRemoteRestartStatus !=null)){

			/*
			 * if old value is either of REMOTE_RESTARTING/FORCED_RESTART and new value is REMOTE_RESTARTED, LPAR has been remote restarted
			 */
			if((oldLPARRemoteRestartStatus.equals(RemoteRestartStatus.RR_SRC_REMOTE_RESTARTING)||oldLPARRemoteRestartStatus.equals(RemoteRestartStatus.RR_SRC_FORCED_RESTART))
					&& newLPARRemoteRestartStatus.equals(RemoteRestartStatus.RR_REMOTE_RESTARTED)){

				/*
				 * LPAR is Remote Restarted, handling remote restart...
				 */
				handleRemoteRestart(transformedInstance);
			}
		}
		else{
			// Exactly one of the two statuses is null here. The change is only logged and no
			// rewiring is attempted.
			logger.log(Loggable.Level.FINEST,"lparName="+lparName+
					"oldLPARRemoteRestartStatus="+oldLPARRemoteRestartStatus+
					"updated with new RemoteRestartStatus value= "+
					newLPARRemoteRestartStatus);
		}

		// Reached only when the handler runs to the end; early returns skip this exit log.
		logger.exiting(lparEvent.dumpToString());
		return;
		}
	}

	/**
	 * Rewires only when the source MEP has VirtualServerRelocation equal to "1" and the
	 * transformed RemoteRestartStatus equals DIRECTOR_RR_REMOTE_RESTARTED. Otherwise it returns
	 * without logging an exit.
	 */
	public static void handleRemoteRestart(PInstance transformedInstance) {
		logger.entering(transformedInstance.getDump());

		IManageableElement sourceLPARMEP = getLPARMEP(transformedInstance);

		/*
		 * Check if received ME is not null
		 */
		if(sourceLPARMEP ==null){
			logger.log(Loggable.Level.INFO,"No LPAR MEP found for transformed instance,"+"Transformed instance="+transformedInstance.getDump());
			return;
		}

		// Assumes the MEP always has a Name property; a null property here throws
		// NullPointerException.
		String sourceLPARName = sourceLPARMEP.getProperty("Name", Locale.getDefault()).getValue();

		Property lparRelocation =  sourceLPARMEP.getProperty("VirtualServerRelocation", Locale.getDefault());
		// In the transformed instance RemoteRestartStatus is read as an Integer, while the event
		// maps hold a RemoteRestartStatus value. Any other type here throws ClassCastException.
		Integer remoteRestartStatus = (Integer) transformedInstance.getProperties().get("RemoteRestartStatus");

		/*
		 * Check if LPAR is Remote Restarted
		 */
		if((lparRelocation!=null) && (lparRelocation.getValue().equals("1"))	&& (remoteRestartStatus!=null) && remoteRestartStatus.equals(DataModelManagerImplHelper.DIRECTOR_RR_REMOTE_RESTARTED)){
			logger.log(Loggable.Level.INFO," sourceLPARMEP="+sourceLPARMEP+
					" lparRelocation="+lparRelocation+ 
					" remoteRestartStatus="+remoteRestartStatus+
					", performing LPAR re-wiring as LPAR has been Remote Restarted");

			// The target is another LPAR MEP that shares the source's VirtualServerUniqueId.
			// Without it there is nothing to swap with.
			IManageableElement targetLPARMEP = DPSMDataModelUtil.onlyInstance().getAnotherLPARMEPWithSameVirtualServerUniqueId(sourceLPARMEP);

			/*
			 * Target LPAR MEP not found
			 */
			if(targetLPARMEP ==null){
				/*
				 * Get the LPAR's virtual server unique ID
				 */
				String virtualServerUniqueId = null;
				// VirtualServerUniqueID may be absent; it is read only for the warning below.
				if(sourceLPARMEP.getProperty("VirtualServerUniqueID", Locale.getDefault())!=null){
					virtualServerUniqueId = sourceLPARMEP.getProperty("VirtualServerUniqueID", Locale.getDefault()).getValue();
				}

				logger.log(Loggable.Level.WARNING,"No target LPAR MEP found for LPAR Name= "+sourceLPARName +", virtualServerUniqueId="+virtualServerUniqueId);
				return;
			}

			/*
			 * Target LPAR MEP found, re-wiring can be done.
			 */
			try {
				/*
				 * Rewire the source and target LPAR related resources/relationships to reflect latest data received from event
				 */
				logger.log(Loggable.Level.WARNING,"Attempting LPAR rewiring on RemoteRestart, transformed instance="+transformedInstance.getDump());
				// Only ResourceCachingException is caught here. rewireLPARMEPs logs its other
				// failures and returns on its own.
				rewireLPARMEPs(sourceLPARMEP,targetLPARMEP);
			} catch (ResourceCachingException e) {			
				logger.log(Loggable.Level.SEVERE,"LPAR rewiring failed for remote restart Transformed instance="+transformedInstance.getDump(),e);
			}
			logger.exiting(transformedInstance.getDump());
			return;
		}
	}

	/*
	 * Looks up the LPAR MEP matching the transformed PInstance
	 */
	private static IManageableElement getLPARMEP(PInstance transformedInstance) {

		Map<String, Object> allTransformedProperties = transformedInstance.getProperties();
		String machineType = (String) allTransformedProperties.get("MachineType");
		String model =  (String) allTransformedProperties.get("Model");
		String serialNumber =  (String) allTransformedProperties.get("SerialNumber");
		String vmid =   (String) allTransformedProperties.get("VMID");

		/*
		 * Input null check
		 */
		if((machineType ==null)||(model==null)||(serialNumber==null)||(vmid ==null)){
			// All four identity values are required; any missing one means no MEP lookup.
			logger.log(Loggable.Level.SEVERE,"MachineType or Model or SerialNumber or vmid is null");
			return null;
		}

		// The virtual server is matched on machine type, model, serial number and VMID together.
		IManageableElement me =  DPSMDataModelUtil.onlyInstance().getVirtualServerByMTMS(machineType, model, serialNumber, vmid);

		/*
		 * Check if ME found is not null and of type endpoint
		 */
		if((me ==null)|| !(me instanceof IManageableEndpoint)){
			// An element that is not an IManageableEndpoint is treated the same as not found.
			return null;
		}
		return me;
	}

	/**
	 * Builds a PInstance from the event's new property map under the entity's object type, then
	 * transforms it to the resource type. Returns null on DataModelException, and the caller
	 * treats null the same as an empty result.
	 */
	private static PInstance transformEvent(HMCNotificationPEventImpl lparEvent) {
		logger.entering(lparEvent.dumpToString());

		// Only the new property map is used, so old values never reach the transformed instance.
		PInstance fromInstance = new PInstance(lparEvent.getEntityType().makeObjectType(),
				lparEvent.getNewPropertyMap());
		// The model manager is a singleton shared with other callers.
		DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
		PInstance transformedInstance = null;
		try {
			transformedInstance = dataModelManager.transformInstance(fromInstance, lparEvent.getEntityType().makeResourceType());
		} catch (DataModelException e) {
			logger.log(Loggable.Level.SEVERE,
					"Exception occured while transforming event EVENT="+lparEvent.dumpToString(),
					e.toString());
			// Null tells the caller that the transform failed.
			transformedInstance = null;
		}
		logger.exiting(lparEvent.dumpToString());

		return transformedInstance;
	}

	/*
	 * This method performs modifications in registered DPSM data model.
	 * sourceLPARMEP --> LPAR MEP whose associated resource instances and relationships
	 * carry an LPAR name, MTMS and VMID which don't represent the true nature of this ME.
	 * targetLPARMEP --> LPAR MEP with the same VirtualServerUniqueId whose associated resource instances
	 * and relationships carry the LPAR name, MTMS and VMID which represent the true nature of this ME.
	 * 
	 * After this method, source LPAR name/MTMS/VMID/DisplayName/states will be swapped with target LPAR ones,
	 * and related resources and relationships will be removed and re-created accordingly in the DPSM data model
	 * 
	 * input sourceLPARMEP on which we need to perform re-wiring/fixing
	 * input targetLPARMEP on which we need to perform re-wiring/fixing
	 */

	private static void rewireLPARMEPs(IManageableElement sourceLPARMEP, IManageableElement targetLPARMEP)
			throws ResourceCachingException {
		// Order matters. First remove the hosts and definedUsing relationships and the VSS of both
		// LPARs. Then swap their identity properties in one commit, pause, and re-read each
		// instance under its new name. Then create a fresh VSS, a definedUsing relationship and a
		// hosts relationship for each LPAR, clean up, and queue the completion event. Any early
		// return leaves the steps already done in place; nothing is undone.
		logger.entering(sourceLPARMEP);

		/*
		 * Source LPAR MEP null check
		 */
		if(sourceLPARMEP ==null){
			logger.log(Loggable.Level.SEVERE,"Invalid arguments, sourceLPARMEP = "+sourceLPARMEP+"," + "LPAR Re-wiring failed");
			return;
		}

		/*
		 * Target LPAR MEP null check
		 */
		if(targetLPARMEP ==null){
			String sourceLPARName = sourceLPARMEP.getProperty("Name", Locale.getDefault()).getValue();
			String virtualServerUniqueId = sourceLPARMEP.getProperty("VirtualServerUniqueID", Locale.getDefault()).getValue();
			logger.log(Loggable.Level.SEVERE,"No target LPAR MEP found for LPAR Name= "+sourceLPARName +", virtualServerUniqueId="+virtualServerUniqueId+","+"LPAR Re-wiring failed");
			return;
		}

		// The source values are captured before anything is changed, because the swap below
		// overwrites them on the source instance and copies them onto the target instance.
		String sourceLPARName = sourceLPARMEP.getProperty("Name", Locale.getDefault()).getValue();
		String sourceLPARDisplayName = sourceLPARMEP.getProperty("DisplayName", Locale.getDefault()).getValue();
		Integer sourceLPAROperatingState = (Integer) sourceLPARMEP.getProperty("OperatingState", Locale.getDefault()).getValueObject();
		Integer sourceLPARDetailedState = (Integer) sourceLPARMEP.getProperty("DetailedState", Locale.getDefault()).getValueObject();
		Integer sourceLPARRemoteRestartStatus = (Integer) sourceLPARMEP.getProperty("RemoteRestartStatus", Locale.getDefault()).getValueObject();
		// The map returned here is read with the keys MachineType, Model, SerialNumber and VMID.
		Map<String,String> sourceLPARNameFieldMap = RCSAPIWrapper.getLPARNameFields(sourceLPARName);
		logger.log(Loggable.Level.INFO,"saved source LPAR properties "+
				"sourceLPARName="+sourceLPARName+
				"sourceLPARDisplayName="+sourceLPARDisplayName+
				"sourceLPAROperatingState="+sourceLPAROperatingState+
				"sourceLPARDetailedState="+sourceLPARDetailedState);



		// The CEC MTMS is taken from the pre-swap source name. It is used later for the hosts
		// relationship from the source CEC to the rewired target, and as "Source Server MTMS" in
		// the completion event.
		String sourceCECMTMS = RCSAPIWrapper.createCECMTMS(sourceLPARNameFieldMap);

		ResourceInstance sourceLPARResourceInstance =
				RCSAPIWrapper.getLPARResourceInstance(sourceLPARName);

		/*
		 * Check if LPAR resource instance found for LPAR MEP received is not null 
		 */
		if(sourceLPARResourceInstance ==null){

			logger.log(Loggable.Level.SEVERE,"LPAR resource instance NOT found for sourceLPARName = "+sourceLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"LPAR resource instance found for sourceLPARName = "+sourceLPARName +"sourceLPARResourceInstance="+sourceLPARResourceInstance.toString());

		/*
		 * Get the CEC resource instance on which this LPAR is hosted 
		 */
		ResourceInstance sourceCECResourceInstance = DPSMDataModelUtil.onlyInstance().
				getExistingSuperiorServer(sourceLPARNameFieldMap.get("MachineType"),
						sourceLPARNameFieldMap.get("Model"),
						sourceLPARNameFieldMap.get("SerialNumber"));

		/*
		 * Check if CEC for this LPAR resource instance is not null 
		 */
		if(sourceCECResourceInstance ==null){

			logger.log(Loggable.Level.SEVERE,"source CEC resource instance NOT found for sourceLPARMTMS = "+sourceLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"source CEC resource instance found for sourceLPARMTMS = "+sourceLPARName + "sourceCECResourceInstance="+sourceCECResourceInstance.toString());

		/*
		 * Get the VirtualSystemSettings resource instance associated with this LPAR
		 */
		ResourceInstance virtualSystemSettingsResourceInstnace =
				DPSMDataModelUtil.onlyInstance().getVSSRI(sourceLPARName);

		logger.log(Loggable.Level.INFO,"VSS resource instance for sourceLPARName = "+sourceLPARName+" virtualSystemSettingsResourceInstnace="+virtualSystemSettingsResourceInstnace.toString());

		// The query string identifies the LPAR end of the hosts relationship being deleted.
		String sourceLPARQueryString = RCSAPIWrapper.getLPARQueryString(sourceLPARName);

		/*
		 * Delete the relationship b/w CEC and this LPAR
		 */
		RCSAPIWrapper.deleteRelationship(sourceCECResourceInstance, null,
				sourceLPARResourceInstance, sourceLPARQueryString,
				"hosts");

		logger.log(Loggable.Level.INFO,"after deleting sourceCEC->hosts->sourceLPAR relationship for sourceLPARName= "+sourceLPARName);

		/*
		 * Delete the relationship b/w LPAR and VSS
		 */
		RCSAPIWrapper.deleteRelationship(sourceLPARResourceInstance, null,
				virtualSystemSettingsResourceInstnace, null,
				"definedUsing");

		logger.log(Loggable.Level.INFO,"after deleting sourceLPAR->definedUsing->VSS relationship for sourceLPARName= "+sourceLPARName);

		/*
		 * Delete the VSS resource instance
		 */
		RCSAPIWrapper.deleteResourceInstance(virtualSystemSettingsResourceInstnace);

		// The old VSS is removed here, and a new one is created for each LPAR under its new name
		// after the swap.
		logger.log(Loggable.Level.INFO,"after deleting VirtualSystemSettings resource instnace for sourceLPARName= "+sourceLPARName);

		// The target properties are read from the MEP before its resource instance is changed.
		String targetLPARName = targetLPARMEP.getProperty("Name", Locale.getDefault()).getValue();
		Map<String,String> targetLPARtNameFieldMap = RCSAPIWrapper.getLPARNameFields(targetLPARName);
		String targetLPARDisplayName = targetLPARMEP.getProperty("DisplayName", Locale.getDefault()).getValue();
		Integer targetLPAROperatingState = (Integer) targetLPARMEP.getProperty("OperatingState", Locale.getDefault()).getValueObject();
		Integer targetLPARDetailedState = (Integer) targetLPARMEP.getProperty("DetailedState", Locale.getDefault()).getValueObject();
		Integer targetLPARRemoteRestartStatus = (Integer) targetLPARMEP.getProperty("RemoteRestartStatus", Locale.getDefault()).getValueObject();
		logger.log(Loggable.Level.INFO,"saved target LPAR properties "+
				"sourceLPARName="+targetLPARName+
				"sourceLPARDisplayName="+targetLPARDisplayName+
				"sourceLPAROperatingState="+targetLPAROperatingState+
				"sourceLPARDetailedState="+targetLPARDetailedState);


		/*
		 * Get the target LPAR resource instance
		 */
		ResourceInstance targetLPARResourceInstance =
				RCSAPIWrapper.getLPARResourceInstance(targetLPARName);

		/*
		 * Check if target LPAR resource instance is not null 
		 */
		if(targetLPARResourceInstance ==null){

			logger.log(Loggable.Level.SEVERE,"LPAR resource instance NOT found for targetLPARName = "+targetLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"LPAR resource instance found for targetLPARName = "+targetLPARName +"targetLPARResourceInstance="+targetLPARResourceInstance.toString());

		/*
		 * Get the CEC resource instance which is target host for this target LPAR
		 */
		ResourceInstance targetCECResourceInstance = DPSMDataModelUtil.onlyInstance().
				getExistingSuperiorServer(targetLPARtNameFieldMap.get("MachineType"),
						targetLPARtNameFieldMap.get("Model"),
						targetLPARtNameFieldMap.get("SerialNumber"));

		/*
		 * Check if target CEC resource instance is not null 
		 */
		if(targetCECResourceInstance ==null){

			logger.log(Loggable.Level.SEVERE,"Target CEC resource instance NOT found for targetLPARMTMS = "+targetLPARName+ "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"target CEC resource instance found for targetLPARMTMS = "+targetLPARName + "targetCECResourceInstance="+targetCECResourceInstance.toString());

		/*
		 * Get the VSS resource instance associated with the target LPAR resource instance
		 */
		ResourceInstance virtualSystemSettingsTargetLPARResourceInstance =
				DPSMDataModelUtil.onlyInstance().getVSSRI(targetLPARName);

		logger.log(Loggable.Level.INFO,"VSS resource instance for targetLparName = "+targetLPARName+" virtualSystemSettingsTargetLPARResourceInstance="+virtualSystemSettingsTargetLPARResourceInstance.toString());

		String targetLPARQueryString = RCSAPIWrapper.getLPARQueryString(targetLPARName);

		/*
		 * Delete the relationship b/w this target LPAR and target CEC
		 */
		RCSAPIWrapper.deleteRelationship(targetCECResourceInstance, null,
				targetLPARResourceInstance,targetLPARQueryString,
				"hosts");


		logger.log(Loggable.Level.INFO,"after deleting targetCEC->hosts->targetLPAR relationship for targetLPARName= "+targetLPARName);

		/*
		 * Delete the relationship b/w target LPAR and VSS
		 */
		RCSAPIWrapper.deleteRelationship(targetLPARResourceInstance, null,
				virtualSystemSettingsTargetLPARResourceInstance,null,
				"definedUsing");

		logger.log(Loggable.Level.INFO,"after deleting targetLPAR->definedUsing->VSS relationship for targetLPARName= "+targetLPARName);

		/*
		 * Delete the target LPAR VSS resource instance
		 */
		RCSAPIWrapper.deleteResourceInstance(virtualSystemSettingsTargetLPARResourceInstance);
		logger.log(Loggable.Level.INFO,"after deleting VirtualSystemSettings resource instnace for targetLPARName= "+targetLPARName);

		// Only ResourceCollectionException from building or committing the swap is caught. On that
		// path nothing is re-created for either LPAR.
		try {

			// Both swapped instances go into one collection and are committed by a single
			// updateResourceCollection call.
			ResourceCollection resourceCollection = new ResourceCollection();

			/*
			 * set target LPAR attributes such as MTMS/Name/DisplayName/OperatingState/DetailedState to source LPAR resource instance
			 * which will make source LPAR resource instance to be associated with target LPAR MEP 
			 */
			sourceLPARResourceInstance.setProperty(new Property("MachineType", targetLPARtNameFieldMap.get("MachineType")));
			sourceLPARResourceInstance.setProperty(new Property("Model",targetLPARtNameFieldMap.get("Model")));
			sourceLPARResourceInstance.setProperty(new Property("SerialNumber",targetLPARtNameFieldMap.get("SerialNumber")));
			sourceLPARResourceInstance.setProperty(new Property("VMID",targetLPARtNameFieldMap.get("VMID")));	
			sourceLPARResourceInstance.setProperty(new Property("Name",targetLPARName));
			sourceLPARResourceInstance.setProperty(new Property("DisplayName",targetLPARDisplayName));
			sourceLPARResourceInstance.setProperty(new Property("OperatingState",targetLPAROperatingState));
			sourceLPARResourceInstance.setProperty(new Property("DetailedState",targetLPARDetailedState));
			sourceLPARResourceInstance.setProperty(new Property("RemoteRestartStatus",targetLPARRemoteRestartStatus));
			// Both instances leave with VirtualServerRelocation 0. handleRemoteRestart needs the
			// value "1" before it rewires, so the swapped pair will not pass that check again
			// unless the flag is set back to "1".
			sourceLPARResourceInstance.setProperty(new Property("VirtualServerRelocation",new Short("0")));

			/*
			 * Mark the naming rules of the OID as changed, so that DCM can change the name
			 * of this LPAR resource instance
			 */
			Property sourceLPAROIDProp = sourceLPARResourceInstance.getProperty("OID");
			// The OID property is assumed to be present; a null here throws NullPointerException.
			sourceLPAROIDProp.setQualifier("NamingRulesChanged","true");

			/*
			 * Add the source LPAR resource with modified properties to the resource collection
			 */
			resourceCollection.addResourceInstance("Server", sourceLPARResourceInstance);

			/*
			 * set source LPAR attributes such as MTMS/Name/DisplayName/OperatingState/DetailedState to target LPAR resource instance
			 * which will make target LPAR resource instance to be associated with source LPAR MEP 
			 */
			targetLPARResourceInstance.setProperty(new Property("MachineType", sourceLPARNameFieldMap.get("MachineType")));
			targetLPARResourceInstance.setProperty(new Property("Model",sourceLPARNameFieldMap.get("Model")));
			targetLPARResourceInstance.setProperty(new Property("SerialNumber",sourceLPARNameFieldMap.get("SerialNumber")));
			targetLPARResourceInstance.setProperty(new Property("VMID",sourceLPARNameFieldMap.get("VMID")));	
			targetLPARResourceInstance.setProperty(new Property("Name",sourceLPARName));
			targetLPARResourceInstance.setProperty(new Property("DisplayName",sourceLPARDisplayName));
			targetLPARResourceInstance.setProperty(new Property("OperatingState",sourceLPAROperatingState));
			targetLPARResourceInstance.setProperty(new Property("DetailedState",sourceLPARDetailedState));
			targetLPARResourceInstance.setProperty(new Property("RemoteRestartStatus",sourceLPARRemoteRestartStatus));
			targetLPARResourceInstance.setProperty(new Property("VirtualServerRelocation",new Short("0")));

			/*
			 * Mark the naming rules of the OID as changed, so that DCM can change the name
			 * of this LPAR resource instance
			 */
			Property targetLPAROIDProp = targetLPARResourceInstance.getProperty("OID");
			targetLPAROIDProp.setQualifier("NamingRulesChanged","true");


			/*
			 * Add the target LPAR resource with modified properties to the resource collection
			 */
			resourceCollection.addResourceInstance("Server", targetLPARResourceInstance);

			/*
			 * Commit the resource instances into DPSM datamodel,
			 */
			Activator.getResourceCachingService().updateResourceCollection(resourceCollection);

			logger.log(Loggable.Level.INFO,"after swapping source and target LPAR properties, "+"sourceLPARName= "+sourceLPARName+",targetLPARName= "+targetLPARName);

			// Wait before re-reading the swapped LPAR resource instances
			threadSleep(3000);
		} catch (ResourceCollectionException e) {
			logger.log(Loggable.Level.SEVERE,"Swapping the source and target LPAR attributes failed " + "sourceLPARName = "+sourceLPARName+", targetLPARName = "+targetLPARName + "," + "LPAR Re-wiring failed",e);
			return;
		}

		// After the commit and pause, the former source instance carries the target's name.
		// Lookups by targetLPARName therefore return the rewired source, and later lookups by
		// sourceLPARName return the rewired target.
		String rewiredSourceLPARName = targetLPARName;
		/*
		 * GET THE LATEST RESOURCE INSTANCE FOR SOURCE LPAR FROM DCM DB 
		 */
		ResourceInstance rewiredSourceLPARResourceInstance = RCSAPIWrapper.getLPARResourceInstance(rewiredSourceLPARName);

		if(rewiredSourceLPARResourceInstance ==null){
			logger.log(Loggable.Level.SEVERE,"Unable to to fetch the resource instnace for re-wired LPAR rewiredSourceLPARName" + rewiredSourceLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"resource instnace for re-wired LPAR rewiredSourceLPARName"+rewiredSourceLPARName + "rewiredSourceLPARResourceInstance=" + rewiredSourceLPARResourceInstance);

		// These fields come from the new name, so MachineType, Model and SerialNumber here now
		// identify the target CEC.
		Map<String, String> rewiredSourceLPARNameFieldMap = RCSAPIWrapper.getLPARNameFields(rewiredSourceLPARName);

		/*
		 * Get the re-wired LPAR's virtual system type
		 */
		Property rewiredSourceLPARVirtualSystemType = rewiredSourceLPARResourceInstance.getProperty("VirtualSystemType");

		// VirtualSystemType is needed to build the new VSS. Returning here leaves both LPARs with
		// no VSS and no hosts relationship, since those were deleted before the swap.
		if(rewiredSourceLPARVirtualSystemType ==null){
			logger.log(Loggable.Level.SEVERE,"LPAR VirtualSystemType is null for rewiredSourceLPARName" + rewiredSourceLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"LPAR VirtualSystemType is not null for rewiredSourceLPARName=" + rewiredSourceLPARName +
				" rewiredSourceLPARVirtualSystemType=" + rewiredSourceLPARVirtualSystemType);

		// Each rewired LPAR gets its own collection and its own commit.
		ResourceCollection resourceCollection = new ResourceCollection();

		/*
		 * Link the LPAR with the new VSS resource instance
		 */
		ResourceInstance virtualSystemSettingsResourceInstance = DPSMDataModelUtil.onlyInstance().
				createVirSysSettingsResourceInstanceForLPAR(rewiredSourceLPARName,
						rewiredSourceLPARVirtualSystemType.getValue(), 
						rewiredSourceLPARResourceInstance);

		/*
		 * Add VirtualSystemSettings to the resource collection for commit
		 */
		resourceCollection.addResourceInstance("VirtualSystemSettings", virtualSystemSettingsResourceInstance);

		logger.log(Loggable.Level.INFO,"after adding VSS resource instnace to resource collection rewiredSourceLPARName="+rewiredSourceLPARName);

		/*
		 * Add a relationship b/w LPAR and VSS to the resource collection for commit
		 */
		RelationshipInstance virtualSystemSettingsRelationship =
				RCSAPIWrapper.createRelationship(rewiredSourceLPARResourceInstance, virtualSystemSettingsResourceInstance,
						"Server","VirtualSystemSettings",
						rewiredSourceLPARName,rewiredSourceLPARName,
						"definedUsing");
		resourceCollection.addRelationshipInstance("definedUsing", virtualSystemSettingsRelationship);

		logger.log(Loggable.Level.INFO,"after adding rewiredsourceLPAR->definedUsing->VSS relationship to resource collection rewiredSourceLPARName="+rewiredSourceLPARName);

		/*
		 * Link the LPAR with the new target CEC. 
		 * source CEC MTMS -> new target CEC MTMS
		 */
		String targetCECMTMS = RCSAPIWrapper.createCECMTMS(rewiredSourceLPARNameFieldMap);
		// The CEC is looked up again from the rewired name fields rather than reusing
		// targetCECResourceInstance found before the swap.
		ResourceInstance targetCECResourceInstnace = DPSMDataModelUtil.onlyInstance().
				getExistingSuperiorServer(rewiredSourceLPARNameFieldMap.get("MachineType"),
						rewiredSourceLPARNameFieldMap.get("Model"),
						rewiredSourceLPARNameFieldMap.get("SerialNumber"));

		/*
		 * Add a relationship b/w target CEC with source LPAR. This is the new relationship between the re-wired LPAR and CEC:
		 * targetCecResource instance -> hosts -> source LPAR's resource instance
		 */
		RelationshipInstance hostsRelationshipInstance =
				RCSAPIWrapper.createRelationship(targetCECResourceInstnace, rewiredSourceLPARResourceInstance,
						"Server","Server",
						targetCECMTMS,rewiredSourceLPARName,
						"hosts");
		// This pairs the target CEC, found from the rewired name, with the rewired source LPAR.
		resourceCollection.addRelationshipInstance("hosts", hostsRelationshipInstance);

		logger.log(Loggable.Level.INFO,"after adding targetCEC->hosts->re-wiredsourceLPAR relationship to resource collection rewiredSourceLPARName="+rewiredSourceLPARName);

		/*
		 * Commit the resource instances into DPSM datamodel,
		 * Resource instances added to resource collection above are thru this method call.
		 */
		Activator.getResourceCachingService().updateResourceCollection(resourceCollection);

		logger.log(Loggable.Level.INFO,"after committing VSS and relationships to DCM rewiredSourceLPARName="+rewiredSourceLPARName);

		//start Target LPAR Works
		String rewiredTargetLPARName = sourceLPARName;
		/*
		 * GET THE LATEST RESOURCE INSTANCE FOR TARGET LPAR FROM DCM DB 
		 */
		ResourceInstance rewiredTargetLPARResourceInstance = RCSAPIWrapper.getLPARResourceInstance(rewiredTargetLPARName);

		// This instance, found under sourceLPARName, is the former target instance after the swap.
		if(rewiredTargetLPARResourceInstance ==null){
			logger.log(Loggable.Level.SEVERE,"Unable to to fetch the resource instnace for re-wired LPAR rewiredTargetLPARName" + rewiredTargetLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"resource instnace for re-wired LPAR rewiredTargetLPARName"+rewiredTargetLPARName + "rewiredTargetLPARName=" + rewiredTargetLPARResourceInstance);

		Map<String, String> rewiredTargetLPARNameFieldMap = RCSAPIWrapper.getLPARNameFields(rewiredTargetLPARName);

		/*
		 * Get the re-wired LPAR's virtual system type
		 */
		Property rewiredTargetLPARVirtualSystemType = rewiredTargetLPARResourceInstance.getProperty("VirtualSystemType");

		if(rewiredTargetLPARVirtualSystemType ==null){
			logger.log(Loggable.Level.SEVERE,"LPAR VirtualSystemType is null for rewiredTargetLPARName" + rewiredTargetLPARName + "," + "LPAR Re-wiring failed");
			return;
		}

		logger.log(Loggable.Level.INFO,"LPAR VirtualSystemType is not null for rewiredTargetLPARName=" + rewiredTargetLPARName +
				" rewiredTargetLPARVirtualSystemType=" + rewiredTargetLPARVirtualSystemType);

		ResourceCollection sourceResourceCollection = new ResourceCollection();

		/*
		 * Link the LPAR with the new VSS resource instance
		 */
		ResourceInstance virtualSystemSettingsTargetResourceInstance = DPSMDataModelUtil.onlyInstance().
				createVirSysSettingsResourceInstanceForLPAR(rewiredTargetLPARName,
						rewiredTargetLPARVirtualSystemType.getValue(), 
						rewiredTargetLPARResourceInstance);

		/*
		 * Add VirtualSystemSettings to the resource collection for commit
		 */
		sourceResourceCollection.addResourceInstance("VirtualSystemSettings", virtualSystemSettingsTargetResourceInstance);

		logger.log(Loggable.Level.INFO,"after adding VSS resource instnace to resource collection rewiredTargetLPARName="+rewiredTargetLPARName);

		/*
		 * Add a relationship b/w LPAR and VSS to the resource collection for commit
		 */
		RelationshipInstance targetVirtualSystemSettingsRelationship =
				RCSAPIWrapper.createRelationship(rewiredTargetLPARResourceInstance, virtualSystemSettingsTargetResourceInstance,
						"Server","VirtualSystemSettings",
						rewiredTargetLPARName,rewiredTargetLPARName,
						"definedUsing");
		sourceResourceCollection.addRelationshipInstance("definedUsing", targetVirtualSystemSettingsRelationship);

		logger.log(Loggable.Level.INFO,"after adding rewiredTargetLPAR->definedUsing->VSS relationship to resource collection rewiredTargetLPARName="+rewiredTargetLPARName);

		/*
		 * Link the LPAR with the new source CEC. 
		 * target CEC MTMS -> new source CEC MTMS
		 */
		ResourceInstance sourceCECResourceInstnace = DPSMDataModelUtil.onlyInstance().
				getExistingSuperiorServer(rewiredTargetLPARNameFieldMap.get("MachineType"),
						rewiredTargetLPARNameFieldMap.get("Model"),
						rewiredTargetLPARNameFieldMap.get("SerialNumber"));

		/*
		 * Add a relationship b/w source CEC with target LPAR. This is the new relationship between the re-wired LPAR and CEC:
		 * sourceCecResource instance -> hosts -> target LPAR's resource instance
		 */
		RelationshipInstance sourcehostsRelationshipInstance =
				RCSAPIWrapper.createRelationship(sourceCECResourceInstnace, rewiredTargetLPARResourceInstance,
						"Server","Server",
						sourceCECMTMS,rewiredTargetLPARName,
						"hosts");
		// sourceCECMTMS was computed from sourceLPARName, which is now the rewired target's name,
		// so it matches the CEC found just above.
		sourceResourceCollection.addRelationshipInstance("hosts", sourcehostsRelationshipInstance);

		logger.log(Loggable.Level.INFO,"after adding sourceCEC->hosts->re-wiredtargetLPAR relationship to resource collection rewiredTargetLPARName="+rewiredTargetLPARName);

		/*
		 * Commit the resource instances into DPSM datamodel,
		 * Resource instances added to resource collection above are thru this method call.
		 */
		Activator.getResourceCachingService().updateResourceCollection(sourceResourceCollection);

		logger.log(Loggable.Level.INFO,"after committing VSS and relationships to DCM rewiredTargetLPARName="+rewiredTargetLPARName);
		//end Target LPAR Works

		/*
		 * Clean up resource/relationships which doesn't have a representation in DCMDB 
		 */
		try {
			// Cleanup runs only for the rewired source LPAR. Any exception is logged and the
			// completion event is still queued.
			ResourceAndRelationshipCleaner.cleanupRelatedResourcesAndRelationshipsForLPAR(rewiredSourceLPARResourceInstance.getResourceReference());
		} catch (Exception e) {
			logger.log(Loggable.Level.SEVERE,"Unable to cleanup resources and relationships of rewired LPAR="+rewiredSourceLPARName+"," + "LPAR Re-wiring failed",e);
		}

		logger.log(Loggable.Level.INFO,"after cleaning up stale resources and relationships to DCM rewiredSourceLPARName="+rewiredSourceLPARName);

		/*
		 * Create the event for completing the Rewiring operation and add it to the DPSM event queue
		 */
		createAndUpdateRewiringCompleteIEvent(rewiredSourceLPARResourceInstance,sourceCECMTMS,targetCECMTMS);

		logger.log(Loggable.Level.INFO,"after updating RR complete IEVENT to DCM rewiredSourceLPARName="+rewiredSourceLPARName);

		logger.exiting(sourceLPARMEP);
	}

	/**
	 * Builds the event type from a dotted name: the first token is the family and the rest are
	 * qualifiers. For example, "DPSM.VirtualServer.HSC Events.Remote Restart Done" gives family
	 * "DPSM" and qualifiers "VirtualServer", "HSC Events" and "Remote Restart Done". Only "."
	 * splits, so the spaces stay inside qualifiers.
	 */
	private static void createAndUpdateRewiringCompleteIEvent(
			ResourceInstance rewiredSourceLPARResourceInstance,
			String sourceCECMTMS, String targetCECMTMS) {
		logger.entering(rewiredSourceLPARResourceInstance);

		//Creating USM Event Family
		String s = "DPSM.VirtualServer.HSC Events.Remote Restart Done";
		StringTokenizer t = new StringTokenizer(s, ".");
		String family = t.nextToken();
		// countTokens is called after the family is taken, so it counts only what remains (3 in
		// the example), and the array is filled exactly.
		String[] qualifiers = new String[t.countTokens()];
		int count = 0;
		while (t.hasMoreTokens()) {
			qualifiers[count] = t.nextToken();
			count++;
		}

		/* Create the event type ... */
		USMSEventType usmsEventType;

		try {
			usmsEventType = new USMSEventType(family, qualifiers, Locale.getDefault(), null);
		} catch (USMSEventException e) {
			logger.log(Loggable.Level.SEVERE,"Unable to create USMSEventType object,Not able to update Remote Restart complete IEVENT");
			return;
		}

		/* ... create the event ... */
		short severity = 4;
		int category = 0;
		int flags = 0;
		int groupid = 0;
		String virtualServeruniqueid = rewiredSourceLPARResourceInstance.getProperty("VirtualServerUniqueID").getValue();
		// OID must hold a Long; it becomes the event's object id.
		Long oid = Long.valueOf((Long)rewiredSourceLPARResourceInstance.getProperty("OID").getValueObject());
		long objid =oid.longValue();
		ArrayList<USMSEventDetail> eventDetails = new ArrayList<USMSEventDetail>();
		// The details are added in this order: unique id, source MTMS, target MTMS.
		USMSEventDetail usmseventdetail0 = new USMSEventDetail("VirtualServerUniqueId",virtualServeruniqueid);
		USMSEventDetail usmseventdetail1 = new USMSEventDetail("Source Server MTMS", sourceCECMTMS);
		USMSEventDetail usmseventdetail2 = new USMSEventDetail("Target Server MTMS",targetCECMTMS);
		eventDetails.add(usmseventdetail0);
		eventDetails.add(usmseventdetail1);
		eventDetails.add(usmseventdetail2);

		StringBuilder eventText = new StringBuilder();
		eventText.append("Virtual Server Remote Restart Complete of");
		eventText.append(virtualServeruniqueid);
		eventText.append(" from Source Server");
		eventText.append(sourceCECMTMS);
		eventText.append(" to Target Server");
		eventText.append(targetCECMTMS);
		// Null is passed for the fourth-from-last argument, and severity 4 is used as given above.
		IEvent iEvent = new USMSEvent(usmsEventType, severity, category, flags, groupid, objid, eventText.toString(), null, eventDetails);
		
		
		// Queueing failures are logged only; the rewiring already committed stays in place.
		try {
			/* ... and add the event to the event queue */
			Activator.getEventRouterService().queueEvent(iEvent);
		} catch (Exception ex) {
			logger.log(Loggable.Level.SEVERE, "Not able to update Remote Restart complete IEVENT", ex);
		}
		//END EVENT CREATION

		logger.exiting(rewiredSourceLPARResourceInstance);

	}

	/**
	 * Any exception during the sleep, including an interrupt, is logged as a warning. The sleep
	 * may then end early, and the caller continues either way.
	 */
	private static void threadSleep(long millisecs) {
		try {
			Thread.sleep(millisecs);
		} catch (Exception ex) {
			logger.log(Loggable.Level.WARNING, "Error while Thread.sleep", ex);
		}
	}

}
