package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventDetail;
import com.ibm.usmi.kernel.events.USMSEventException;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers that keep the resource data model (DCM) in step with LPAR changes. They re-wire a
 * migrated LPAR onto its new CEC and remove LPAR resources; deleteLparFromDCM serialises on
 * blockRCSMES.
 */
public class DPSMDataModelUtil {

    private static final Loggable logger = IDPSMService.LogService.getLogger( PACKAGE_NAME );

    /**
     * Synchronization object for LPAR resource updates
     */
    public static final Object blockRCSMES = new Object();

    /**
     * Re-wire an LPAR after migration.<br>
     * Finds the temporary LPAR endpoint created for the same virtual server, deletes it,
     * and moves the source LPAR resource instance onto the target CEC with the target's identity.
     * @param me The Manageable Element for the old LPAR instance as it appears in the DP.
     */
    private void rewireLPARAfterMigration(IManageableElement me) {
        // Every failure below, including casts and null dereferences on missing properties, ends
        // in the catch at the bottom. It is logged and never rethrown, so the caller cannot tell
        // whether re-wiring happened.
        try {
            if (me == null) {
                logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: invalid argument me=" + me);
                return;
            }

            // Log the logical name of this LPAR
            Property nameprop = me.getProperty("Name", Locale.getDefault());
            Property displaynameprop = me.getProperty("DisplayName", Locale.getDefault());
            if (logger.isLoggable(Loggable.Level.INFO)) {
                logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: Starting LPAR re-wiring operation GUID " + me.getGUID() + " OID " + me.getObjectID() +
                    " Name=" + (nameprop != null ? nameprop.getValue() : "null") +
                    " DisplayName=" + (displaynameprop != null ? displaynameprop.getValue() : "null"));
            }

            // Find the temporary target LPAR endpoint that shares this LPAR's virtual server unique ID
            IManageableEndpoint temporaryTargetLPARMEP = getAnotherLPARMEPWithSameVirtualServerUniqueId(me);

            // With no second endpoint sharing the virtual server unique ID, there is nothing to
            // take the target identity from, so re-wiring stops here.
            if (temporaryTargetLPARMEP == null) {
                if (logger.isLoggable(Loggable.Level.SEVERE)) {
                    String sourceLPARMEPName = me.getProperty("Name", Locale.getDefault()).getValue();
                    logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to find temp target LPAR MEP for Source LPAR MEP=" + sourceLPARMEPName);
                    logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to perform Re-wiring of source LPAR MEP=" + sourceLPARMEPName);

                    deleteMEPAndBlock((IManageableEndpoint) me);
                    logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Deleted source MEP=" + sourceLPARMEPName);
                }
                return;
            }

            logger.log(Loggable.Level.INFO, "to be copied into bean object");

            // These values are read before the temporary endpoint is deleted below, because they
            // are the only copy of the target identity used later.
            String targetLparMtms = temporaryTargetLPARMEP.getProperty("Name", Locale.getDefault()).getValue();
            String targetLPARDisplayName = temporaryTargetLPARMEP.getProperty("DisplayName", Locale.getDefault()).getValue();
            // OperatingState and DetailedState must hold Integer values. Any other type throws
            // ClassCastException, and a missing property throws NullPointerException on the log
            // line; both are caught at the end.
            Integer targetLPAROperatingState = ((Integer)temporaryTargetLPARMEP.getProperty("OperatingState", Locale.getDefault()).getValueObject());
            Integer targetLPARDetailedState = ((Integer)temporaryTargetLPARMEP.getProperty("DetailedState", Locale.getDefault()).getValueObject());

            logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: Delete Temp Target: lpar_mtms ::" + targetLparMtms + " lpar_display_name::" + targetLPARDisplayName + " lpar_op_state::" + targetLPAROperatingState.intValue() + " lpar_detailed_state::" + targetLPARDetailedState.intValue());
            // The temporary target MEP is no longer needed once its values are captured
            deleteMEPAndBlock(temporaryTargetLPARMEP);

            // The name is split on '-' and '*'. For "vm-type-model*serial" that gives four fields:
            // "vm", "type", "model", "serial". Parsing happens after the temporary endpoint was
            // deleted, so returning here leaves that endpoint gone and the source unchanged.
            String[] targetLPARNameFields = targetLparMtms.split( "\\-|\\*" );
            if (targetLPARNameFields == null || targetLPARNameFields.length != 4) {
                String sourceLPARMEPName = me.getProperty("Name", Locale.getDefault()).getValue();
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to parse MTMS for temporary target LPAR MEP=" + targetLparMtms +
                    ". Unable to perform Re-wiring of source LPAR MEP=" + sourceLPARMEPName);
                return;
            }

