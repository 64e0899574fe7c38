package com.ibm.dpsm.datamodel.util;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.ResyncDataModelState;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.event.consumer.DeleteEventProcessingState;
import com.ibm.dpsm.event.consumer.DeleteEventProcessor;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Brings data model resources back in line with discovery results. It sets the access state of
 * each remote service access point, and the operating state of CEC, LPAR and frame endpoints.
 */
public class DPSMDataModelUtil {
    /**
     * Maps a system ID to its resync progress. resynchByElementID sets an entry to RUNNING and
     * then to COMPLETE. The field is public and static, so every instance and caller shares it.
     */
    public static HashMap<String, ResyncDataModelState> RESYNC_MAP;
    private static final Loggable logger = IDPSMService.LogService.getLogger(DPSMDataModelUtil.PACKAGE_NAME);

    /**
     * The superior server is the source and the LPAR is the target, and both references are typed
     * "Server". Both instances must carry a Name property.
     */
    private RelationshipInstance createHostsRelationship(ResourceInstance lparRInstance,
            ResourceInstance superiorInstance) {
        logger.log(Loggable.Level.FINE,"Creating Hosts Relationship Resource Instance");
        
        RelationshipInstance relationshipIntance = new RelationshipInstance(null, "hosts");
        
        ResourceReference sref = new ResourceReference(superiorInstance.getProperty("Name").getValue(),
                superiorInstance.getResourceId(), "Server", true);
        ResourceReference tref = new ResourceReference(lparRInstance.getProperty("Name").getValue(),
                lparRInstance.getResourceId(), "Server", true);
        
        relationshipIntance.setSourceReference(sref);
        relationshipIntance.setTargetReference(tref);
        relationshipIntance.setExistence(true);
        
        logger.log(Loggable.Level.INFO,"source reference is " + relationshipIntance.getSourceReference().getResourceName()); //$NON-NLS-N$
        logger.log(Loggable.Level.INFO,"target reference is " + relationshipIntance.getTargetReference().getResourceName()); //$NON-NLS-N$

        // The ID is the object's identity hash code in decimal. It depends on the object and not
        // on the endpoints, so two relationships between the same pair get different IDs.
        relationshipIntance.setRelationshipId(String.valueOf(System.identityHashCode(relationshipIntance)));

        logger.log(Loggable.Level.FINE,"Created Hosts Relationship Resource Instance");
        return relationshipIntance;

    }

    /**
     * Source is the LPAR and target is the virtual storage instance. Unlike the hosts
     * relationship, existence is not set.
     */
    private RelationshipInstance createDefinedUsingRelationship(ResourceInstance lparRInstance,
            ResourceInstance vssRInstance) {
        logger.log(Loggable.Level.FINE,"Creating Defined Using Relationship Resource Instance");
        
        RelationshipInstance vssRelationshipIntance = new RelationshipInstance(null, "definedUsing");
        vssRelationshipIntance.setSourceReference(lparRInstance);
        vssRelationshipIntance.setTargetReference(vssRInstance);

        vssRelationshipIntance.setRelationshipId(String.valueOf(System.identityHashCode(vssRelationshipIntance)));
        logger.log(Loggable.Level.FINE,"Created Defined Using Relationship Resource Instance");
        
        return vssRelationshipIntance;
    }

    /**
     * Source is the LPAR and target is the system role. Unlike the other two builders, this one
     * assigns no relationship ID.
     */
    private RelationshipInstance createPerformsRelationship(ResourceInstance lparRInstance, ResourceInstance sRole)
            throws ResourceCollectionException {
        RelationshipInstance systemRoleRelationshipIntance = new RelationshipInstance(null, "performs");
        systemRoleRelationshipIntance.setSourceReference(lparRInstance);
        systemRoleRelationshipIntance.setTargetReference(sRole);

        return systemRoleRelationshipIntance;
    }

