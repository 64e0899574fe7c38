package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECPartitionNameProperty;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.api.util.StateConverter;
import com.ibm.dpsm.event.consumer.DeleteEventProcessingState;
import com.ibm.dpsm.event.consumer.DeleteEventProcessor;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.properties.DetailedStateProperty;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DPSMDataModelUtil {

    private static final Loggable logger = IDPSMService.LogService.getLogger(DPSMDataModelUtil.PACKAGE_NAME);


    /**
     * Synchronizes CEC and LPAR objects with the CEC state and connection
     * state reported by the core runtime.
     */
    private void resynchronizeBasedOnCECOPState() {
        DiscoveryManagement discoveryManagement = getDiscoveryManagement();
        if (discoveryManagement == null) {
            logger.log(Level.SEVERE, "DiscoveryManagement is null");
            return;
        }
        try {
            ElementID[] cecelementIDs = discoveryManagement.getCECs();
            logger.log(Level.INFO, "Num of CECs got from discoveryManagement= " + cecelementIDs.length);
            // Check if any CEC MEP in director is not present in core runtime. If yes, then update their MEPs' operating state to non-operational/ Unavailable
            updateMEPsNotInCoreRuntime(cecelementIDs);
            // updateMEPsNotInCoreRuntime has already run by this point. If getCECs returns an
            // empty array, every CEC known to the director, along with its LPARs, has already been
            // marked unavailable.
            if ((cecelementIDs != null) && (cecelementIDs.length > 0)) {
                for (int i = 0; i < cecelementIDs.length; i++) {
                    // The CEC MTMS comes like <MT>-<MODEL>*<SN>, possibly
                    // with extra white space.
                    // ".trim()" at the end of getSystemID() removes the
                    // white space if present.
                    String cecElementID = cecelementIDs[i].getSystemID().trim();
                    try {
                        logger.log(Level.INFO, "CEC MTMS:: " + cecElementID);

						/* check for changes in HMC setup */
						DeleteEventProcessingState deleteEventProcessingState = DeleteEventProcessor.getInstance()
								.getDeleteEventProcessingState(cecElementID);
						// While the delete-event processor marks this CEC DO_NOT_DELETE_MEP, the
						// CEC is skipped entirely: no state read, no RSAP update and no resync.
						if (deleteEventProcessingState != null
								&& DeleteEventProcessingState.DO_NOT_DELETE_MEP.equals(deleteEventProcessingState)) {
							logger.log(Level.FINE, "Not synching CEC: " + cecElementID + "as Failover in progress for it.");
							continue;
						}
						/* -- No changes in HMC setup or no event from core runtime */

                        /* Create new CEC ElementID with systemID trimmed of any white spaces at the end */
                        ElementID cecelementID = new ElementID(cecElementID, ElementType.TYPE_PHYSICAL_SERVER);
                        // This trimmed string is the form passed to resynchCECByMTMS.
                        String cecElementIDStr = cecelementID.getSystemID().trim();
                        
                        // Read the CEC state; depending upon the host connection state, call resync
                        PropertySet<CECProperty> cecproperty = 
                        	getCECManagement().getCECProperties(cecelementID, new String[] { CECProperty.CEC_STATE.name(), CECProperty.DEFRAG_STATE.name() });
                        CECState cecstate = (CECState)cecproperty.get(CECProperty.CEC_STATE).getValue();
                        PrimaryState primary_state = StateConverter.getCecPrimaryState(cecstate);

                        Property newOperatingState = new OperatingStateProperty(Integer.valueOf(primary_state.getState()), Locale.getDefault());

                        // Operating state values 3 and 4 count as transient. A CEC in either state
                        // is skipped before any RSAP, MEP or resync update, so it is picked up on
                        // a later pass.
                        boolean isInTransientState = (newOperatingState.getValue().equals(new OperatingStateProperty(Integer.valueOf(3), Locale.getDefault()))
                                || newOperatingState.getValue().equals(new OperatingStateProperty(Integer.valueOf(4), Locale.getDefault())));

                        if(isInTransientState) { 
                            logger.log(Level.INFO, "CEC is in tranisent state... skipping");
                            continue;
                        }
                        // The defrag state is expected as a Short. Any other type throws
                        // ClassCastException, which is caught per CEC.
                        Short defragValue = (Short) cecproperty.get(CECProperty.DEFRAG_STATE).getValue();
                        DetailedState cecDetailedState = StateConverter.getCecDetailedState(defragValue, cecstate);
                        
                    	// Splitting on '-' or '*' turns "<MT>-<MODEL>*<SN>" into three fields,
                    	// e.g. "1111-M1*ABC123" gives ["1111", "M1", "ABC123"]. A string with
                    	// fewer separators throws ArrayIndexOutOfBoundsException here, which the
                    	// per-CEC catch logs before moving on to the next CEC.
                    	String[] fields = cecElementID.split("\\-|\\*");
                    	String machineType = fields[0];
                    	String model = fields[1];
                    	String serialNum = fields[2];
                        IManageableElement me = onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
                        
                        if (me != null) {
                            me.getProperty("OperatingState", Locale.getDefault());
                            
                            /* Get the latest connection state property sets */
                            PropertySet[] physicalServerPropSet = discoveryManagement.getConnectionState(new ElementID(cecElementID, ElementType.TYPE_PHYSICAL_SERVER));
                            // Set only when at least one RSAP received a mapped access state. MEP
                            // operating and detailed states and the CEC resync happen only in that
                            // case, so a CEC with no reachable RSAP keeps its old MEP state.
                            boolean access_flag=false;
                            if (physicalServerPropSet != null) {
                                logger.log(Level.INFO, "prop_set.length is "+physicalServerPropSet.length);
                                for(int j=0; j<physicalServerPropSet.length; j++) {
                                    PropertyPair connStatePropPair   = physicalServerPropSet[j].get(ConnectionStatus.PROP_CONN_STATE);
                                    PropertyPair connIPPropPair      = physicalServerPropSet[j].get(ConnectionStatus.PROP_IP_ADDR);
                                    
                                    logger.log(Level.INFO, "Connection state is "+ connStatePropPair.getValue() +", Connection ip is "+ connIPPropPair.getValue() );
                                    
                                    //To get connection access information
                                    String access_info = constructAccessInfo(connIPPropPair.getValue().toString());
                                    ResourceInstance netc_rsap = getRemoteServiceAccessPoint(access_info);
                                    if(netc_rsap != null) {
                                        logger.log(Level.INFO, "Current netcrsap access state is "+netc_rsap.getProperty("AccessState").getValue());
                                        // The connection state must be a numeric string. Otherwise
                                        // NumberFormatException ends processing of the remaining
                                        // connections of this CEC through the per-CEC catch.
                                        Integer temp_access = Integer.parseInt(connStatePropPair.getValue().toString());
                                        String dir_access_state =  getCREquivalentDCMState(temp_access);
                                        // A null result means the connection state has no director
                                        // equivalent, so the RSAP is left unchanged and
                                        // access_flag is not set.
                                        if (dir_access_state != null) {
                                            // Update the CR equivalent state
                                            access_flag=true;
                                            netc_rsap.setProperty(new Property("AccessState", dir_access_state));
                                            
                                            logger.log(Level.INFO, "Updating RSAP access state to " + dir_access_state);
                                            // The RSAP property was changed only on this instance.
                                            // This call writes it to the caching service.
                                            Activator.getResourceCachingService().changeResource(netc_rsap);
                                        }                                   
                                    }
                                    else{
                                        logger.log(Level.WARNING, "netc_rsap instance is null");
                                    }
                                }
                            } else {
                                logger.log(Level.WARNING, "Physical Server property set not found for CEC ID " + cecElementID);
                            }

                            /* If an access state was updated, also update the operating state and the detailed state
                             * of the CEC MEP and resync the CEC.
                             */
                            if (access_flag) {
                                if (me != null && me instanceof IManageableEndpoint) {
                                    updateMEPProperty(me, newOperatingState);
                                    logger.log(Level.INFO, "Updated MEP operating state property of CEC("+ cecElementID+") is "+me.getProperty("OperatingState", Locale.getDefault()).getValue());

                                    // The detailed state comes from both the defrag value and the
                                    // CEC state read above.
                                    updateMEPProperty(me, new DetailedStateProperty(cecDetailedState.getState(), Locale.getDefault()));
                                    logger.log(Level.INFO, "Updated mep Detailed state property of CEC ("+ cecElementID+") state to " + cecDetailedState.getState() );
                                }
                                resynchCECByMTMS(cecElementIDStr);
                                logger.log(Level.INFO, "resynccecbymtms is done for mtms::"+ cecElementID);
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Some error occuered during resync of CEC MTMS:: " + cecElementID, e);
                    }
                }
            }
        } catch (Exception ex) {
            // This catch covers getCECs and updateMEPsNotInCoreRuntime. A failure in either stops
            // the whole pass, while failures for a single CEC are caught inside the loop.
            logger.log(Level.SEVERE, "Error ocuurred while CEC resync", ex);
        }     
    }

    /**
     * Updates CEC MEP and VS MEPs which are not present in core runtime but present in director. 
     * Updates their MEPs' operating state to non-operational/ Unavailable.
     *
     * @param cecelementIDs
     * @throws ResourceCollectionException
     */
    private void updateMEPsNotInCoreRuntime(ElementID cecelementIDs[]) throws ResourceCollectionException {
        List<String> cecMTMSFromCR = (CoreRuntimeAPIWrapper.onlyInstance()).getCECNamesFromCoreRuntime(cecelementIDs);
        logger.log(Level.INFO, "CECs found in CR: " + cecMTMSFromCR);
        // In director, get CEC MEP's MTMS values
        Map<String, IManageableElement> cecMTMSToCECMEP = getCECMTMSFromDirector(getAllCECManageableEndPoints());
        // Get the CEC MTMS present in director
        Set<String> cecMTMSFromDirector = cecMTMSToCECMEP.keySet();
        logger.log(Level.INFO, "CECs found in Director: " + cecMTMSFromDirector);

        // Prepare new property to be set in CEC and VS MEP
        Property operatingStateNotAvailable = new Property("OperatingState", Integer.valueOf(1), 10);

        // Remove CEC Elements present in CR from director CECs list
        cecMTMSFromDirector.removeAll(cecMTMSFromCR);
        // Now, cecMTMSNotInCoreRuntime will contain CEC Elements present in director but not in core runtime
        Set<String> cecMTMSNotInCoreRuntime = cecMTMSFromDirector;
        logger.log(Level.INFO, "CECs are present in Director but not found in CR: " + cecMTMSNotInCoreRuntime);
        // Now, update their MEPs properties, with the new property
        for (String cecMTMS : cecMTMSNotInCoreRuntime) {
            IManageableElement cecMEPNotInCoreRuntime = cecMTMSToCECMEP.get(cecMTMS);            
            updateMEPProperty(cecMEPNotInCoreRuntime, operatingStateNotAvailable);

            // Yes, here within above for loop. We want to update VS MEPs of only those CECs which are not found in core runtime
            Collection<IManageableElement> virtualServerMEPsForCEC = getAllVirtualServersForCECMTMS(cecMTMS).values();
            for (IManageableElement lparMEP : virtualServerMEPsForCEC) {
                updateMEPProperty(lparMEP, operatingStateNotAvailable);
            }
        }
    }

    /**
     * Prepare CECMTMS to CEC Manageable Element map
     * 
     * @param cecMEPs containing list of cec Manageable Endpoints
     * @return Map with key as CEC MTM-MS and value as CEC MEP
     */
    public Map<String, IManageableElement> getCECMTMSFromDirector(List<IManageableElement> cecMEPs) {
        // Always returns a mutable map, never null. The caller removes entries through its key
        // set, so an immutable empty map would fail there.
        Map<String, IManageableElement> cecMTMSToCECMEP = new HashMap<String, IManageableElement>();
        if (cecMEPs == null || cecMEPs.isEmpty()) {
            logger.log(Level.WARNING, "[getCECMTMSFromDirector] The CEC MEP list is null or empty");
            return cecMTMSToCECMEP;
        }
        for (IManageableElement cecMEP : cecMEPs) {
            if(cecMEP == null) continue;
            Property cecMachineTypeProperty = cecMEP.getProperty("MachineType", Locale.getDefault());
            Property cecModelProperty = cecMEP.getProperty("Model", Locale.getDefault());
            Property cecSerialNumberProperty = cecMEP.getProperty("SerialNumber", Locale.getDefault());
            logger.log(Level.INFO, "[getCECMTMSFromDirector] MACHINE_TYPE, MODEL and SERIAL_NUMBER: " + cecMachineTypeProperty + ", " + cecModelProperty + ", " + cecSerialNumberProperty);
            // A MEP missing any of machine type, model or serial number is left out of the map, so
            // it is never marked unavailable.
            if (cecMachineTypeProperty == null || cecMachineTypeProperty.getValue() == null || cecMachineTypeProperty.getValue().isEmpty()
                    || cecModelProperty == null || cecModelProperty.getValue() == null || cecModelProperty.getValue().isEmpty()
                    || cecSerialNumberProperty == null || cecSerialNumberProperty.getValue() == null || cecSerialNumberProperty.getValue().isEmpty()) {
                continue;
            }
            // Builds the same "<MT>-<MODEL>*<SN>" form core runtime reports, so the set difference
            // in updateMEPsNotInCoreRuntime can match names. Two MEPs with the same MTMS keep only
            // the later one.
            String mtms = cecMachineTypeProperty.getValue() + "-" + cecModelProperty.getValue() + "*" + cecSerialNumberProperty.getValue();
            logger.log(Level.FINEST, "[getCECMTMSFromDirector] MTMS: " + mtms);
            cecMTMSToCECMEP.put(mtms, cecMEP);
        }
        return cecMTMSToCECMEP;
    }


    /**
     * Repairs the "hosts", "definedUsing" and "performs" relationships of all
     * LPARs on the given CEC, if required.
     * 
     * @param cecElementIdStr
     */
    private void repairRelationships(String cecElementIdStr) {

        
        logger.entering("Entering repairHostsRelationship()");
        if (cecElementIdStr != null) {
           
           ElementID cecElementId = new ElementID(cecElementIdStr, ElementType.TYPE_PHYSICAL_SERVER);
           
           String cecMTMS = cecElementId.getSystemID().trim();
            logger.log(Level.FINER, "Repairing Relationships for CEC with MTMS = " + cecMTMS + " if required.");
            CECManagement cecMgmt = getCECManagement();
            
            if (cecMgmt != null) {
               
               String[] lparInternalNameArray = null;
               PropertySet[] partitionNamePropArray = null;
                try {
                    // A null or empty partition list leaves the CEC unrepaired without any
                    // warning.
                    partitionNamePropArray = cecMgmt.getPartitionNames(cecElementId);
                    
                    if (partitionNamePropArray != null && partitionNamePropArray.length > 0) {
                       
                     lparInternalNameArray = new String[partitionNamePropArray.length];
                        int i=0;
                        for(PropertySet<CECPartitionNameProperty> partitionNameProp: partitionNamePropArray) {
                        	// The internal names keep the order of the partition property sets,
                        	// and the LPAR IDs are derived from them in that order.
                        	lparInternalNameArray[i++] = (String)partitionNameProp.get(CECPartitionNameProperty.LPAR_INTERNAL_NAME).getValue();
                        }
                        logger.log(Level.INFO, "CEC with mtms: " + cecMTMS + " has following LPARs:" + Arrays.toString(lparInternalNameArray));
                        
                      //conversion of lparInternalNames to lparIds
                      String[] lparIdArray = getLparIdsFromInternalName(lparInternalNameArray);

                        logger.log(Level.FINER, "CEC with mtms: " + cecMTMS + " has following LPARs(Ids):" + Arrays.toString(lparIdArray));
                        
                   // The split is done on the untrimmed string, and each field is trimmed
                   // afterwards.
                   String[] fields = cecElementIdStr.split("\\-|\\*");
                   String machineType = fields[0].trim();
                    String model = fields[1].trim();
                   String serialNum = fields[2].trim();
                        for (String lparId : lparIdArray) {
                            // Each LPAR is repaired in its own try block, so one failure does not
                            // stop repairs of the other LPARs on the CEC.
                            try {
                                logger.log(Level.FINER, "Repair LPAR with lparId: " + lparId + ", if required.");
                     // The virtual server name has the form "<lparId>*<CEC MTMS>", e.g.
                     // "5*1111-M1*ABC123". It is the key used by getVSRI and getVSSRI.
                     String name = lparId + "*" + cecElementIdStr;
                     repairLPARRelationships(machineType, model, serialNum, lparId, name);
                            } catch (Exception e) {

                                logger.log(Level.WARNING, "Error occured while repairing relationship for LPAR: " + lparId + " on CEC " + cecElementIdStr + ". Continuing... ", e);
                            }
                        }
                    }
                } catch (Exception e) {

                    logger.log(Level.WARNING, "Error occured while repairing CEC " + cecElementIdStr, e);
                }
                // The exit is logged only when CECManagement is available.
                logger.exiting("Exiting repairHostsRelationship().");
            } else {
                logger.log(Level.WARNING, "CECManagement instance not available.");
            }
        } else {
            logger.log(Level.WARNING, " cecElementIdStr is null");
        }
    }

    /**
     * Repair "hosts", "performs" and "definedUsing" relationships of LPAR with
     * other objects.
     * 
     * @param machineType
     * @param model
     * @param serialNum
     * @param lparId
     * @param fullName
     * @throws ResourceCollectionException
     * @throws ResourceCachingException
     */
    private void repairLPARRelationships(String machineType, String model, String serialNum, String lparId, String fullName) throws ResourceCachingException, ResourceCollectionException {
        
        // Without the caching service, nothing is looked up or repaired for this LPAR.
        ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
        
        if (resourceCachingService == null) {
            logger.log(Level.SEVERE, "Resource Caching Service is not available. Can't repair LPAR");
            return;
        }
                       
         String lparMTMS = fullName;
         
         ResourceInstance lparRInstance = getVSRI(lparMTMS);
         
            if (lparRInstance == null) {
             final NullPointerException nf = new NullPointerException("Can't getVSRI for " + lparMTMS);
                logger.log(Level.SEVERE, "Can't lookup Virtual Server: name=" + fullName, nf);
                return;

            }

         /** QueryString to query RI or RSAP for VSS instance */
         String lparQueryString = "Virtual='true' && VMID='" + lparId + "' && MachineType='" + machineType + "' && Model='" + model + "' && SerialNumber='" + serialNum + "'";

         /** Query Superior Server ResourceInstance for relationship read. */
         ResourceInstance superiorInstance = getExistingSuperiorServer(machineType, model, serialNum);
       
            // Returns before anything is added, so nothing is persisted for this LPAR.
            if (superiorInstance == null) {
         final NullPointerException nf = new NullPointerException("Superior Server MEP not found. machineType=" + machineType + " model=" + model + " serialNum=" + serialNum);
            logger.log(Level.SEVERE, "Can't lookup Superior Server: machineType=" + machineType + " model=" + model + " serialNum=" + serialNum);  
            return;
         }

      //Resource collection to be passed to resource caching service
      final ResourceCollection resourceCollection = new ResourceCollection();
        
        //Add logical server RI to resourceCollection.
        resourceCollection.addResourceInstance("Server", lparRInstance);
         
         /* ---------------------------------------------------------------- */
         /* Get hosts relationship instance */
         /* ---------------------------------------------------------------- */
      boolean persistCollection = false;
         
      RelationshipInstance[] hostsRelationshipInstances = RCSAPIWrapper.getRelationships(
                                                  superiorInstance,
                                                  null, // role1
                                                  lparRInstance,
                                                  lparQueryString,// queryString_forResource
                                                  "hosts");
        // A missing hosts relationship is created and queued in the collection. It is written only
        // by the single update at the end.
        if (hostsRelationshipInstances == null || hostsRelationshipInstances.length == 0) {
         final NullPointerException nf = new NullPointerException("Hosts Relationship not found. machineType=" + machineType + " model=" + model + " serialNum=" + serialNum + " lparId=" + lparId
                  + " hostsRelationshipInstances=" + hostsRelationshipInstances);
                logger.log(Level.SEVERE, "Hosts Relationship Instance not found.", nf);
                logger.log(Level.INFO,"Hosts Relationship not found, Creating a new one...");
                RelationshipInstance hostsRelationship = createHostsRelationship(lparRInstance, superiorInstance);
                resourceCollection.addRelationshipInstance("hosts", hostsRelationship);
                logger.log(Level.INFO,"Created new Hosts relationship and added to resourceCollection");
            persistCollection = true;
            }
        /* ---------------------------------------------------------------- */
        /* Get definedUsing relationship instance */
        /* ---------------------------------------------------------------- */
      String lparType = (String) lparRInstance.getProperty("MachineType").getValue();

        //Resource Instance for Virtual System Settings(VSS)
      ResourceInstance vssRInstance = getVSSRI(lparMTMS);
      
        // A newly created VSS instance is not added to the collection here. It is added only in
        // the definedUsing branch below.
        if (vssRInstance == null) {
         final NullPointerException nf = new NullPointerException("VSS Instance not found.  lparMTMS=" + lparMTMS);
         logger.log(Level.SEVERE, "VSS instance is null.  lparMTMS=" + lparMTMS, nf);

            logger.log(Level.INFO, "Creating new VSS RI");
            vssRInstance = createVSSFORVSRI(lparMTMS, lparType, lparRInstance);
            logger.log(Level.INFO, "Created new VSS RI");
        
            persistCollection = true;
        }
        
       
        // The lookup runs against whichever VSS instance is in hand, found or newly created.
        RelationshipInstance[] definedUsingRelationshipInstances = RCSAPIWrapper.getRelationships(
                                                           lparRInstance,
                                                           lparQueryString, // queryString_forResource1
                                                           vssRInstance,
                                                           null, // queryString_forResource2
                                                           "definedUsing");

        // A missing definedUsing relationship adds the VSS instance to the collection along with
        // the relationship. This happens even when the VSS instance already existed.
        if(definedUsingRelationshipInstances == null || definedUsingRelationshipInstances.length == 0) {
         final NullPointerException nf = new NullPointerException("Defined Using relationship not found. definedUsingRelationshipInstances=" + definedUsingRelationshipInstances);

            logger.log(Level.SEVERE, "Defined Using Relationship Instance not found", nf);
            logger.log(Level.FINE, "Adding the vss settings for lparMTMS = "+lparMTMS+"lparType = "+lparType);
            
            //add the VSS instance and the definedUsing relationship between the LPAR and its settings
            resourceCollection.addResourceInstance("VirtualSystemSettings", vssRInstance);
             
            RelationshipInstance vssRelationshipIntance = createDefinedUsingRelationship(lparRInstance, vssRInstance);
            resourceCollection.addRelationshipInstance("definedUsing", vssRelationshipIntance);
            
            logger.log(Level.FINE, "Created and added definedUsing Resource Instance to resourceCollection");
            persistCollection = true;
        } 
        
        /* ---------------------------------------------------------------- */
        //get 'performs' relationship instance
        /* ---------------------------------------------------------------- */
        RelationshipInstance[]  performsRInstances = RCSAPIWrapper.getRelationships(lparRInstance.getResourceReference(), "performs", "SystemRole", resourceCachingService);  
        
        // performs is looked up by the LPAR resource reference and the SystemRole class, not by
        // the query string.
        if(performsRInstances == null || performsRInstances.length == 0){
         final NullPointerException nf = new NullPointerException("Performs relationship not found. performsRInstance=" +  performsRInstances);

            logger.log(Level.SEVERE, "Performs relationship not found", nf);
            // A new SystemRole instance is built each time the relationship is missing.
            final ResourceInstance sRole = new ResourceInstance("VirtualContainer", null, "SystemRole", true);
            sRole.setProperty(new Property ("Name", "VirtualContainer", 1));
        resourceCollection.addResourceInstance("SystemRole", sRole);
            
            RelationshipInstance systemRoleRelationshipIntance = createPerformsRelationship(lparRInstance, sRole);
            resourceCollection.addRelationshipInstance("performs", systemRoleRelationshipIntance);
            persistCollection = true;
        }
        
        // All repairs go through one updateResourceCollection call. The collection always holds
        // the LPAR instance, but it is written only when some repair was queued.
        if (persistCollection) {
            logger.log(Level.INFO, "Repairing relationship by updating RCS with new resourceCollection");
            resourceCachingService.updateResourceCollection(resourceCollection);
            logger.log(Level.INFO, "Repaired relationship by  RCS updated with new resourceCollection");
            persistCollection = false;
        }
    }

}