            // Field order is VMID, machine type, model, serial. The target CEC MTMS is rebuilt
            // from the last three as "type-model*serial", the same form as the source CEC MTMS
            // below.
            String targetLparVmid = targetLPARNameFields[0];
            String targetLparMachineType = targetLPARNameFields[1];
            String targetLparModel = targetLPARNameFields[2];
            String targetLparSerialNumber = targetLPARNameFields[3];

            // Build the target CEC MTMS from the target LPAR name fields
            String targetCecMtms = targetLparMachineType.concat("-").concat(targetLparModel).concat("*").concat(targetLparSerialNumber);

            // Capture the source LPAR and source CEC info
            String sourceLPARMTMS = me.getProperty("Name", Locale.getDefault()).getValue();
            // MachineType, Model and SerialNumber on the source element describe its current CEC.
            // They feed the query that finds the old relationships and the source server named in
            // the event.
            String sourceCecMachineType = me.getProperty("MachineType", Locale.getDefault()).getValue();
            String sourceCecModel = me.getProperty("Model", Locale.getDefault()).getValue();
            String sourceCecSerialNumber = me.getProperty("SerialNumber", Locale.getDefault()).getValue();
            String sourceCecMTMS = sourceCecMachineType.concat("-").concat(sourceCecModel).concat("*").concat(sourceCecSerialNumber);
            String sourceLparVmid = me.getProperty("VMID", Locale.getDefault()).getValue();

            logger.log(Loggable.Level.INFO, "oldLPARMTMS= " + sourceLPARMTMS
                + " oldCECMachineType= " + sourceCecMachineType
                + " oldCECModel= " + sourceCecModel
                + " oldCECSerialNumber=" + sourceCecSerialNumber
                + " oldCECMTMS=" + sourceCecMTMS
                + " oldLPARVMID=" + sourceLparVmid);

            // The source LPAR is looked up by its current name. That name is replaced further
            // down, so the lookup must happen first.
            ResourceInstance sourceLPARResourceInstance = getVSRI(sourceLPARMTMS);