    /**
     * Order matters: CECs and their LPARs are resynced first, then CEC operating states are
     * logged, then frames are resynced. A null DiscoveryManagement resyncs nothing.
     */
    private void resynchronize() {
        DiscoveryManagement discoveryManagement = getDiscoveryManagement();
        if (discoveryManagement == null) {
            logger.log(Loggable.Level.SEVERE,"DiscoveryManagement is null");
            return;
        } else {
            resynchCECSAndLPARS(discoveryManagement);	
            logAllCECsOperatingState();
            resynchFrames(discoveryManagement);
        }
    }
    
    /**
     * Resynchronizes all the discovered CECs and their respective LPARS
     * 
     * @param discoveryManagement
     */
    private void resynchCECSAndLPARS(DiscoveryManagement discoveryManagement) {
        // The inner catch isolates each CEC, so an error on one does not stop the others. The
        // outer catch covers the discovery call and the steps that come before the loop.
        try {           
            ElementID[] cecelementIDs = discoveryManagement.getCECs();
            
            logger.log(Loggable.Level.INFO,"Num of CECs got from discoveryManagement= " + cecelementIDs.length); //$NON-NLS-N$
          
            // Runs with the full CEC list before any per-CEC access state work.
            updateMEPsNotInCoreRuntime(cecelementIDs);

            if ((cecelementIDs != null) && (cecelementIDs.length > 0)) {
                for (int i = 0; i < cecelementIDs.length; i++) {
                    String cecElementID = cecelementIDs[i].getSystemID().trim();
                    
                    try {
                        logger.log(Loggable.Level.INFO,"CEC MTMS:: " + cecElementID);
                        
                        DeleteEventProcessingState deleteEventProcessingState = DeleteEventProcessor.getInstance()
                                .getDeleteEventProcessingState(cecElementID);
                        // A CEC in DO_NOT_DELETE_MEP state is skipped entirely, with no access
                        // state update and no LPAR resync, while failover is in progress for it.
                        if ((deleteEventProcessingState != null)
                                && DeleteEventProcessingState.DO_NOT_DELETE_MEP.equals(deleteEventProcessingState)) {
                            logger.log(Loggable.Level.FINE,"Not synching CEC: " + cecElementID + "as Failover in progress for it.");
                        } else {
                            PropertySet[] physicalServerPropSet = discoveryManagement.getConnectionState(
                                    new ElementID(cecElementID, ElementType.TYPE_PHYSICAL_SERVER));

                            // This becomes true only when at least one connection entry maps to an
                            // access state. The LPARs of the CEC are resynced only in that case.
                            boolean access_flag = false;

                            if (physicalServerPropSet != null) {
                                logger.log(Loggable.Level.INFO,"prop_set.length is " + physicalServerPropSet.length); //$NON-NLS-N$
                                for (int j = 0; j < physicalServerPropSet.length; j++) {
                                    PropertyPair connStatePropPair = physicalServerPropSet[j]
                                            .get(ConnectionStatus.PROP_CONN_STATE);
                                    PropertyPair connIPPropPair = physicalServerPropSet[j]
                                            .get(ConnectionStatus.PROP_IP_ADDR);
                                    
                                    logger.log(Loggable.Level.INFO,"Connection state is " + connStatePropPair.getValue()
                                                    + ", Connection ip is " + connIPPropPair.getValue()); //$NON-NLS-N$
                                    
                                    String access_info = constructAccessInfo(connIPPropPair.getValue().toString());
                                    
                                    ResourceInstance netc_rsap = getRemoteServiceAccessPoint(access_info);
                                    if (netc_rsap != null) {
                                        logger.log(Loggable.Level.INFO,"Current netcrsap access state is "
                                                + netc_rsap.getProperty("AccessState").getValue()); //$NON-NLS-N$

                                        // The connection state must be a decimal integer. A
                                        // non-numeric value throws here, and the per-CEC catch
                                        // below then drops the remaining entries and the LPAR
                                        // resync for this CEC.
                                        Integer temp_access = Integer.parseInt(connStatePropPair.getValue().toString());
                                        // Only state 0 yields a value ("Unlocked"). Any other
                                        // state leaves the access point unchanged and does not set
                                        // access_flag.
                                        String dir_access_state = getCREquivalentDCMState(temp_access);

                                        if (dir_access_state != null) {
                                            access_flag = true;
                                            netc_rsap.setProperty(
                                                    new com.ibm.sysmgmt.resource.collection.Property("AccessState",
                                                            dir_access_state));
                                            
                                            logger.log(Loggable.Level.INFO,"Updating RSAP access state to " //$NON-NLS-N$
                                                             + dir_access_state);
							    
                                            // The property change is applied to the cached
                                            // resource here. The setProperty call above only
                                            // changes the local instance.
                                            Activator.getResourceCachingService().changeResource(netc_rsap);
                                        }
                                    } else {
                                        logger.log(Loggable.Level.WARNING,"netc_rsap instance is null"); //$NON-NLS-N$
                                    }
                                }
                            } else {
                                logger.log(Loggable.Level.WARNING,"Physical Server property set not found for CEC ID " + cecElementID);
                            }

                            if (access_flag) {
                                resynch_cec_lpars(cecElementID);
                                logger.log(Loggable.Level.INFO,"resynch_cec_lpars is done for mtms::" + cecElementID);
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Loggable.Level.SEVERE,"Some error occuered during resync of CEC MTMS:: " + cecElementID,e);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Loggable.Level.SEVERE,"Error ocuurred while CEC resync",ex);
        }
    }
    
    /**
     * Resynchronizes all the discovered Frames
     * 
     * @param discoveryManagement
     */
    private void resynchFrames(DiscoveryManagement discoveryManagement) {
        try {
            ElementID[] bpcelementIDs = discoveryManagement.getFrames();
            if ((bpcelementIDs != null) && (bpcelementIDs.length > 0)) {
                for (int i = 0; i < bpcelementIDs.length; i++) {
                    // Reset for each frame, so one frame's unlocked connection does not trigger a
                    // resync of another frame.
                    boolean access_flag = false;
                    String bpcElementID = bpcelementIDs[i].getSystemID().trim();
                    try {
                        PropertySet[] framePropSet = discoveryManagement.getConnectionState(
                                new ElementID(bpcElementID, ElementType.TYPE_POWERUNIT_FRAME));

                        if (framePropSet != null) {
                            logger.log(Loggable.Level.INFO,"BPC MTMS::" + bpcElementID + ", prop_set.length is " + framePropSet.length); //$NON-NLS-N$
                            for (int j = 0; j < framePropSet.length; j++) {
                                PropertyPair connStatePropPair = framePropSet[j]
                                        .get(ConnectionStatus.PROP_CONN_STATE);
                                PropertyPair connIPPropPair = framePropSet[j].get(ConnectionStatus.PROP_IP_ADDR);
                                
                                logger.log(Loggable.Level.INFO,"Connection state is " + connStatePropPair.getValue()
                                                + ", Connection ip is " + connIPPropPair.getValue()); //$NON-NLS-N$
                                
                                String access_info = constructAccessInfo(connIPPropPair.getValue().toString());
                                
                                ResourceInstance netc_rsap = getRemoteServiceAccessPoint(access_info);
                                if (netc_rsap != null) {
                                    logger.log(Loggable.Level.INFO,"netcrsap access state is "
                                            + netc_rsap.getProperty("AccessState").getValue()); //$NON-NLS-N$

                                    Integer temp_access = Integer.parseInt(connStatePropPair.getValue().toString());
                                    String dir_access_state = getCREquivalentDCMState(temp_access);

                                    if (dir_access_state != null) {
                                        access_flag = true;
                                        netc_rsap.setProperty(new com.ibm.sysmgmt.resource.collection.Property(
                                                "AccessState", dir_access_state));
                                        
                                        logger.log(Loggable.Level.INFO,"updating rsap access state to " //$NON-NLS-N$
                                                        + dir_access_state);
                                        Activator.getResourceCachingService().changeResource(netc_rsap);
                                    }
                                } else {
                                    logger.log(Loggable.Level.WARNING,"netc_rsap instance is null"); //$NON-NLS-N$
                                }
                            }
                        } else {
                            logger.log(Loggable.Level.WARNING,"Frame property set not found for Frame ID=" + bpcElementID);
                        }
                        // The frame is resynced only if at least one of its connection entries
                        // mapped to an access state.
                        if (access_flag) {
                            resynchPowerUnitByMTMS(bpcElementID);
                            logger.log(Loggable.Level.INFO,"resyncpowerunitbymtms is done for mtms::" + bpcElementID);
                        }
                    } catch (Exception e) {
                        logger.log(Loggable.Level.SEVERE,"Some error occuered during resync of Frame MTMS:: " + bpcElementID,e);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Loggable.Level.SEVERE,"Error ocuurred while BPC resync",ex);
        }
    }
    
    private String constructAccessInfo(String ipaddr) {
        StringBuffer sbAccessInfo = new StringBuffer();
        sbAccessInfo.append("netc://");
        sbAccessInfo.append(ipaddr);
        logger.log(Loggable.Level.INFO,"Constructed accessinfo is " + sbAccessInfo.toString());
        return sbAccessInfo.toString();
    }
    
    public ResourceInstance getRemoteServiceAccessPoint(String accessInfo) {
        logger.entering("Retrieving the RemoteServiceAccessPoint resource for the accessInfo :: " + accessInfo);
        ResourceInstance rsaptRI = null;

        ResourceCachingService service = Activator.getResourceCachingService();

        ResourceListCriteria criteria = new ResourceListCriteria();
        criteria.setResourceType("RemoteServiceAccessPoint");

        StringBuffer sb = new StringBuffer();
        sb.append("AccessInfo");
        sb.append(" LIKE '%");
        // Quotes are doubled so the access info cannot end the quoted literal
        sb.append(accessInfo == null ? null : accessInfo.replace("'", "''"));
        sb.append("%'");

        logger.log(Loggable.Level.INFO,"Criteria Query is :: " + sb);
        
        criteria.setQueryString(sb.toString());

        try {
            ResourceInstance[] rinst = service.getResources(criteria);
            if (rinst != null) {
                if (rinst.length > 0) {
                    if (rinst.length == 1) {
                        rsaptRI = rinst[0];
                    } else {
                        logger.log(Loggable.Level.WARNING,"There are more than one instance exist wrongly in the repository for the search criteria " + sb);
                    }
                } else {
                    logger.log(Loggable.Level.WARNING,"No RemoteServiceAccessPoint resource instance exists  for the search criteria " + sb);
                }
            }
        } catch (ResourceCachingException e) {
            logger.log(Loggable.Level.SEVERE,"Error Occurred while retriving RemoteServiceAccessPoint resource for search criteria " + sb, e.toString());
        }
        return rsaptRI;
    }
    
    /**
     * Maps a connection state to an access state value: 0 gives "Unlocked", and every other value
     * gives null, meaning "leave unchanged".
     */
    private String getCREquivalentDCMState(int access_state) {
        if (access_state == 0) {
            return "Unlocked";
        }
        return null;
    }

    /**
     * Sets the operating state of every CEC whose access state is Unknown or
     * Locked, and of its LPARs, to not available.
     */
    public void syncup_coreruntime_cecs() {
        List<IManageableElement> cecmeps = getAllCECManageableEndPoints();
        if (cecmeps != null && cecmeps.size() > 0) {
            for (int i = 0; i < cecmeps.size(); i++) {
                IManageableEndpoint cecMep = (IManageableEndpoint) cecmeps.get(i);
                boolean flag = false;
                try{
                    // Every branch of the loop body sets flag to true, so the loop body runs once
                    // per CEC. An exception also leaves the loop and is caught below, so one
                    // failing CEC does not stop the rest.
                    while (flag == false) {
                    final String ACCESS_STATE = "AccessState";
                    
                    Property accessStateProp = cecMep.getProperty(ACCESS_STATE, Locale.getDefault());
                    String accessStatePropValue = accessStateProp.getValue();
                    
                    logger.log(Loggable.Level.INFO,"accessStateProp Value=" + accessStatePropValue 
                                                   + "AccessState DisplayName=" + accessStateProp.getDisplayName()
                                                   + "AccesStateDisplayValue= " + accessStateProp.getDisplayValue());
                    
                    // Case-sensitive exact match on the stored value. Other access states leave
                    // the CEC and its LPARs untouched.
                    if (accessStatePropValue.equals("Unknown")
                            || accessStatePropValue.equals("Locked")) {
                        //update operational state to not available
                            Property op_prop = new OperatingStateProperty(
                            Integer.valueOf(1),
                            Locale.getDefault());
                            // The CEC is marked first. If the LPAR lookup below throws, the CEC
                            // stays marked not available, but its remaining LPARs are left as they
                            // were.
                            updateMEPProperty(cecMep, op_prop);
                            flag = true;
                            
                            Property machine_type_prop = cecMep.getProperty("MachineType",
                                    Locale.getDefault());
                            String machineType = machine_type_prop.getValue();

                            Property model_num_prop = cecMep.getProperty("Model",
                                    Locale.getDefault());
                            String model = model_num_prop.getValue();

                            Property serialnum_prop = cecMep.getProperty("SerialNumber",
                                    Locale.getDefault());
                            String serialNumber = serialnum_prop.getValue();

                            
                            logger.log(Loggable.Level.INFO,"cec is in unknown or locked state. CEC MTMS::" + machineType + "---" + model
                                    + "---" + serialNumber);
                            
                            // LPARs are handled only when all three MTMS parts are present. They
                            // are trimmed for the DCM lookup but passed untrimmed to
                            // getVirtualServerByMTMS.
                            if (machineType != null && model != null && serialNumber != null) {
                            List<ResourceInstance> rsList = getAllLparsInDCM(machineType.trim(), model.trim(),
                                    serialNumber.trim());
                                    
                            logger.log(Loggable.Level.INFO,"resynch lpar list size is::" + rsList.size());
                                    
                            if (rsList.size() > 0) {
                                for (ResourceInstance resourceInst : rsList) {
                                    String vmid = resourceInst.getProperty("VMID").getValue();
                                        logger.log(Loggable.Level.INFO,"resynch updating lpar op state to not available vmid is::" + vmid);
                                    IManageableEndpoint lpar_mep = (IManageableEndpoint) getVirtualServerByMTMS(
                                            machineType, model, serialNumber, vmid);
                                            // An LPAR without a manageable endpoint is skipped,
                                            // and the remaining LPARs are still updated.
                                            if (lpar_mep == null) {
                                                logger.log(Loggable.Level.INFO,"Unable to fetch the MEP for LPAR with machine type="
                                                        + machineType + " model=" + model + " serialNumber=" + serialNumber
                                                        + ",Not resynching the LPAR MEP");
                                                continue;
                                            }
                                            
                                            updateMEPProperty(lpar_mep,
                                                    new OperatingStateProperty(Integer.valueOf(1), Locale.getDefault()));
                                            logger.log(Loggable.Level.INFO,"resynch done updating lpar op state to 1");
                                }
                            }
                        }
                    } else {
                            flag = true;
                    }                   
                }
                }catch(Exception ex){
                    logger.log(Loggable.Level.SEVERE,"Error occurred while syncing CEC\n"
                            + " CEC Details: " + cecMep.toString(), ex);
                
                }
            }
        }
        
    }

    /**
     * Sets the operating state of every frame whose access state is Unknown
     * or Locked to not available.
     */
    public void syncup_coreruntime_frames() {
        List bpcmeps = getAllPowerUnitManageableEndPoints();
        if (bpcmeps.size() > 0) {
            for (int i = 0; i < bpcmeps.size(); i++) {
                IManageableEndpoint frameMep = (IManageableEndpoint) bpcmeps.get(i);
                boolean flag = false;
                try{
                    while (flag == false) {
                    final String ACCESS_STATE = "AccessState";

                    Property accessStateProp = frameMep.getProperty(ACCESS_STATE, Locale.getDefault());
                    logger.log(Loggable.Level.INFO,"accessStateProp Value=" + accessStateProp.getValue() 
                                                   + "AccessState DisplayName=" + accessStateProp.getDisplayName()
                                                   + "AccesStateDisplayValue= " + accessStateProp.getDisplayValue());
                    
                    // Same rule as for CECs, but frames have no dependent LPARs to update.
                    if (accessStateProp.getValue().equals("Unknown")
                            || accessStateProp.getValue().equals("Locked")) {
                        logger.log(Loggable.Level.INFO,"bpc is in unknown or locked state");

                            Property op_prop = new OperatingStateProperty(
                                    Integer.valueOf(1),
                                    Locale.getDefault());
                            updateMEPProperty(frameMep, op_prop);
                            flag = true;
                    } else {
                            flag = true;
                    }
                }
                }catch(Exception ex){
                    logger.log(Loggable.Level.SEVERE,"Error occurred while syncing Frame\n"
                            + " Frame Details: " + frameMep.toString(), ex);
                }
            }
        }
    }

    /**
     * this method updates Frame,  System resources based on their respective ElementIDs
     * 
     * @param elementID   ElementID
     */
    public void resynchByElementID(ElementID elementID) {
        logger.entering("Entering resynchByElementID method");
        // Requires RESYNC_MAP to be non-null. The entry is keyed by the untrimmed system ID, while
        // the resync itself uses the trimmed one. Callers polling the map must use the same
        // untrimmed key.
        RESYNC_MAP.put(elementID.getSystemID(),ResyncDataModelState.RUNNING);

        String serverElementID = elementID.getSystemID().trim();

        if (elementID.getElementType().equals(ElementType.TYPE_PHYSICAL_SERVER)) {
            resynchCECByMTMS(serverElementID);
            logger.log(Loggable.Level.FINE,"resynchByElementID is done for mtms::" + serverElementID);
            
        } else if (elementID.getElementType().equals(ElementType.TYPE_PHYSICAL_FRAME)
        		|| elementID.getElementType().equals(ElementType.TYPE_POWERUNIT_FRAME)) {
            // A physical frame is resynced the same way as a power unit frame.
            // resynchPowerUnitByMTMS always builds a TYPE_POWERUNIT_FRAME ID.
            resynchPowerUnitByMTMS(serverElementID);
            logger.log(Loggable.Level.INFO,"resyncpowerunitbymtms is done for mtms::" + serverElementID);
        }
        // COMPLETE is only written when no exception leaves the resync calls. Element types other
        // than server and frame are marked RUNNING and then COMPLETE without any work.
        RESYNC_MAP.put(elementID.getSystemID(), ResyncDataModelState.COMPLETE);
    }

    /**
     * A null mtms, a missing FrameManagement, or a null property set means nothing is updated.
     * Exceptions are logged and not rethrown.
     */
    public void resynchPowerUnitByMTMS(String mtms) {
    	logger.entering("Entering resynchPowerUnitByMTMS() method, Frame mtms= " + mtms);
    	if(mtms!=null){
        	ElementType elementType =
                    ElementType.TYPE_POWERUNIT_FRAME;
        	ElementID elementID =
                    new ElementID(mtms, elementType);

                FrameManagement frameMgmt = getFrameManagement();
            try{
                if(frameMgmt !=null){
                    
                    PropertySet<FrameProperty> frameproperties =
                        frameMgmt.getFrameProperties(elementID);
                    
                    if(frameproperties!=null){
                        updateFrameInDCM(frameproperties);
                    }
                }
        	}catch(Exception ex){
        		logger.log(Loggable.Level.SEVERE,"Error occurred while resyncing Frame with mtms= " + mtms, ex);
        	}
    	}
}
}