            if (sourceLPARResourceInstance == null) {
                String sourceLPARMEPName = me.getProperty("Name", Locale.getDefault()).getValue();
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Source LPAR Resource instance is null," +
                    "Unable to perform Re-wiring of source LPAR Resource Instance source MEP name=" + sourceLPARMEPName);
                return;
            }

            /**
             * At this point we're sure that the source LPAR RI is in DCM
             */
            Property lparVirtualSystemTypeProp = sourceLPARResourceInstance.getProperty("VirtualSystemType");
            // VirtualSystemType is carried over to the new VirtualSystemSettings instance created
            // below, so re-wiring cannot continue without it.
            if (lparVirtualSystemTypeProp == null) {
                logger.log(Loggable.Level.SEVERE, "LPAR VirtualSystemType is null");
                return;
            }
            String lparVirtualSystemType = lparVirtualSystemTypeProp.getValue();

            // Look up the CEC/Blade resource instances hosting the source and target LPARs
            ResourceInstance sourceCecResourceInstance = getExistingSuperiorServer(sourceCecMachineType.trim(),
                sourceCecModel.trim(), sourceCecSerialNumber.trim());
            // The source CEC is found from its trimmed parts, while the target CEC is found from
            // the MTMS string built above.
            if (sourceCecResourceInstance == null) {
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: CEC/Blade resource instance hosting source LPAR is null, " +
                    "Unable to perform Re-wiring of source LPAR Resource Instance source LPAR MEP name=" + sourceLPARMTMS);
                return;
            }

            ResourceInstance targetCecResourceInstance = getExistingSuperiorServer(targetCecMtms);

            if (targetCecResourceInstance == null) {
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: CEC/Blade resource instance hosting target LPAR is null, " +
                    "Unable to perform Re-wiring of source LPAR Resource Instance source LPAR MEP name=" + sourceLPARMTMS);
                return;
            }
            // All deletions and creations are gathered into this one collection. It is committed
            // in a single all-or-nothing update near the end, so no change reaches the cache
            // before that point.
            ResourceCollection resourceCollection = new ResourceCollection();
            // updating two relationships 1 hosts 2 defined using
            // & two resources Virtual System Settings and Server Resource Instance.

            // create a query string to delete the hosts relationship between LPAR and CEC.
            String sourceLPARQueryString = "Virtual=\'true\'"
                + " && VMID=\'" + sourceLparVmid + "\'"
                + " && MachineType=\'" + sourceCecMachineType + "\'"
                + " && Model=\'" + sourceCecModel + "\'"
                + " && SerialNumber=\'" + sourceCecSerialNumber + "\'";

            // The query matches the relationship by the old identity of the LPAR (VMID plus source
            // CEC type, model and serial). It must be built from the source values before they are
            // overwritten.
            RelationshipInstance[] hostsRelationshipInstances = RCSAPIWrapper.getRelationships(sourceCecResourceInstance, null,
                sourceLPARResourceInstance, sourceLPARQueryString, "hosts");

            // A null result means no hosts relationship was found; nothing is queued for deletion
            // and re-wiring continues.
            if(hostsRelationshipInstances != null) {
                if (logger.isLoggable(Loggable.Level.FINEST))
                	logger.log(Loggable.Level.FINEST, "number of host relationshipinstances now is " + hostsRelationshipInstances.length);
                // update resource collection
                resourceCollection.addRelationships("hosts", RCSAPIWrapper.markForDeletion(hostsRelationshipInstances));
            } else {
            	if (logger.isLoggable(Loggable.Level.FINEST))
            		logger.log(Loggable.Level.FINER, "host relationship is null, not deleting it");
            }

            // get Virtual System settings resource instance to be deleted
            ResourceInstance vss_ri = getVSSRI(sourceLPARMTMS);
            // Setting existence to false queues the old settings for deletion inside the
            // collection. When none exist, the definedUsing lookup below runs with a null settings
            // instance.
            if(vss_ri != null) {
                // delete instance ... set its existence to false.
                vss_ri.setExistence(false);
                resourceCollection.addResourceInstance("VirtualSystemSettings", vss_ri);
            	if (logger.isLoggable(Loggable.Level.FINEST))
            		logger.log(Loggable.Level.FINEST, "Marking VirtualSystemSettings for deletion");
            } else {
            	if (logger.isLoggable(Loggable.Level.WARNING))
            		logger.log(Loggable.Level.WARNING, "VirtualSystemSettings resource instance is null, not deleting it");
            }

            // deletes defined using relationship
            RelationshipInstance[] definedUsingRelationshipInstances = RCSAPIWrapper.getRelationships(sourceLPARResourceInstance,
                sourceLPARQueryString, vss_ri,
                null, "definedUsing");

            if (definedUsingRelationshipInstances != null) {
                if (logger.isLoggable(Loggable.Level.FINEST))
                	logger.log(Loggable.Level.FINER, "number of of defined using relationshipinstances now is " + definedUsingRelationshipInstances.length);
                resourceCollection.addRelationships("definedUsing", RCSAPIWrapper.markForDeletion(definedUsingRelationshipInstances));
            } else {
            	if (logger.isLoggable(Loggable.Level.FINEST))
            		logger.log(Loggable.Level.FINER, "Defined using  relationshipinstances null, not deleting it");
            }

            if (logger.isLoggable(Loggable.Level.FINEST))
            	logger.log(Loggable.Level.INFO, "LPAR operating state here now is::" + targetLPAROperatingState.intValue());

            // delete all physical elements contained by the source LPAR
            ResourceInstance[] physicalElementsRemove = RCSAPIWrapper.markForDeletion(
                    Activator.getResourceCachingService().getRelatedResources(
                            sourceLPARResourceInstance.getResourceReference(),
                            "contains",
                            "PhysicalElement"));
            // Physical elements contained by the LPAR are removed together with their "contains"
            // relationships.
            resourceCollection.addResources("PhysicalElement", physicalElementsRemove);
            RelationshipInstance[] physicalElementRelationshipsToRemove = RCSAPIWrapper.markForDeletion(
                    RCSAPIWrapper.getRelationships(
                            sourceLPARResourceInstance.getResourceReference(),
                            "contains",
                            "PhysicalElement",
                            Activator.getResourceCachingService()));
            resourceCollection.addRelationships("contains", physicalElementRelationshipsToRemove);

            // delete related logical devices
            ResourceInstance[] logicalDeviceResourceInstanceToRemove = RCSAPIWrapper.markForDeletion(
                    ResourceAndRelationshipCleaner.getLogicalDevicesToClear(sourceLPARResourceInstance.getResourceReference()));
            resourceCollection.addResources("LogicalDevice", logicalDeviceResourceInstanceToRemove);

            // delete all logical devices and their relationships to Server resource instance.
            RelationshipInstance[] logicalDeviceRelationshipsToRemove = RCSAPIWrapper.markForDeletion(
                    ResourceAndRelationshipCleaner.getLogicalDeviceRelationshipsToRemove(
                            sourceLPARResourceInstance.getResourceReference(),
                            Activator.getResourceCachingService()));
            // Logical device relationships are queued under the same "contains" key as the
            // physical element relationships.
            resourceCollection.addRelationships("contains", logicalDeviceRelationshipsToRemove);

            /* Give the source LPAR the identity of the target LPAR and clear the relocation flag.
             */
            sourceLPARResourceInstance.setProperty(new Property("MachineType", targetLparMachineType));
            // The LPAR keeps its resource instance and takes the target identity. The Name becomes
            // the target MTMS, which is the key used by the lookups after the commit.
            sourceLPARResourceInstance.setProperty(new Property("Model", targetLparModel));
            sourceLPARResourceInstance.setProperty(new Property("SerialNumber", targetLparSerialNumber));
            sourceLPARResourceInstance.setProperty(new Property("VMID", targetLparVmid));
            // this is the name of the LPAR
            sourceLPARResourceInstance.setProperty(new Property("Name", targetLparMtms));
            sourceLPARResourceInstance.setProperty(new Property("DisplayName", targetLPARDisplayName));
            sourceLPARResourceInstance.setProperty(new Property("OperatingState", targetLPAROperatingState));
            sourceLPARResourceInstance.setProperty(new Property("DetailedState", targetLPARDetailedState));
            // Setting VirtualServerRelocation to 0 clears the relocation flag once the LPAR is
            // bound to its new CEC.
            sourceLPARResourceInstance.setProperty(new Property("VirtualServerRelocation", new Short("0")));

            // The OID property is flagged with NamingRulesChanged because the naming properties of
            // this instance change in the same update. A missing OID property throws here and
            // stops the re-wiring.
            Property oidProp = sourceLPARResourceInstance.getProperty("OID");
            oidProp.setQualifier("NamingRulesChanged", "true");

            // The instance is added only after all property changes, so the collection carries the
            // final identity.
            resourceCollection.addResourceInstance("Server", sourceLPARResourceInstance);
            logger.log(Loggable.Level.INFO, "Marking LPAR RI " + sourceLPARMTMS + " OID=" + me.getObjectID() + "for rewiring");

            // here we will add relations where as above we were deleting the relations.
            RelationshipInstance hostsRelationshipInstance = RCSAPIWrapper.createRelationship(targetCecResourceInstance, sourceLPARResourceInstance, "Server", "Server",
                targetCecMtms, targetLparMtms, "hosts");
            // The new hosts relationship links the target CEC to the LPAR under its new MTMS,
            // replacing the one queued for deletion.
            resourceCollection.addRelationshipInstance("hosts", hostsRelationshipInstance);
            logger.log(Loggable.Level.INFO, "Marking hosts relation for Virtual Server with MTMS= " + targetLparMtms + " with server " + targetCecMtms);

            // create virtual system settings resource instance for the new LPAR
            ResourceInstance virtualSystemSettingsResourceInstance = createVirSysSettingsResourceInstanceForLPAR(targetLparMtms, lparVirtualSystemType, sourceLPARResourceInstance);
            // A fresh settings instance is named after the target MTMS and replaces the one marked
            // for deletion.
            resourceCollection.addResourceInstance("VirtualSystemSettings", virtualSystemSettingsResourceInstance);

            // Add related resource instance in Virtual Server resource instance
            RelationshipInstance virtualSystemSettingsRelationship = RCSAPIWrapper.createRelationship(sourceLPARResourceInstance,
                virtualSystemSettingsResourceInstance, "Server", "VirtualSystemSettings", targetLparMtms, targetLparMtms, "definedUsing");
            resourceCollection.addRelationshipInstance("definedUsing", virtualSystemSettingsRelationship);
            logger.log(Loggable.Level.INFO, "Virtual Server rewiring: after updating definedUsing relation for Virtual Server");

            // resource collection creation completes here
            resourceCollection.setAllOrNothing(true);
            // With all-or-nothing set, either every queued deletion and creation is applied or
            // none is.
            Activator.getResourceCachingService().updateResourceCollection(resourceCollection);

            // This 3000 ms pause comes before the event code reads the LPAR back by its new name.
            threadSleep(3000);

            // A USMSEventException from here is caught by the outer catch, after the update has
            // already been committed.
            fireIEventAfterLparMigrationRewiring(sourceCecMTMS, targetCecMtms, targetLparMtms);// fire event here.

            // nameprop and displaynameprop were captured before the update, so this line logs the
            // old name values.
            logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: After LPAR re-wiring operation GUID " + me.getGUID() + " OID " + me.getObjectID() +
                " Name=" + (nameprop != null ? nameprop.getValue() : "null") +
                " DisplayName=" + (displaynameprop != null ? displaynameprop.getValue() : "null"));
        } catch (Exception ex) {
            logger.log(Loggable.Level.SEVERE, "Exception occured while rewiring LPARs", ex);
        }
    }

    /**
     * Fires IEvent after re-wiring of LPAR is completed , Event includes VirtualserveruniqueID , Source Server Mtms and Destination Server MTMS
     * 
     * @param oldCECMTMS MTMS of the source server
     * @param cECMTMS MTMS of the target server
     * @param vSMTMS MTMS of the re-wired LPAR
     * @throws USMSEventException
     */
    private void fireIEventAfterLparMigrationRewiring(String oldCECMTMS, String cECMTMS, String vSMTMS) throws USMSEventException {

        // The lookup uses the new MTMS. If the update is not yet visible, no event is sent.
        ResourceInstance targetLparResourceInstance = getVSRI(vSMTMS);

        if (targetLparResourceInstance == null) {
            logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to fetch target LPAR resource instnace ,IEVENT creation failed post re-wiring of LPAR " + vSMTMS);
            return;
        }

        Property virtualServeruniqueidProp = targetLparResourceInstance.getProperty("VirtualServerUniqueID");
        // The event is only sent when the unique ID is present and non-empty.
        if (virtualServeruniqueidProp == null || virtualServeruniqueidProp.getValue() == null
                || virtualServeruniqueidProp.getValue().isEmpty()) {
            logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to fetch virtual server unique ID ,IEVENT creation failed post re-wiring of LPAR " + vSMTMS);
            return;
        }
        Property oidProperty = targetLparResourceInstance.getProperty("OID");
        // The OID must be a Long because it becomes the event's source object ID.
        if (oidProperty == null || oidProperty.getValueObject() == null
                || !(oidProperty.getValueObject() instanceof Long)) {
            logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to fetch LPAR Resource instance OID ,IEVENT creation failed post re-wiring of LPAR " + vSMTMS);
            return;
        }
        String ieventFamily = "DPSM";

        // Create the event qualifiers
        String[] ieventQualifiers = { "VirtualServer", "HSC Events", "Migration Done" };

        // Event severity
        short severity = 4;

        int category = 0;
        int flags = 0;

        int groupid = 0;

        String virtualServeruniqueid = virtualServeruniqueidProp.getValue();
        long lparResourceInstanceOid = ((Long)oidProperty.getValueObject()).longValue();

        String eventText = null;

        // Create the IEvent type
        USMSEventType usmsEventType = new USMSEventType(
            ieventFamily,
            ieventQualifiers,
            Locale.getDefault(),
            null);

        ArrayList<USMSEventDetail> eventDetails = new ArrayList<USMSEventDetail>();
        eventDetails.add(new USMSEventDetail("VirtualServerUniqueID", virtualServeruniqueid));
        eventDetails.add(new USMSEventDetail("Source Server MTMS", oldCECMTMS));
        eventDetails.add(new USMSEventDetail("Target Server MTMS", cECMTMS));

        eventText = "Virtual Server Migration Complete of" + virtualServeruniqueid + " from Source Server" + oldCECMTMS + " to Target Server" + cECMTMS;
        IEvent iEvent = new USMSEvent(usmsEventType, severity, category, flags, groupid,
            lparResourceInstanceOid, eventText, null, eventDetails);

        // Queueing failures are logged and swallowed; only event construction can throw to the
        // caller.
        try {
            // Queue the event on the EventQueue through the EventRouter
            Activator.getEventRouterService().queueEvent(iEvent);
        } catch (Exception ex) {
            logger.log(Loggable.Level.SEVERE, "\n\nR Exception caught while sending event", ex);
        }
    }

    /**
     * Returns the first endpoint whose virtual server unique ID matches me and whose OID differs
     * from it. Returns null when me is null, the ID property is missing, or no other endpoint
     * matches. Each match is cast to IManageableEndpoint.
     */
    public IManageableEndpoint getAnotherLPARMEPWithSameVirtualServerUniqueId(IManageableElement me) {
        IManageableEndpoint target_mep = null;
        if (me == null) {
            logger.log(Loggable.Level.SEVERE, "Invalid argument,me= " + me);
            return null;
        }
        if (me.getProperty("VirtualServerUniqueID", Locale.getDefault()) == null) {
            logger.log(Loggable.Level.WARNING, "VirtualServerUniqueID is null, Unable to find another LPAR with same VirtualServerUniqueID");
            return null;
        }
        String virtualserveruniqueid = me.getProperty("VirtualServerUniqueID", Locale.getDefault()).getValue();
        long source_oid = me.getObjectID();
        List<IManageableElement> meps = getAllManageableEndpointsByVirtualServerUniqueID(virtualserveruniqueid);
        if (meps.size() > 0) {
            for (int i = 0; i < meps.size(); i++) {
                IManageableEndpoint temp_mepp = (IManageableEndpoint) meps.get(i);

                // Skips me itself, which always shares its own unique ID.
                if (temp_mepp.getObjectID() == source_oid) { 
                    continue;
                } else {
                    target_mep = temp_mepp;
                    return target_mep;
                }
            }
            return target_mep;
        } else {
            return target_mep;
        }
    }

    /**
     * Removes an LPAR Server resource from the caching service while holding blockRCSMES, so it
     * cannot overlap other code that locks the same object. Any Throwable, including one from a
     * null argument, is logged and not rethrown.
     */
    public void deleteLparFromDCM(ResourceInstance resourceInst) {
        synchronized(blockRCSMES) {
            logger.entering("Entering deleteLpar() method");
            
            try {
                Property nameprop = resourceInst.getProperty("Name");
                Property displaynameprop = resourceInst.getProperty("DisplayName");
                logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: Deleting LPar resource Name=" +
                    (nameprop != null ? nameprop.getValue() : "null") +
                    " DisplayName=" + (displaynameprop != null ? displaynameprop.getValue() : "null"));
                // get the resource caching service
                ResourceCachingService resourceCachingService =
                    Activator.getResourceCachingService();

                if (resourceCachingService == null) {
                    logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available.");
                    // This early return skips the exiting log line.
                    return;
                }

                ResourceReference resourceReference =
                    resourceInst.getResourceReference();

                // remove the Server resource from RCS
                resourceCachingService.removeResource(resourceReference);
                logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: Resource Instance deleted. ");

            } catch(Throwable th) {
                logger.log(Loggable.Level.SEVERE, "Caught throwable while deleting LPAR from DCM", th);
            }
            logger.exiting("Exiting deleteLpar() method");
        }

    }
}
