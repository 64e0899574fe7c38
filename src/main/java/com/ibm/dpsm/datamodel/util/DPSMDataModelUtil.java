/*
 * Keeps the platform's resource model and its manageable endpoints in step with what the core
 * runtime reports for CECs, their LPARs and frames. The westbound CECManagement, FrameManagement
 * and DiscoveryManagement interfaces supply property sets, DataModelManagerImpl transforms them
 * into PInstance objects, and the update, create and delete methods write those values onto
 * endpoints or into ResourceInstance collections through the resource caching service. Writers
 * serialise on the static blockRCSMES monitor, and Java monitors are reentrant, so nested update
 * calls take it again without blocking themselves. The resynchDemon field names one thread as the
 * resync thread, and several methods narrow what they change when they run on it. Most lookups
 * build filter strings from machine type, model, serial number and VMID, and accept a result only
 * when exactly one endpoint matches.
 */
package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.MigrationState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.ResyncDataModelState;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECPartitionNameProperty;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.FspConfigProperty;
import com.ibm.dpsm.api.keys.FspRedundantFspProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.api.util.StateConverter;
import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.constants.EventManagementFilter;
import com.ibm.dpsm.event.consumer.DeleteEventProcessingState;
import com.ibm.dpsm.event.consumer.DeleteEventProcessor;
import com.ibm.dpsm.event.consumer.LPARMEPHandler;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRouterUtil;
import com.ibm.dpsm.event.core.ResynchThreadStatus;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.plugin.westbound.services.WestboundService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventDetail;
import com.ibm.usmi.kernel.events.USMSEventException;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.properties.DetailedStateProperty;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

/**
 * This is a utility class for Model related activities.  <br>
 * It is used as a singleton through 'onlyInstance'.
 * <p>
 * Brings data model resources back in line with discovery results. It sets the access state of
 * each remote service access point, and the operating state of CEC, LPAR and frame endpoints.
 * <p>
 * Keeps LPAR resources in step with the CEC, and creates, updates and deletes LPAR elements. Every
 * method that writes while holding blockRCSMES uses this one shared lock.
 * <p>
 * Helpers that keep the resource data model (DCM) in step with LPAR changes. They re-wire a
 * migrated LPAR onto its new CEC and remove LPAR resources; deleteLparFromDCM serialises on
 * blockRCSMES.
 * <p>
 * Utility that makes the Data Model calls to the Director platform.
 */
public class DPSMDataModelUtil {

    /**
     * Supplies the logger name below, so the logger is keyed by this package rather than by the
     * class.
     */
    private static final String PACKAGE_NAME = DPSMDataModelUtil.class.getPackage().getName();

    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

    /**
     * Holds the lazily created single instance; only onlyInstance() assigns it, and it does so
     * inside the class-level lock.
     */
    private static DPSMDataModelUtil self = null;
	
    /**
     * Property whose timestamp getLastModifedTimeGapInMinutes parses to find how many minutes an
     * LPAR resource has gone unchanged.
     */
    private static final String CHANGED_DATE = "ChangedDate";
    
    /**
     * Consumer name passed to PEventRouterUtil.isEventPending, so deleteLparNotInHMC can hold back
     * a delete while events for the LPAR are still queued for that consumer.
     */
    private static final String MESP_EVENT_CONSUMER_NAME = "MESPEventConsumerImpl";

	/**
	 * Public and static, so other classes can synchronise on the same monitor as the writers here.
	 * Because Java monitors are reentrant, a thread holding it can call another locking helper in
	 * this class, such as updateMEPProperties calling updateMEPProperty, without blocking on
	 * itself.
	 */
	public static final Object blockRCSMES = new Object();

    /**
     * Creates the instance on the first call. The static synchronized modifier stops two threads
     * from both seeing self as null and each building an instance.
     */
    public static synchronized DPSMDataModelUtil onlyInstance() {
        if (self == null) {
            self = new DPSMDataModelUtil();
        }
        return self;
    }

    /**
     * Private, so onlyInstance is the only way to obtain an instance; construction does nothing
     * but log.
     */
    private DPSMDataModelUtil() {
        logger.log(Level.INFO, "Creating DPSMDataModelUtil instance");
    }

    /**
     * Copies a transformed CEC instance onto the existing physical server endpoint found by
     * machine type, model and serial number. It never creates an endpoint: when no single
     * non-virtual Server endpoint matches, it logs a warning and returns. The lookup and the write
     * both run under blockRCSMES, so they cannot interleave with a resync or delete that works on
     * the same endpoint.
     */
    public void updateCecInDCM(PInstance transformedInstance) {
		synchronized (blockRCSMES) {
			String machineType = null;

			String modelNumber = null;
			
			String serialNumber = null;
			
			Map<String, Object> allTransformedProperties = null;

			if (transformedInstance == null) {
				logger.log(Level.WARNING, "Transformed Instance is null");
				return;
			}

			logger
					.log(
							Level.INFO,
							"DPSMDataModelUtil: Updating CEC in DCM: "
									+ transformedInstance.getDump());

			// The keys read below are target model names such as MachineType, Model and
			// SerialNumber, not the core runtime's CECProperty or FrameProperty names, because the
			// instance has already been transformed.
			allTransformedProperties = transformedInstance.getProperties();


			machineType = (String) allTransformedProperties
					.get("MachineType");

			modelNumber = (String) allTransformedProperties
					.get("Model");
					
			serialNumber = (String) allTransformedProperties
					.get("SerialNumber");

			if ((machineType == null) && ((modelNumber == null) && (serialNumber == null))) {
				logger
						.log(Level.WARNING,
								"MachineType or Model or SerialNumber is null");
				return;
			}

            // getPhysicalServerByMTMS returns a result only when exactly one non-virtual Server
            // endpoint matches. A duplicated CEC and a missing CEC both end in the warning branch
            // below.
            IManageableElement me = getPhysicalServerByMTMS(machineType, modelNumber, serialNumber);
                
            if ((me != null) && me instanceof IManageableEndpoint) {

                // updateMEPProperties takes blockRCSMES again; the reentrant monitor lets this
                // thread in, since it already holds it.
                updateMEPProperties((IManageableEndpoint)me, transformedInstance);

				logger.log(Level.INFO, "DPSMDataModelUtil: Cec Updated"
                        + " :  machine type-->" + machineType
                        + " model-->" +  modelNumber
                        + " serialNumber-->" + serialNumber);

			} else {

				logger.log(Level.WARNING,
						"DPSMDataModelUtil: Resource Instance Server not found");
			}
		}
	}

    /**
     * Frame counterpart of updateCecInDCM. It looks up the PowerUnit endpoint by machine type,
     * model and serial number and copies the transformed values onto it. When the lookup fails, it
     * only logs; no endpoint is created.
     */
    public void updateFrameInDCM(PInstance transformedInstance) {
		synchronized (blockRCSMES) {
			String machineType = null;

			String modelNumber = null;
			
			String serialNumber = null;
			
			Map<String, Object> allTransformedProperties = null;

			if (transformedInstance == null) {
				logger.log(Level.WARNING, "Transformed Instance is null");
				return;
			}

			logger.log(Level.INFO,
					"DPSMDataModelUtil: Updating Frame in DCM  "
                            + transformedInstance.getDump());

			allTransformedProperties = transformedInstance.getProperties();

			machineType = (String) allTransformedProperties
					.get("MachineType");

			modelNumber = (String) allTransformedProperties
					.get("Model");
					
			serialNumber = (String) allTransformedProperties
					.get("SerialNumber");

            logger.log(Level.INFO,
                       "machineType=" + machineType
                       + " modelNumber=" + modelNumber
                       + " serialNumber=" + serialNumber);

			if ((machineType == null) &&  ((modelNumber == null) && (serialNumber == null)) ) {
				logger
						.log(Level.WARNING,
								"MachineType or Model or SerialNumber is null");
				return;
			}

            // The PowerUnit lookup has no Virtual condition, unlike the Server lookups. It still
            // needs exactly one match to return anything.
            IManageableElement me = getPowerUnitByMTMS(machineType, modelNumber, serialNumber);
            
			if ((me != null) && me instanceof IManageableEndpoint) {
	            
                updateMEPProperties((IManageableEndpoint)me, transformedInstance);
                logger.log(Level.INFO, "DPSMDataModelUtil: Frame Updated "
                    +":machine type-->" + machineType
                    + " model-->" + modelNumber
                    + " serialNumber-->" + serialNumber);
        
			} else {
				logger.log(Level.WARNING,
						"DPSMDataModelUtil: " + "Resource Instance Server not found");
            }
        }	
	}

    /**
     * Updates the LPAR endpoint identified by machine type, model, serial number and VMID, and may
     * create the endpoint when it is missing. Three checks gate creation: the thread test, a live
     * lookup in the core runtime, and a search for any other endpoint with the same
     * VirtualServerUniqueID. Only when all three allow it does createLparInDCM run, still inside
     * the lock held here.
     */
    public void updateLParInDCM(PInstance transformedInstance) {
		synchronized (blockRCSMES) {
			String machineType;

			String modelNumber;
			
			String serialNumber;
            
            String vmid;

			Map<String, Object> allTransformedProperties = null;

			if (transformedInstance == null) {
				logger.log(Level.SEVERE, "Transformed Instance is null");
				return;
			}

			logger.log(Level.INFO,
					"DPSMDataModelUtil: Updating LPar in DCM "
                            + transformedInstance.getDump());

			allTransformedProperties = transformedInstance.getProperties();

			machineType = (String) allTransformedProperties
					.get("MachineType");

			modelNumber = (String) allTransformedProperties
					.get("Model");
					
			serialNumber = (String) allTransformedProperties
					.get("SerialNumber");
                    
            vmid = (String) allTransformedProperties
					.get("VMID");


            logger.log(Level.INFO,
                       " machineType= " + machineType
                       + " modelNumber=" + modelNumber
                       + " serialNumber=" + serialNumber
                       + " vmid=" + vmid);

			// All four identifiers go into the lookup filter, so any one of them missing stops the
			// update before a query is built.
			if ((machineType == null) || (modelNumber == null) || ((serialNumber == null)  || (vmid == null) )) {
				logger
						.log(Level.SEVERE,
								"MachineType or Model or SerialNumber or vmid is null");
				return;
			}

            // A null result covers both no match and several matches. Either way the create path
            // below is considered.
            IManageableElement me = getVirtualServerByMTMS(machineType, modelNumber, serialNumber, vmid);

            if ((me != null) && me instanceof IManageableEndpoint) {

                updateMEPProperties((IManageableEndpoint)me, transformedInstance);
				
                logger
						.log(
								Level.INFO,
								"DPSMDataModelUtil: Virtual Server Updated :" +
                               ":machine type-->" + machineType
                               + "model-->" + modelNumber
                               + "serialNumber-->" + serialNumber
                               + "vmid-->"  + vmid);

			} else {

				logger.log(Level.WARNING,"Virtual Server not found with vmid=" + vmid);

				// Create the missing MEP only from the resynch thread or when no resynch runs,
				// and only if the LPAR is still known to the core runtime
              	if (!(resynchDemon == Thread.currentThread().getId()
                      || !ResynchThreadStatus.getInstance().getStatus())
                     || !isLparStillExistInCR(machineType, modelNumber, serialNumber, vmid)) {
                     return;
                }
               	logger.log(Level.WARNING,"Virtual Server exists in CR, but LPAR MEP not found with vmid=" + vmid); 
                // Without a unique ID there is nothing to search for duplicates, so the endpoint
                // is created at once.
                if (transformedInstance.getProperty("VirtualServerUniqueID") == null)
				{
					logger.log(Level.INFO,"VirtualServerUniqueID is null, Unable to find another LPAR with same VirtualServerUniqueID");
					logger.log(Level.INFO, ", Creating LPAR MEP for transformed instance="
						+ transformedInstance.getDump());
					createLparInDCM(transformedInstance);
					return;
				}
				String virtual_server_unique_id = (String) transformedInstance.getProperty("VirtualServerUniqueID");
				logger.log(Level.INFO,"The value of virtual_server_unique_id is " + virtual_server_unique_id);
				// onlyInstance() is this same object. Any endpoint carrying this unique ID
				// suppresses the create, whatever CEC or VMID it has; only an empty list leads to
				// createLparInDCM.
				List manageableEndPoints = DPSMDataModelUtil.onlyInstance().
					getAllManageableEndpointsByVirtualServerUniqueID(virtual_server_unique_id); 
		         if(manageableEndPoints.size()==0) {
					logger.log(Level.INFO, ", Creating LPAR MEP for transformed instance="
						+ transformedInstance.getDump());
					createLparInDCM(transformedInstance);
				}
				else {
					logger.log(Level.WARNING, manageableEndPoints.size()
					+ " MEP found. Skipping create. Other MEPs with same virtual server unique id "+virtual_server_unique_id+"found");
				}
			}
    
        }
    }

	/**
	 * Asks the core runtime whether the CEC still knows the LPAR with this VMID: a non-null
	 * partition user name from getLparName means it does. Any exception counts as not present,
	 * including the NullPointerException a missing CECManagement would cause, so callers treat a
	 * failed query as the LPAR being gone. The internal name is built only for the log lines; VMID
	 * 5 on CEC MT1-M01*SN001 gives 5*MT1-M01*SN001.
	 */
	private boolean isLparStillExistInCR(String machineType, String modelNumber, String serialNumber, String vmid) {
        boolean isLPARExist = false;
        String lparInternalName = vmid + "*" +  machineType + "-" + modelNumber + "*" + serialNumber;
        // The CEC element ID uses the MachineType-Model*SerialNumber form, e.g. MT1-M01*SN001.
        String cecMtms = machineType + "-" + modelNumber + "*" + serialNumber;
        try{
            CECManagement cecMgmt = getCECManagement();
            ElementID cecelementID = new ElementID(cecMtms, ElementType.TYPE_PHYSICAL_SERVER);
            String lparUserName = cecMgmt.getLparName(cecelementID, vmid);
            if (lparUserName!= null) {
                isLPARExist = true;
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "LPAR exists at core runtime, LPAR_INTERNAL_NAME=" +
                                            lparInternalName + " LparUserName=" + lparUserName);
                }
            }
        } catch(Exception e) {
            isLPARExist = false;
            logger.log(Level.FINER, "Error while fetching LPAR from core run time,  LPAR_INTERNAL_NAME="
                       + lparInternalName, e);
        }
        return isLPARExist;
    }




    /**
     * Entry point for frame data that comes straight from the core runtime. It keeps only the
     * frame name, display name and state, transforms them from the physical frame object type to
     * its resource type, and hands the result to the PInstance overload. A transform failure is
     * logged and then ends the call through the null check, so nothing is written.
     */
    @SuppressWarnings("unchecked")
    public void updateFrameInDCM(PropertySet<FrameProperty> propset) {
        synchronized (blockRCSMES) {
            logger.entering("Inside updateFrameInDCM Method");
            if (propset == null) {
                logger.log(Level.SEVERE, "FrameProperty PropertySet is null");
                return;
            }
            Map<String, Object> propertiesList = getFramePropertyList(propset);
            
            PInstance fromInstance =
                    new PInstance(PEntityType.TYPE_PHYSICAL_FRAME.makeObjectType(), propertiesList);
            
            // The transform runs while blockRCSMES is held, so other writers wait for it as well
            // as for the endpoint update.
            DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
            
            PInstance transformedInstance = null;
            try {
                transformedInstance = dataModelManager.transformInstance(fromInstance,
                                                                         PEntityType.TYPE_PHYSICAL_FRAME.makeResourceType());
                logger.log(Level.INFO, "Frame transformedInstance=\n" +
                                       transformedInstance);
            } catch (DataModelException e) {
                logger.log(Level.SEVERE, "DataModel Exception for transforming data model", e);
            }
            
            if (transformedInstance == null) {
                logger.log(Level.SEVERE, "Transformed Instance is null");
                return;
            }

            updateFrameInDCM(transformedInstance);
		}
	}


    /**
     * Entry point for LPAR property sets from the core runtime. It filters the set to the
     * properties EventManagementFilter lists, transforms the result to the virtual server resource
     * type, then updates or creates the endpoint and passes the same instance to
     * LPARMEPHandler.handleRemoteRestart. Its name differs from updateLParInDCM only in the case
     * of one letter; the two take different argument types.
     */
    @SuppressWarnings("unchecked")
    public void updateLparInDCM(PropertySet<LPARProperty> propset) {
  	    synchronized (blockRCSMES) {
            logger.entering("Inside updateDCM Method");
            if (propset == null) {
                logger.log(Level.WARNING, "Inside synchronizeDCM-- LPARProperty PropertySet is null");
                return;
            }

            Map<String, Object> lparPropertyMap = getFilteredLPARPropertyMap(propset);
            PInstance fromInstance =
                    new PInstance(PEntityType.TYPE_VIRTUAL_SERVER.makeObjectType(), lparPropertyMap);


            DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
            PInstance transformedInstance = null;
            try {
                transformedInstance = dataModelManager.transformInstance(fromInstance,
                                                                         PEntityType.TYPE_VIRTUAL_SERVER.makeResourceType());
                logger.log(Level.INFO, "LPAR transformedInstance=\n" +
                                       transformedInstance);
            } catch (DataModelException e) {
                logger.log(Level.SEVERE, "DataModel Exception for transforming data model.", e);
            }

            if (transformedInstance == null) {
                logger.log(Level.INFO, "Transformed Instance is null");
                return;
            }

            // The resynch thread skips LPARs that are changing state or migrating
            if (resynchDemon != Thread.currentThread().getId() || !isLPARInTransistionalState(lparPropertyMap)) {
              
                // Threads other than the resynch thread never reach the transitional check,
                // because the || stops at its first true operand. Event-driven updates therefore
                // always go through, and handleRemoteRestart runs after the update while the lock
                // is still held.
                updateLParInDCM(transformedInstance);
                LPARMEPHandler.handleRemoteRestart(transformedInstance);
            }
        
        }
        
    }

    /**
     * Returns true when the filtered map shows the LPAR starting, shutting down or stopping, or in
     * any migration state other than completed, aborted or invalid. A map that has neither key
     * counts as stable, so an LPAR whose state was filtered out or not reported is resynched. The
     * keys are LPARProperty enum names, which is how getFilteredLPARPropertyMap builds the map.
     */
    private boolean isLPARInTransistionalState(Map<String, Object> lparPropertyMap) {
        String lparName =  (String) lparPropertyMap.get(LPARProperty.INTERNAL_NAME.name());
        if (lparPropertyMap.get(LPARProperty.PARTITION_PRIMARY_STATE.name()) != null) {
            PrimaryState lparPrimaryState = (PrimaryState) lparPropertyMap.get(LPARProperty.PARTITION_PRIMARY_STATE.name());
            if (lparPrimaryState.equals(PrimaryState.STARTING) ||
                lparPrimaryState.equals(PrimaryState.SHUTTING_DOWN) ||
                lparPrimaryState.equals(PrimaryState.STOPPING)) {
                logger.log(Level.INFO, "LPAR " + lparName + " is in " +
                                       lparPrimaryState + " state, skipping its resynch");
                return true;
            }
        }
        if (lparPropertyMap.get(LPARProperty.MIGRATION_STATE.name()) != null) {
            MigrationState lparMigrationState = (MigrationState) lparPropertyMap.get(LPARProperty.MIGRATION_STATE.name());
            if (!lparMigrationState.equals(MigrationState.MIGRATION_STATE_COMPLETED) &&
                !lparMigrationState.equals(MigrationState.MIGRATION_STATE_ABORTED) &&
                !lparMigrationState.equals(MigrationState.MIGRATION_STATE_INVALID)) {
                logger.log(Level.INFO, "Migration is in progress (" + lparMigrationState + ")" +
                                        " for LPAR " + lparName + ", skipping its resynch");
                return true;
            }
        }
        return false;
    }

    /**
     * Full resync under the shared lock, in a fixed order. First, the CEC and frame endpoints
     * whose access state is Unknown or Locked are marked not available. Then resynchronize sets
     * remote service access points from the live connection states and resyncs the reachable CECs,
     * their LPARs and the frames. Because the marking comes first, a CEC that has reconnected gets
     * its operating state written again by the later pass.
     */
    public void resynch() {
        synchronized (blockRCSMES) {
        	logger.log(Level.INFO, "Entering resynch method");
        	syncup_coreruntime_cecs();
			syncup_coreruntime_frames();
        	resynchronize();
        	logger.log(Level.INFO, "exiting resynch method");
        }
    }

    /**
     * Does not take blockRCSMES itself. The endpoint writes it triggers through this class's
     * update methods each take the lock on their own, while the access point changes are made
     * without it.
     */
    public void resynchCECsAndLPARs() {
        logger.entering("Entering resynchCECsAndLPARs method");
        resynchronizeBasedOnCECOPState();

        logger.exiting("exiting resynchCECsAndLPARs method");
    }
    
    /**
     * Progress per element, keyed by the untrimmed system ID. resynchByElementID stores RUNNING
     * before the work and COMPLETE after it, and nothing in this class removes entries.
     */
    public static HashMap<String, ResyncDataModelState> RESYNC_MAP = new HashMap<String, ResyncDataModelState>();
    
    /**
     * Thread id of the thread that runs the resync; methods compare it with
     * Thread.currentThread().getId(). Java thread ids are positive, so the initial zero matches no
     * thread until a real id is assigned.
     */
    public long resynchDemon = 0;

    /**
     * Synchronizes CEC and LPAR objects with the CEC state and connection
     * state reported by the core runtime.
     */
    private void resynchronizeBasedOnCECOPState() {
        // Differs from resynchCECSAndLPARS in reading the CEC state first. CECs that are starting
        // or stopping are skipped, and the CEC endpoint's operating and detailed states are
        // written here, before resynchCECByMTMS, rather than inside resynch_cec_lpars.
        DiscoveryManagement discoveryManagement = getDiscoveryManagement();
        if (discoveryManagement == null) {
            logger.log(Level.SEVERE, "DiscoveryManagement is null");
            return;
        }
        try {
            // Each CEC is handled inside its own try block in the loop below, so a failure on one
            // CEC is logged and the loop moves on to the next.
            ElementID[] cecelementIDs = discoveryManagement.getCECs();
            logger.log(Level.INFO, "Num of CECs got from discoveryManagement= " + cecelementIDs.length);
            // Check if any CEC MEP in director is not present in core runtime. If yes, then update their MEPs' operating state to non-operational/ Unavailable
            updateMEPsNotInCoreRuntime(cecelementIDs);
            // The length check keeps an empty discovery result out of the loop. CECs missing from
            // discovery were already marked by updateMEPsNotInCoreRuntime.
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
						// A CEC that the delete processor marks DO_NOT_DELETE_MEP is skipped
						// entirely, so neither its access points nor its endpoint change in this
						// pass.
						if (deleteEventProcessingState != null
								&& DeleteEventProcessingState.DO_NOT_DELETE_MEP.equals(deleteEventProcessingState)) {
							logger.log(Level.FINE, "Not synching CEC: " + cecElementID + "as Failover in progress for it.");
							continue;
						}
						/* -- No changes in HMC setup or no event from core runtime */

                        /* Create new CEC ElementID with systemID trimmed of any white spaces at the end */
                        ElementID cecelementID = new ElementID(cecElementID, ElementType.TYPE_PHYSICAL_SERVER);
                        String cecElementIDStr = cecelementID.getSystemID().trim();
                        
                        // Read the CEC state; depending upon the host connection state, call resync
                        PropertySet<CECProperty> cecproperty = 
                        	getCECManagement().getCECProperties(cecelementID, new String[] { CECProperty.CEC_STATE.name(), CECProperty.DEFRAG_STATE.name() });
                        // Only CEC_STATE and DEFRAG_STATE are requested. The state alone feeds the
                        // operating state, and both together feed the detailed state.
                        CECState cecstate = (CECState)cecproperty.get(CECProperty.CEC_STATE).getValue();
                        PrimaryState primary_state = StateConverter.getCecPrimaryState(cecstate);

                        Property newOperatingState = new OperatingStateProperty(Integer.valueOf(primary_state.getState()), Locale.getDefault());

                        // The transient test compares the Value of OperatingStateProperty objects
                        // built from the starting and stopping primary state constants. It holds
                        // whenever the CEC's converted primary state yields either of those
                        // values, and such a CEC is skipped for this run.
                        boolean isInTransientState = (newOperatingState.getValue().equals(new OperatingStateProperty(Integer.valueOf(CoreRuntimeAPIWrapper.CEC_PRIMARY_STATE_STARTING), Locale.getDefault()).getValue())
                                || newOperatingState.getValue().equals(new OperatingStateProperty(Integer.valueOf(CoreRuntimeAPIWrapper.CEC_PRIMARY_STATE_STOPPING), Locale.getDefault()).getValue()));

                        if(isInTransientState) { 
                            logger.log(Level.INFO, "CEC is in tranisent state... skipping");
                            continue;
                        }
                        Short defragValue = (Short) cecproperty.get(CECProperty.DEFRAG_STATE).getValue();
                        DetailedState cecDetailedState = StateConverter.getCecDetailedState(defragValue, cecstate);
                        
                    	// Splitting on '-' or '*' turns MT1-M01*SN001 into MT1, M01 and SN001. A
                    	// part that itself contains either character would shift the fields.
                    	String[] fields = cecElementID.split("\\-|\\*");
                    	String machineType = fields[0];
                    	String model = fields[1];
                    	String serialNum = fields[2];
                        // onlyInstance() is this object, so this is the same as calling
                        // getPhysicalServerByMTMS directly. Null means zero or several matching
                        // CEC endpoints, and then nothing below runs for this CEC.
                        IManageableElement me = onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
                        
                        if (me != null) {
                            me.getProperty("OperatingState", Locale.getDefault());
                            
                            /* Get the latest connection state property sets */
                            PropertySet[] physicalServerPropSet = discoveryManagement.getConnectionState(new ElementID(cecElementID, ElementType.TYPE_PHYSICAL_SERVER));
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
                                        // The connection state arrives as an object whose string
                                        // form is parsed. getCREquivalentDCMState maps only 0 to
                                        // Unlocked, so other states leave the access point as it
                                        // is and do not set access_flag.
                                        Integer temp_access = Integer.parseInt(connStatePropPair.getValue().toString());
                                        String dir_access_state =  getCREquivalentDCMState(temp_access);
                                        if (dir_access_state != null) {
                                            // Update the CR equivalent state
                                            access_flag=true;
                                            netc_rsap.setProperty(new Property("AccessState", dir_access_state));
                                            
                                            logger.log(Level.INFO, "Updating RSAP access state to " + dir_access_state);
                                            // The modified instance is handed to the caching
                                            // service with changeResource. This method does not
                                            // hold blockRCSMES while doing so.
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
                                // me is already known to be non-null here. Only endpoints get
                                // their operating and detailed states written, while the LPAR
                                // resync below runs for any element found.
                                if (me != null && me instanceof IManageableEndpoint) {
                                    updateMEPProperty(me, newOperatingState);
                                    logger.log(Level.INFO, "Updated MEP operating state property of CEC("+ cecElementID+") is "+me.getProperty("OperatingState", Locale.getDefault()).getValue());

                                    updateMEPProperty(me, new DetailedStateProperty(cecDetailedState.getState(), Locale.getDefault()));
                                    logger.log(Level.INFO, "Updated mep Detailed state property of CEC ("+ cecElementID+") state to " + cecDetailedState.getState() );
                                }
                                // resynchCECByMTMS refreshes every LPAR the CEC reports and may
                                // delete LPAR endpoints it no longer reports, through
                                // deleteLparNotInHMC.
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
        // The set difference below compares these names with the keys getCECMTMSFromDirector
        // builds. Both must spell a CEC the same way, MachineType-Model*SerialNumber, for it to
        // count as present.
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
        // Never returns null: a null or empty list gives an empty map. Endpoints missing any of
        // the three identifying values are left out, and when two endpoints give the same MTMS the
        // later one replaces the earlier. MachineType MT1, Model M01 and SerialNumber SN001 give
        // the key MT1-M01*SN001.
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
            if (cecMachineTypeProperty == null || cecMachineTypeProperty.getValue() == null || cecMachineTypeProperty.getValue().isEmpty()
                    || cecModelProperty == null || cecModelProperty.getValue() == null || cecModelProperty.getValue().isEmpty()
                    || cecSerialNumberProperty == null || cecSerialNumberProperty.getValue() == null || cecSerialNumberProperty.getValue().isEmpty()) {
                continue;
            }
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

        
        // Partition names come from the core runtime, so only LPARs it currently reports are
        // repaired. LPARs that exist only in the resource model are not visited.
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
                    partitionNamePropArray = cecMgmt.getPartitionNames(cecElementId);
                    
                    if (partitionNamePropArray != null && partitionNamePropArray.length > 0) {
                       
                     // The array is sized to the partition count. The ids derived from it keep the
                     // same order, and each id is the leading field of a name, e.g.
                     // 5*MT1-M01*SN001 gives VMID 5.
                     lparInternalNameArray = new String[partitionNamePropArray.length];
                        int i=0;
                        for(PropertySet<CECPartitionNameProperty> partitionNameProp: partitionNamePropArray) {
                        	lparInternalNameArray[i++] = (String)partitionNameProp.get(CECPartitionNameProperty.LPAR_INTERNAL_NAME).getValue();
                        }
                        logger.log(Level.INFO, "CEC with mtms: " + cecMTMS + " has following LPARs:" + Arrays.toString(lparInternalNameArray));
                        
                      //conversion of lparInternalNames to lparIds
                      String[] lparIdArray = getLparIdsFromInternalName(lparInternalNameArray);

                        logger.log(Level.FINER, "CEC with mtms: " + cecMTMS + " has following LPARs(Ids):" + Arrays.toString(lparIdArray));
                        
                   String[] fields = cecElementIdStr.split("\\-|\\*");
                   String machineType = fields[0].trim();
                    String model = fields[1].trim();
                   String serialNum = fields[2].trim();
                        for (String lparId : lparIdArray) {
                            // Each LPAR is repaired in its own try block, so one failure is logged
                            // and the remaining LPARs are still repaired.
                            try {
                                logger.log(Level.FINER, "Repair LPAR with lparId: " + lparId + ", if required.");
                     // The name rebuilds the LPAR MTMS as VMID*MachineType-Model*SerialNumber,
                     // e.g. 5*MT1-M01*SN001. getVSRI and getVSSRI look that form up by Name.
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
        
        // The caching service is checked first because every lookup and the final write below go
        // through it.
        ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
        
        if (resourceCachingService == null) {
            logger.log(Level.SEVERE, "Resource Caching Service is not available. Can't repair LPAR");
            return;
        }
                       
         String lparMTMS = fullName;
         
         // The LPAR's Server instance must already exist. This method repairs the links around
         // that instance but never creates the instance itself.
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
       
            // Without the hosting CEC instance there is nothing to attach the hosts link to, so
            // the repair of this LPAR stops here.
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
         
      // The CEC instance, the LPAR instance and a filter string that narrows the LPAR side to this
      // VMID and CEC together select the existing hosts links.
      RelationshipInstance[] hostsRelationshipInstances = RCSAPIWrapper.getRelationships(
                                                  superiorInstance,
                                                  null, // role1
                                                  lparRInstance,
                                                  lparQueryString,// queryString_forResource
                                                  "hosts");
        if (hostsRelationshipInstances == null || hostsRelationshipInstances.length == 0) {
         final NullPointerException nf = new NullPointerException("Hosts Relationship not found. machineType=" + machineType + " model=" + model + " serialNum=" + serialNum + " lparId=" + lparId
                  + " hostsRelationshipInstances=" + hostsRelationshipInstances);
                logger.log(Level.SEVERE, "Hosts Relationship Instance not found.", nf);
                logger.log(Level.INFO,"Hosts Relationship not found, Creating a new one...");
                // The new hosts link only joins the collection. Nothing is written until
                // updateResourceCollection runs at the end, and that happens only if something was
                // added.
                RelationshipInstance hostsRelationship = createHostsRelationship(lparRInstance, superiorInstance);
                resourceCollection.addRelationshipInstance("hosts", hostsRelationship);
                logger.log(Level.INFO,"Created new Hosts relationship and added to resourceCollection");
            persistCollection = true;
            }
        /* ---------------------------------------------------------------- */
        /* Get definedUsing relationship instance */
        /* ---------------------------------------------------------------- */
      String lparType = lparRInstance.getProperty("MachineType").getValue();

        //Resource Instance for Virtual System Settings(VSS)
      ResourceInstance vssRInstance = getVSSRI(lparMTMS);
      
        // A missing VSS instance is built in memory by createVSSFORVSRI. It is added to the
        // collection only in the definedUsing branch below, together with its link.
        if (vssRInstance == null) {
         final NullPointerException nf = new NullPointerException("VSS Instance not found.  lparMTMS=" + lparMTMS);
         logger.log(Level.SEVERE, "VSS instance is null.  lparMTMS=" + lparMTMS, nf);

            logger.log(Level.INFO, "Creating new VSS RI");
            vssRInstance = createVSSFORVSRI(lparMTMS, lparType, lparRInstance);
            logger.log(Level.INFO, "Created new VSS RI");
        
            persistCollection = true;
        }
        
       
        // Finds the existing definedUsing links from the LPAR, narrowed by the same filter string,
        // to this VSS instance.
        RelationshipInstance[] definedUsingRelationshipInstances = RCSAPIWrapper.getRelationships(
                                                           lparRInstance,
                                                           lparQueryString, // queryString_forResource1
                                                           vssRInstance,
                                                           null, // queryString_forResource2
                                                           "definedUsing");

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
        
        if(performsRInstances == null || performsRInstances.length == 0){
         final NullPointerException nf = new NullPointerException("Performs relationship not found. performsRInstance=" +  performsRInstances);

            logger.log(Level.SEVERE, "Performs relationship not found", nf);
            // A new VirtualContainer SystemRole instance is built each time a performs link is
            // missing.
            final ResourceInstance sRole = new ResourceInstance("VirtualContainer", null, "SystemRole", true);
            sRole.setProperty(new Property ("Name", "VirtualContainer", 1));
        resourceCollection.addResourceInstance("SystemRole", sRole);
            
            RelationshipInstance systemRoleRelationshipIntance = createPerformsRelationship(lparRInstance, sRole);
            resourceCollection.addRelationshipInstance("performs", systemRoleRelationshipIntance);
            persistCollection = true;
        }
        
        // One updateResourceCollection call writes every missing piece together; when nothing was
        // missing, no write happens at all.
        if (persistCollection) {
            logger.log(Level.INFO, "Repairing relationship by updating RCS with new resourceCollection");
            resourceCachingService.updateResourceCollection(resourceCollection);
            logger.log(Level.INFO, "Repaired relationship by  RCS updated with new resourceCollection");
            persistCollection = false;
        }
    }

    /**
     * Builds a hosts link from the CEC to the LPAR. Its ResourceReference objects are made from
     * each instance's Name value and resource id, both typed Server, and the link is marked as
     * existing. Both instances must have a Name property, since getValue is called on it directly.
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

        relationshipIntance.setRelationshipId(String.valueOf(System.identityHashCode(relationshipIntance)));

        logger.log(Loggable.Level.FINE,"Created Hosts Relationship Resource Instance");
        return relationshipIntance;

    }

    /**
     * Links the LPAR Server instance to its VirtualSystemSettings instance. The instances
     * themselves are passed as source and target rather than ResourceReference objects, and the id
     * is the identity hash code, as for the hosts link.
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
     * Links the LPAR to its SystemRole instance. Unlike the other two builders, it sets no
     * relationship id.
     */
    private RelationshipInstance createPerformsRelationship(ResourceInstance lparRInstance, ResourceInstance sRole)
            throws ResourceCollectionException {
        RelationshipInstance systemRoleRelationshipIntance = new RelationshipInstance(null, "performs");
        systemRoleRelationshipIntance.setSourceReference(lparRInstance);
        systemRoleRelationshipIntance.setTargetReference(sRole);

        return systemRoleRelationshipIntance;
    }

    private void resynchronize() {
        // Runs the connection-driven resync for CECs and their LPARs, logs the resulting access
        // states, then does the same for frames. A missing DiscoveryManagement skips all three
        // steps.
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
        try {           
            // Unlike resynchronizeBasedOnCECOPState, this pass does not read the CEC state before
            // touching the access points. The state is written later, by resynch_cec_lpars.
            ElementID[] cecelementIDs = discoveryManagement.getCECs();
            
            logger.log(Loggable.Level.INFO,"Num of CECs got from discoveryManagement= " + cecelementIDs.length); //$NON-NLS-N$
          
            // Endpoints of CECs that discovery no longer reports are marked not available before
            // the loop starts.
            updateMEPsNotInCoreRuntime(cecelementIDs);

            if ((cecelementIDs != null) && (cecelementIDs.length > 0)) {
                for (int i = 0; i < cecelementIDs.length; i++) {
                    String cecElementID = cecelementIDs[i].getSystemID().trim();
                    
                    try {
                        logger.log(Loggable.Level.INFO,"CEC MTMS:: " + cecElementID);
                        
                        DeleteEventProcessingState deleteEventProcessingState = DeleteEventProcessor.getInstance()
                                .getDeleteEventProcessingState(cecElementID);
                        // CECs in failover are skipped; the else branch holds all the work, so the
                        // loop needs no continue.
                        if ((deleteEventProcessingState != null)
                                && DeleteEventProcessingState.DO_NOT_DELETE_MEP.equals(deleteEventProcessingState)) {
                            logger.log(Loggable.Level.FINE,"Not synching CEC: " + cecElementID + "as Failover in progress for it.");
                        } else {
                            PropertySet[] physicalServerPropSet = discoveryManagement.getConnectionState(
                                    new ElementID(cecElementID, ElementType.TYPE_PHYSICAL_SERVER));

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

                                        // Only connection state 0 produces Unlocked; any other
                                        // value leaves the access point unchanged for this
                                        // connection.
                                        Integer temp_access = Integer.parseInt(connStatePropPair.getValue().toString());
                                        String dir_access_state = getCREquivalentDCMState(temp_access);

                                        if (dir_access_state != null) {
                                            access_flag = true;
                                            netc_rsap.setProperty(
                                                    new com.ibm.sysmgmt.resource.collection.Property("AccessState",
                                                            dir_access_state));
                                            
                                            logger.log(Loggable.Level.INFO,"Updating RSAP access state to " //$NON-NLS-N$
                                                             + dir_access_state);
							    
                                            Activator.getResourceCachingService().changeResource(netc_rsap);
                                        }
                                    } else {
                                        logger.log(Loggable.Level.WARNING,"netc_rsap instance is null"); //$NON-NLS-N$
                                    }
                                }
                            } else {
                                logger.log(Loggable.Level.WARNING,"Physical Server property set not found for CEC ID " + cecElementID);
                            }

                            // resynch_cec_lpars writes the CEC's operating state from its current
                            // core runtime state and then resyncs its LPARs. It runs only when at
                            // least one access point of this CEC was unlocked in this pass.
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
        // Frame counterpart of the CEC pass. For each discovered frame, it unlocks the access
        // points whose connection state is 0 and, when at least one was unlocked, refreshes the
        // frame endpoint through resynchPowerUnitByMTMS.
        try {
            ElementID[] bpcelementIDs = discoveryManagement.getFrames();
            if ((bpcelementIDs != null) && (bpcelementIDs.length > 0)) {
                for (int i = 0; i < bpcelementIDs.length; i++) {
                    // access_flag is declared inside the loop, so it starts false for each frame
                    // and one frame's connections never trigger another frame's refresh.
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
    
    /**
     * Finds the RemoteServiceAccessPoint whose AccessInfo contains the given text, through a LIKE
     * query with wildcards on both sides. A single hit is returned as it is. Among several hits,
     * the one whose AccessInfo equals the text exactly is chosen, and the last such one if several
     * are equal. Null comes back when nothing matches, when several match but none exactly, or
     * when the caching service throws.
     */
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
            // A null array from getResources is treated like no match, and null is returned
            // without a warning.
            ResourceInstance[] rinst = service.getResources(criteria);
            if (rinst != null) {
                if (rinst.length > 0) {
                    if (rinst.length == 1) {
                        rsaptRI = rinst[0];
                    } else {
                        // The LIKE also matches longer addresses that start with this one, e.g.
                        // netc://10.0.0.4 matches netc://10.0.0.41; the exact access info wins.
                        for (ResourceInstance ri : rinst) {
                            if (ri.getProperty("AccessInfo") != null && accessInfo != null && accessInfo.equals(ri.getProperty("AccessInfo").getValue())) {
                                rsaptRI = ri;
                            }
                        }
                        if (rsaptRI == null) {
                            logger.log(Loggable.Level.WARNING,"There are more than one instance exist wrongly in the repository for the search criteria " + sb);
                        }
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
     * Maps a core runtime connection state to the access state string written on access points. 0
     * gives Unlocked, and every other value gives null, which each caller here reads as leave
     * unchanged.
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
        // getAllCECManageableEndPoints returns null when the element service is missing, and the
        // check below turns that into no work.
        List<IManageableElement> cecmeps = getAllCECManageableEndPoints();
        if (cecmeps != null && cecmeps.size() > 0) {
            for (int i = 0; i < cecmeps.size(); i++) {
                IManageableEndpoint cecMep = (IManageableEndpoint) cecmeps.get(i);
                boolean flag = false;
                try{
                    // The loop body runs once per CEC: both branches set flag to true, and an
                    // exception leaves the loop through the catch below.
                    while (flag == false) {
                    final String ACCESS_STATE = "AccessState";
                    
                    Property accessStateProp = cecMep.getProperty(ACCESS_STATE, Locale.getDefault());
                    String accessStatePropValue = accessStateProp.getValue();
                    
                    logger.log(Loggable.Level.INFO,"accessStateProp Value=" + accessStatePropValue 
                                                   + "AccessState DisplayName=" + accessStateProp.getDisplayName()
                                                   + "AccesStateDisplayValue= " + accessStateProp.getDisplayValue());
                    
                    // Only Unknown and Locked count as unreachable. Any other access state leaves
                    // the CEC and its LPARs untouched here.
                    if (accessStatePropValue.equals("Unknown")
                            || accessStatePropValue.equals("Locked")) {
                        //update operational state to not available
                            Property op_prop = new OperatingStateProperty(
                            Integer.valueOf(1),
                            Locale.getDefault());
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
                            
                            if (machineType != null && model != null && serialNumber != null) {
                            // LPARs are taken from the resource model by CEC identity, so LPARs
                            // the core runtime no longer reports are marked as well.
                            List<ResourceInstance> rsList = getAllLparsInDCM(machineType.trim(), model.trim(),
                                    serialNumber.trim());
                                    
                            logger.log(Loggable.Level.INFO,"resynch lpar list size is::" + rsList.size());
                                    
                            if (rsList.size() > 0) {
                                for (ResourceInstance resourceInst : rsList) {
                                    String vmid = resourceInst.getProperty("VMID").getValue();
                                        logger.log(Loggable.Level.INFO,"resynch updating lpar op state to not available vmid is::" + vmid);
                                    // Each LPAR's endpoint is fetched again by VMID. A lookup that
                                    // finds none or several returns null, and that LPAR is
                                    // skipped.
                                    IManageableEndpoint lpar_mep = (IManageableEndpoint) getVirtualServerByMTMS(
                                            machineType, model, serialNumber, vmid);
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
        // Unlike the CEC version, frames have no LPARs to mark, so only the frame endpoint
        // changes.
        List bpcmeps = getAllPowerUnitManageableEndPoints();
        if (bpcmeps.size() > 0) {
            for (int i = 0; i < bpcmeps.size(); i++) {
                IManageableEndpoint frameMep = (IManageableEndpoint) bpcmeps.get(i);
                boolean flag = false;
                try{
                    // As in the CEC version, the loop body runs once: both branches set flag to
                    // true.
                    while (flag == false) {
                    final String ACCESS_STATE = "AccessState";

                    Property accessStateProp = frameMep.getProperty(ACCESS_STATE, Locale.getDefault());
                    logger.log(Loggable.Level.INFO,"accessStateProp Value=" + accessStateProp.getValue() 
                                                   + "AccessState DisplayName=" + accessStateProp.getDisplayName()
                                                   + "AccesStateDisplayValue= " + accessStateProp.getDisplayValue());
                    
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
        // The entry is keyed by the untrimmed system ID, while
        // the resync itself uses the trimmed one. Callers polling the map must use the same
        // untrimmed key.
        RESYNC_MAP.put(elementID.getSystemID(),ResyncDataModelState.RUNNING);

        String serverElementID = elementID.getSystemID().trim();

        // Physical servers resync their LPARs, and both frame element types resync the frame
        // endpoint. Any other type only has its map entry set to RUNNING and then to COMPLETE.
        if (elementID.getElementType().equals(ElementType.TYPE_PHYSICAL_SERVER)) {
            resynchCECByMTMS(serverElementID);
            logger.log(Loggable.Level.FINE,"resynchByElementID is done for mtms::" + serverElementID);
            
        } else if (elementID.getElementType().equals(ElementType.TYPE_PHYSICAL_FRAME)
        		|| elementID.getElementType().equals(ElementType.TYPE_POWERUNIT_FRAME)) {
            resynchPowerUnitByMTMS(serverElementID);
            logger.log(Loggable.Level.INFO,"resyncpowerunitbymtms is done for mtms::" + serverElementID);
        }
        RESYNC_MAP.put(elementID.getSystemID(), ResyncDataModelState.COMPLETE);
    }

    /**
     * Reads the frame's properties from FrameManagement and passes them to updateFrameInDCM. A
     * null MTMS, a null FrameManagement or a null property set makes the call do nothing.
     * Exceptions from the core runtime are logged, not thrown, so resynchByElementID still records
     * COMPLETE afterwards.
     */
    public void resynchPowerUnitByMTMS(String mtms) {
    	logger.entering("Entering resynchPowerUnitByMTMS() method, Frame mtms= " + mtms);
    	if(mtms!=null){
        	ElementID elementID =
                    new ElementID(mtms, ElementType.TYPE_POWERUNIT_FRAME);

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

	/**
	 * Refreshes each LPAR the CEC reports, then prunes the LPAR endpoints the CEC no longer
	 * reports. Properties are fetched one LPAR at a time, so one failing LPAR does not stop the
	 * others. The list handed to deleteLparNotInHMC keeps LPARs whose fetch failed or came back
	 * empty. A CEC that reports no partitions returns before the prune step, so its LPAR endpoints
	 * are left alone.
	 */
	public void resynchCECByMTMS(String mtms) {
		logger.entering("Entering resynchCECByMTMS() method, CEC mtms= " + mtms);
		try {
			String[] lparInternalNames = null;
			PropertySet[] allPartition = null;
			if (mtms == null) {
				logger.log(Level.WARNING, "MTMS is Null");
				return;
			}
			ElementID elementID = new ElementID(mtms, ElementType.TYPE_PHYSICAL_SERVER);
			CECManagement cecMgmt = getCECManagement();
			if (cecMgmt == null) {
				logger.log(Level.WARNING, "CECManagement is null");
				return;
			}
			try {
				allPartition = cecMgmt.getPartitionNames(elementID);
				if (allPartition == null || allPartition.length <= 0) {
					logger.log(Level.WARNING, "Partition is empty or null or the CEC doesn't contain any Lpar");
					return;
				}
				int size = allPartition.length;
				lparInternalNames = new String[size];
				for (int i = 0; i < size; i++) {
					lparInternalNames[i] = (String) allPartition[i].get(CECPartitionNameProperty.LPAR_INTERNAL_NAME)
							.getValue();
				}
				logger.log(Level.INFO, "LPARs got from CEC with mtms " + mtms + "::"
						+ Arrays.toString(lparInternalNames));
				// getLparIdsFromInternalName keeps the leading field of each name, so the ids line
				// up by index with lparInternalNames. The fallbacks below rely on that to add
				// lparInternalNames[i].
				String[] lparIds = getLparIdsFromInternalName(lparInternalNames);
				if (lparIds == null) {
					logger.log(Level.WARNING, "Lpar Id array is null");
					return;
				}
				// internal names of the LPARs still reported by the CEC
				List<String> lparInternalNamesInCoreRuntime = new ArrayList<String>();
				for (int i = 0; i < lparIds.length; i++) {
					// Each call asks for one LPAR id together with the filtered property names, so
					// element 0 of the result is that LPAR's property set.
					String[] lparToFetch = { lparIds[i] };
					PropertySet[] propertiesForOneLpar;
					try {
						propertiesForOneLpar = cecMgmt.getLPARProperties(elementID, lparToFetch,
								EventManagementFilter.getFilteredLPARPropertyNames());
					} catch (Exception e1) {
						logger.log(Level.WARNING, "Error while fetchig Lpar properties for lpar id " + lparIds[i]
								+ " not updating it", e1);
						// The CEC still reports the LPAR, so it is kept
						lparInternalNamesInCoreRuntime.add(lparInternalNames[i]);
						continue;
					}
					if (propertiesForOneLpar != null && propertiesForOneLpar.length != 0) {
						PropertyPair propPair = propertiesForOneLpar[0].get(LPARProperty.INTERNAL_NAME);
						if (propPair != null) {
							String lparName = (String) propPair.getValue();
							if (lparName != null && !lparName.isEmpty()) {
								// The name is recorded before the update is tried, so a failed
								// update still counts the LPAR as present. An LPAR whose fetch
								// failed or came back empty is listed by its partition name.
								lparInternalNamesInCoreRuntime.add(lparName);
							}
						}
						try {
							// This is the PropertySet overload, which transforms the set and takes
							// blockRCSMES for each LPAR. When this method is called outside
							// resynch(), the lock is therefore not held across the whole CEC.
							updateLparInDCM(propertiesForOneLpar[0]);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Exception while resynching LPAR", e);
						}
					} else {
						logger.log(Level.WARNING, "Lpar properties for lpar id " + lparIds[i] + " is null or empty");
						lparInternalNamesInCoreRuntime.add(lparInternalNames[i]);
					}
				}
				// deleteLparNotInHMC reads the CEC identity from the first name in the list, so
				// the list must hold full internal names of the form
				// VMID*MachineType-Model*SerialNumber.
				deleteLparNotInHMC(lparInternalNamesInCoreRuntime);
			} catch (RemoteException e) {
				logger.log(Level.SEVERE, "RemoteException occurred while updating LPAR for CEC with mtms= " + mtms, e);
			} catch (InvalidIDException e) {
				logger.log(Level.SEVERE, "InvalidIDException occurred while updating LPAR for CEC with mtms= " + mtms,
						e);
			} catch (InvalidParameterException e) {
				logger.log(Level.SEVERE,
						"InvalidParameterException occurred while updating LPAR for CEC with mtms= " + mtms, e);
			} catch (SystemException e) {
				logger.log(Level.SEVERE, "SystemException occurred while updating LPAR for CEC with mtms= " + mtms, e);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while resynching the LPARS of CEC=" + mtms, ex);
		}
		logger.exiting("Exiting resynch() method");
	}

	/**
	 * Writes one property onto an element under blockRCSMES, whether or not its value changed.
	 * mep.getProperty is read before and after the write only for the log lines.
	 */
	public void updateMEPProperty(IManageableElement mep, Property newProperty) {
		synchronized (blockRCSMES) {
			logger.log(Level.FINE, "Updating " + newProperty.getDisplayName() + " to " + newProperty.getValue()
					+ " for MEP: " + mep.getGUID() + " " + mep.getProperty("Name", Locale.getDefault()));
			mep.setProperty(newProperty);
			logger.log(Level.FINE, "Updated " + newProperty.getDisplayName() + " to " + newProperty.getValue()
					+ " for MEP: " + mep.getGUID() + " " + mep.getProperty("Name", Locale.getDefault()));
		}
	}

	/**
	 * Writes the property only when the element lacks it, when its current value is null, or when
	 * the values differ by equals; otherwise the element is left alone. It takes no lock, so the
	 * caller decides whether blockRCSMES is needed.
	 */
	public void updateMEPPropertyIfNeededNoSync(IManageableElement mep, Property newProperty) {
		logger.log(Level.FINE, "Updating If Needed " + newProperty.getDisplayName() + " to "
				+ newProperty.getValue() + " for MEP: " + mep.getGUID());
		Property oldProperty = mep.getProperty(newProperty.getName(), Locale.getDefault());
		if (oldProperty != null) {
			Object val1 = oldProperty.getValue();
			Object val2 = newProperty.getValue();
			// only write the property when its value changed
			if (val1 == null || !val1.equals(val2)) {
				mep.setProperty(newProperty);
			}
		} else {
			mep.setProperty(newProperty);
		}
		logger.log(Level.FINE, "Updated If Needed " + newProperty.getDisplayName() + " to "
				+ newProperty.getValue() + " for MEP: " + mep.getGUID());
	}

	
	/**
	 * Builds a new LPAR Server instance with its hosts link, its performs link and, when the type
	 * is known, its definedUsing link, and writes them all in one updateResourceCollection call
	 * under blockRCSMES. Every transformed property is copied onto the instance, then Virtual,
	 * SystemBoardUUID and ObjectType are added. Nothing is written when the hosting CEC instance
	 * cannot be found, and caching errors are logged without being rethrown.
	 */
	public void createLparInDCM(PInstance transformedInstance) {
		synchronized (blockRCSMES) {
			if (transformedInstance == null) {
				logger.log(Level.WARNING, "Transformed Instance is null");
				return;
			}
			logger.log(Level.INFO, "DPSMDataModelUtil: Creating LPar in DCM " + transformedInstance.getDump());
			// getProperty on the PInstance returns an Object, so these casts expect String values
			// for the identifying keys.
			String machineType = (String) transformedInstance.getProperty("MachineType");
			String modelNumber = (String) transformedInstance.getProperty("Model");
			String serialNumber = (String) transformedInstance.getProperty("SerialNumber");
			String vmid = (String) transformedInstance.getProperty("VMID");
			String property = (String) transformedInstance.getProperty("Name");
			try {
				if (machineType != null && modelNumber != null && serialNumber != null && vmid != null) {
					ResourceCollection collection = new ResourceCollection();

					try {
						ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
						if (resourceCachingService == null) {
							logger.log(Level.SEVERE, "Resource Caching Service is not available.");
							return;
						}

						Map<String, Object> allTransformedProperties = null;
						Set<String> propertiesKey = null;

						String resourceName = null;
						if (transformedInstance != null) {
							resourceName = (String) transformedInstance.getProperty("DisplayName");
							logger.log(Level.INFO, "Name of the Lpar:" + resourceName);
						}

						// The instance is named by DisplayName and starts without a resource id.
						// The hosts reference further down reads the Name property, which the copy
						// loop sets when the transform supplied one.
						ResourceInstance lparInstance = new ResourceInstance(resourceName, null, "Server", true);

						RelationshipInstance relationshipIntance = null;
						

						allTransformedProperties = transformedInstance.getProperties();
						propertiesKey = allTransformedProperties.keySet();
						// Every non-null key is copied with its value as it is; no type filtering
						// is applied.
						for (Iterator iterator = propertiesKey.iterator(); iterator.hasNext();) {
							String propertyName = (String) iterator.next();
							if (propertyName != null) {
							Object propertyValue = allTransformedProperties.get(propertyName);
							logger.log(Level.INFO, "Setting Resource Instance Value: "
							+ propertyName + " : " + propertyValue);
							lparInstance.setProperty(new Property(propertyName, propertyValue));
							}
						}
						lparInstance.setProperty(new Property("Virtual", Boolean.valueOf(true)));

						//set the value of dedicated field to 11 if the virtualsystem type is vios server (dedicated property only for vios lpars)
						
						String vs_type = (String) transformedInstance.getProperty("VirtualSystemType");
						logger.log(Level.INFO,"lpar type for dedicated is::"+vs_type);
						
						
						// The check trims and ignores case, so " virtual i/o server " also
						// qualifies. The Dedicated value is a one-element Short array holding 11.
						if(vs_type != null && vs_type.trim().equalsIgnoreCase("Virtual I/O Server")){
							logger.log(Level.INFO,"setting dedicated property to 11");
							try{
							lparInstance.setProperty(
									new Property("Dedicated",new Short[]{Short.valueOf((short)11)}));
							}
							catch(Exception ex){
								logger.log(Level.SEVERE,"Error occurred while setting dedicated field property"+ex);
							}
							logger.log(Level.INFO,"done setting dedicated property to 11");
						}

						// SystemBoardUUID joins the current time in milliseconds, a colon and the
						// LPAR MTMS, e.g. <millis>:5*MT1-M01*SN001 for VMID 5 on CEC
						// MT1-M01*SN001. The time prefix gives each create a new value, and the
						// property carries the UPDATEABLE=false qualifier.
						StringBuffer systemboarduuidvalue = new StringBuffer(Long.toString(System.currentTimeMillis()));
						systemboarduuidvalue.append(":");
						systemboarduuidvalue.append(vmid);
						systemboarduuidvalue.append("*");
						systemboarduuidvalue.append(machineType);
						systemboarduuidvalue.append("-");
						systemboarduuidvalue.append(modelNumber);
						systemboarduuidvalue.append("*");
						systemboarduuidvalue.append(serialNumber);
						
						logger.log(Level.INFO, "systemboarduuidvalue is " + systemboarduuidvalue.toString());

						Property systemBoardUUIDProperty = new Property("SystemBoardUUID",
								systemboarduuidvalue.toString());
						systemBoardUUIDProperty.setQualifier("UPDATEABLE", "false");
						lparInstance.setProperty(systemBoardUUIDProperty);

						Property objectTypeProp = new Property("ObjectType", "Server");
						objectTypeProp.setQualifier("NamingRulePriority", "SystemUUID,VMID");
						lparInstance.setProperty(objectTypeProp);
						collection.addResourceInstance("Server", lparInstance);

						relationshipIntance = new RelationshipInstance(null, "hosts");

						ResourceInstance superiorInstance = null;
						// The CEC identity is trimmed for this lookup, while the copied LPAR
						// properties keep their untrimmed values. A lookup error is logged and
						// leaves superiorInstance null.
						try {
							superiorInstance = getExistingSuperiorServer(machineType.trim(), modelNumber.trim(),
									serialNumber.trim());

						} catch (Exception ex) {
							logger.log(Level.SEVERE,
									"Error occurred while getting Existing Superior Server with MTMS"
											+ machineType.trim() + modelNumber.trim() + serialNumber.trim() + ex);
						}
						// The whole collection, Server instance included, is written only inside
						// this branch. Without a single matching CEC instance, the LPAR is not
						// created at all.
						if (superiorInstance != null) {

							ResourceReference sref = new ResourceReference(
									superiorInstance.getProperty("Name").getValue(), superiorInstance.getResourceId(),
									"Server", true);

							ResourceReference tref = new ResourceReference(
									lparInstance.getProperty("Name").getValue(), lparInstance.getResourceId(),
									"Server", true);

							relationshipIntance.setSourceReference(sref);
							relationshipIntance.setTargetReference(tref);
							relationshipIntance.setExistence(true);

							// A new VirtualContainer SystemRole instance is added for each LPAR
							// created.
							ResourceInstance srole = new ResourceInstance("VirtualContainer", null, "SystemRole", true);

							
							srole.setProperty(new Property("Name", "VirtualContainer", 1));
							collection.addResourceInstance("SystemRole", srole);

							RelationshipInstance systemRoleRelationshipIntance = new RelationshipInstance(null,
									"performs");

							systemRoleRelationshipIntance.setSourceReference(lparInstance);
							systemRoleRelationshipIntance.setTargetReference(srole);
							
							
							RelationshipInstance vssRelationshipIntance;
							

							//create a vss instance and a definedUsing relationship
							String lpar_type = (String) transformedInstance.getProperty("VirtualSystemType");
							ResourceInstance vss;
							// lpar_mtms follows VMID*MachineType-Model*SerialNumber, the same form
							// that getVSSRI and convertSettingID split into four fields.
							String lpar_mtms = vmid + "*" + machineType + "-" + modelNumber + "*" + serialNumber;
							logger.log(Level.FINE,"lpar_mtms here is ::"+lpar_mtms+ "lpar_type here is ::"+lpar_type);
							vss = null;
							// A VSS object and its definedUsing link are added only when
							// VirtualSystemType was supplied.
							if((lparInstance!=null)&&(lpar_type!=null)){
								vss=createVSSFORVSRI(lpar_mtms,lpar_type,lparInstance);
							}
							if(vss==null){
								logger.log(Level.INFO,"vss instance is null");
							}
							else if(vss!=null){
								logger.log(Level.FINE,"vss instance is not null");
								
								logger.log(Level.FINE,"Adding the vss settings for lpar_mtms= " + lpar_mtms +"lpar_type="+ lpar_type);
								collection.addResourceInstance("VirtualSystemSettings",vss);
								vssRelationshipIntance = new RelationshipInstance(null, "definedUsing");
								vssRelationshipIntance.setSourceReference(lparInstance);
								vssRelationshipIntance.setTargetReference(vss);
								vssRelationshipIntance.setRelationshipId(
										String.valueOf(System.identityHashCode(vssRelationshipIntance)));
								
								collection.addRelationshipInstance("definedUsing", vssRelationshipIntance);
								logger.log(Level.FINE,
										"done adding all definedusing relationship to collection");
								
							}
							logger.log(Level.INFO,"source reference is "+relationshipIntance.getSourceReference().getResourceName());
							logger.log(Level.INFO,"target reference is "+relationshipIntance.getTargetReference().getResourceName());
							relationshipIntance
									.setRelationshipId(String.valueOf(System.identityHashCode(relationshipIntance)));

							collection.addRelationshipInstance("hosts", relationshipIntance);
							collection.addRelationshipInstance("performs", systemRoleRelationshipIntance);
							// One call writes the Server instance, the SystemRole, the optional
							// VSS object and the three kinds of links together.
							resourceCachingService.updateResourceCollection(collection);
							logger.log(Level.INFO, "DPSMDataModelUtil: Virtual Server Created");
						} else {
							logger.log(Level.SEVERE, "Superior Instance not found");
						}

					} catch (ResourceCollectionException e) {
						logger.log(Level.SEVERE, "Exception adding resource instance for lpar");
					} catch (Throwable th) {
						logger.log(Level.SEVERE, "Caught throwable " + th.toString());
					}

				} else if (machineType == null || modelNumber == null || serialNumber == null || vmid == null) {
					logger.log(Level.SEVERE, "MachineType or Model or SerialNumber or vmid is null");
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Error occured while createing LPAR", ex);
			}
		}
	}

	/**
	 * Forms VMID*MachineType-Model*SerialNumber from four properties, e.g. 5*MT1-M01*SN001, or
	 * logs and returns null when any value is null. The Property arguments themselves must not be
	 * null.
	 */
	private String createLPARMTMS(Property machineTypeProp, Property modelNumberProp, Property serialNumberProp,
			Property vmidProp) {
		String machineType = machineTypeProp.getValue();
		String modelNumber = modelNumberProp.getValue();
		String serialNumber = serialNumberProp.getValue();
		String vmid = vmidProp.getValue();
		if (machineType != null && modelNumber != null && serialNumber != null && vmid != null) {
			return vmid + "*" + machineType + "-" + modelNumber + "*" + serialNumber;
		} else {
			logger.log(Level.SEVERE,
					"Invalid Property values, unable to get LPAR MTMS, machineType = " + machineType + " modelNumber = "
							+ modelNumber + " serialNumber = " + serialNumber + " vmid = " + vmid);
			return null;
		}
	}

	/**
	 * Reads the four identifying values from a transformed LPAR instance and returns the single
	 * matching virtual server endpoint. Null comes back for a null instance, for any missing
	 * identifier, or for a lookup with zero or several matches.
	 */
	public IManageableElement getLPARMEPFromTransformedInstance(PInstance transformedInstance) {
		String machineType = null;
		String modelNumber = null;
		String serialNumber = null;
		String vmid = null;
		Map<String, Object> allTransformedProperties = null;
		if (transformedInstance == null) {
			logger.log(Level.WARNING, "Transformed Instance is null");
			return null;
		} else {
			logger.log(Level.INFO,"getLPARMEPFromTransformedInstance");
			allTransformedProperties = transformedInstance.getProperties();
			machineType = (String) allTransformedProperties.get("MachineType");
			modelNumber = (String) allTransformedProperties.get("Model");
			serialNumber = (String) allTransformedProperties.get("SerialNumber");
			vmid = (String) allTransformedProperties.get("VMID");
			if (machineType == null || modelNumber == null || serialNumber == null || vmid == null) {
				logger.log(Level.WARNING, "MachineType or Model or SerialNumber or vmid is null");
				return null;

			} else {
				return getVirtualServerByMTMS(machineType, modelNumber, serialNumber, vmid);
				
			}

		}
	}

	/**
	 * Removes an LPAR endpoint under blockRCSMES, choosing the path from its
	 * VirtualServerRelocation value. A value of 1 hands the endpoint to rewireLPARAfterMigration.
	 * A value of 2 deletes it, then resets the flag to 0 on the single remaining endpoint with the
	 * same VirtualServerUniqueID if that flag was 1. A value of 0, or no property, deletes it
	 * outright. Any other value leaves it in place.
	 */
	public void deleteLPARMEP(IManageableElement me) {
		synchronized (blockRCSMES) {
			if (me != null && me instanceof IManageableEndpoint) {
				try {
					Property nameprop = me.getProperty("Name", Locale.getDefault());
					Property displaynameprop = me.getProperty("DisplayName", Locale.getDefault());
					logger.log(Level.INFO,
							"deleteLPARMEP GUID " + me.getGUID() + " OID " + me.getObjectID() + " Name=" + ((nameprop != null) ? nameprop.getValue():"null") + " DisplayName=" + ((displaynameprop != null) ? displaynameprop.getValue() : "null"));
					Property virtual_relocation = me.getProperty("VirtualServerRelocation",Locale.getDefault());
					if(virtual_relocation!=null){
						logger.log(Level.INFO,"here virtualserver relocation is::"+virtual_relocation.getValue());
						if(virtual_relocation.getValue().equals("1")){
							rewireLPARAfterMigration(me);
							
						}
						else if(virtual_relocation.getValue().equals("2")){
							logger.log(Level.INFO,"vsrelocation is 2");
							List meps1;

							// The unique ID is read before the delete so that the remaining
							// endpoints can be searched for afterwards.
							String virtualserveruniqueidd = me.getProperty("VirtualServerUniqueID", Locale.getDefault()).getValue();
							deleteMEPAndBlock((IManageableEndpoint)me);
							
							// a single remaining endpoint for the same virtual server gets its relocation flag reset
							meps1=getAllManageableEndpointsByVirtualServerUniqueID(virtualserveruniqueidd);
							if(meps1.size()>0 && meps1.size()==1){
								IManageableEndpoint mepp = (IManageableEndpoint)meps1.get(0);
								if(mepp.getProperty("VirtualServerRelocation",Locale.getDefault()).getValue().equals("1")){
									mepp.setProperty(new Property("VirtualServerRelocation","0", 1));
								}
							}
							
						}
						else if(virtual_relocation.getValue().equals("0")){
							logger.log(Level.INFO,"vsrelocation is 0");
							deleteMEPAndBlock((IManageableEndpoint)me);		
						}
						
					}
					else{
						logger.log(Level.INFO,"vsrelocation is null");
						deleteMEPAndBlock((IManageableEndpoint)me);
					}
					


				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Error occurred while deleting", ex);

				}
			} else {
				logger.log(Level.INFO, "DPSMDataModelUtil: Can not find LPAR MEP to delete.");
			}
		}
	}

    /**
     * Re-wire an LPAR after migration.<br>
     * Finds the temporary LPAR endpoint created for the same virtual server, deletes it,
     * and moves the source LPAR resource instance onto the target CEC with the target's identity.
     * @param me The Manageable Element for the old LPAR instance as it appears in the DP.
     */
    private void rewireLPARAfterMigration(IManageableElement me) {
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

            if (temporaryTargetLPARMEP == null) {
                String sourceLPARMEPName = me.getProperty("Name", Locale.getDefault()).getValue();
                if (logger.isLoggable(Loggable.Level.SEVERE)) {
                    logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to find temp target LPAR MEP for Source LPAR MEP=" + sourceLPARMEPName);
                    logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to perform Re-wiring of source LPAR MEP=" + sourceLPARMEPName);
                }

                // Without a partner endpoint, the source endpoint is deleted instead of being
                // re-wired.
                deleteMEPAndBlock((IManageableEndpoint) me);
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Deleted source MEP=" + sourceLPARMEPName);
                return;
            }

            logger.log(Loggable.Level.INFO, "to be copied into bean object");

            String targetLparMtms = temporaryTargetLPARMEP.getProperty("Name", Locale.getDefault()).getValue();
            String targetLPARDisplayName = temporaryTargetLPARMEP.getProperty("DisplayName", Locale.getDefault()).getValue();
            // OperatingState and DetailedState must hold Integer values. They are captured now
            // because the temporary endpoint is deleted further down.
            Integer targetLPAROperatingState = ((Integer)temporaryTargetLPARMEP.getProperty("OperatingState", Locale.getDefault()).getValueObject());
            Integer targetLPARDetailedState = ((Integer)temporaryTargetLPARMEP.getProperty("DetailedState", Locale.getDefault()).getValueObject());

            logger.log(Loggable.Level.INFO, "DPSMDataModelUtil: Delete Temp Target: lpar_mtms ::" + targetLparMtms + " lpar_display_name::" + targetLPARDisplayName + " lpar_op_state::" + targetLPAROperatingState.intValue() + " lpar_detailed_state::" + targetLPARDetailedState.intValue());

            // The name is split on '-' and '*'. For "vm-type-model*serial" that gives four fields:
            // "vm", "type", "model", "serial". Parsing happens before the temporary endpoint is
            // deleted, so returning here leaves both endpoints unchanged.
            String[] targetLPARNameFields = targetLparMtms.split( "\\-|\\*" );
            if (targetLPARNameFields == null || targetLPARNameFields.length != 4) {
                String sourceLPARMEPName = me.getProperty("Name", Locale.getDefault()).getValue();
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to parse MTMS for temporary target LPAR MEP=" + targetLparMtms +
                    ". Unable to perform Re-wiring of source LPAR MEP=" + sourceLPARMEPName);
                return;
            }
            // The temporary target MEP is no longer needed once its values are captured
            deleteMEPAndBlock(temporaryTargetLPARMEP);

            // The temporary endpoint has already been deleted, and deleteMEPAndBlock waited for
            // its removal. The source instance can therefore take over its Name and VMID further
            // down.
            String targetLparVmid = targetLPARNameFields[0];
            String targetLparMachineType = targetLPARNameFields[1];
            String targetLparModel = targetLPARNameFields[2];
            // For a temporary endpoint named 5*MT1-M01*SN001, the fields are 5, MT1, M01 and
            // SN001, and the target CEC built next is MT1-M01*SN001.
            String targetLparSerialNumber = targetLPARNameFields[3];

            // Build the target CEC MTMS from the target LPAR name fields
            String targetCecMtms = targetLparMachineType.concat("-").concat(targetLparModel).concat("*").concat(targetLparSerialNumber);

            // Capture the source LPAR and source CEC info
            String sourceLPARMTMS = me.getProperty("Name", Locale.getDefault()).getValue();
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

            // Any failure from here on returns after the temporary endpoint is already gone, which
            // leaves only the source endpoint.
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
            if (lparVirtualSystemTypeProp == null) {
                logger.log(Loggable.Level.SEVERE, "LPAR VirtualSystemType is null");
                return;
            }
            String lparVirtualSystemType = lparVirtualSystemTypeProp.getValue();

            // Look up the CEC/Blade resource instances hosting the source and target LPARs
            ResourceInstance sourceCecResourceInstance = getExistingSuperiorServer(sourceCecMachineType.trim(),
                sourceCecModel.trim(), sourceCecSerialNumber.trim());
            if (sourceCecResourceInstance == null) {
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: CEC/Blade resource instance hosting source LPAR is null, " +
                    "Unable to perform Re-wiring of source LPAR Resource Instance source LPAR MEP name=" + sourceLPARMTMS);
                return;
            }

            // The single-string overload splits the MTMS back into its three parts before the
            // lookup.
            ResourceInstance targetCecResourceInstance = getExistingSuperiorServer(targetCecMtms);

            if (targetCecResourceInstance == null) {
                logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: CEC/Blade resource instance hosting target LPAR is null, " +
                    "Unable to perform Re-wiring of source LPAR Resource Instance source LPAR MEP name=" + sourceLPARMTMS);
                return;
            }
            // Everything below goes into one collection. The old hosts and definedUsing links, the
            // old VSS object, and the contained physical elements and logical devices are marked
            // for deletion. The renamed Server instance, the new hosts link, the new VSS object
            // and its definedUsing link are added.
            ResourceCollection resourceCollection = new ResourceCollection();
            // updating two relationships 1 hosts 2 defined using
            // & two resources Virtual System Settings and Server Resource Instance.

            // create a query string to delete the hosts relationship between LPAR and CEC.
            String sourceLPARQueryString = "Virtual=\'true\'"
                + " && VMID=\'" + sourceLparVmid + "\'"
                + " && MachineType=\'" + sourceCecMachineType + "\'"
                + " && Model=\'" + sourceCecModel + "\'"
                + " && SerialNumber=\'" + sourceCecSerialNumber + "\'";

            // The old hosts link is searched from the source CEC using the source identity. The
            // instance still carries that identity at this point, because its properties change
            // only further down.
            RelationshipInstance[] hostsRelationshipInstances = RCSAPIWrapper.getRelationships(sourceCecResourceInstance, null,
                sourceLPARResourceInstance, sourceLPARQueryString, "hosts");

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
            // Setting existence to false turns this VSS entry into a delete request within the
            // collection.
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
            // Physical elements contained by the source LPAR, together with their contains links,
            // are removed rather than moved to the target.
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
            // ResourceAndRelationshipCleaner decides which logical devices and which of their
            // links are cleared; both go into the collection marked for deletion.
            resourceCollection.addResources("LogicalDevice", logicalDeviceResourceInstanceToRemove);

            // delete all logical devices and their relationships to Server resource instance.
            RelationshipInstance[] logicalDeviceRelationshipsToRemove = RCSAPIWrapper.markForDeletion(
                    ResourceAndRelationshipCleaner.getLogicalDeviceRelationshipsToRemove(
                            sourceLPARResourceInstance.getResourceReference(),
                            Activator.getResourceCachingService()));
            resourceCollection.addRelationships("contains", logicalDeviceRelationshipsToRemove);

            /* Give the source LPAR the identity of the target LPAR and clear the relocation flag.
             */
            sourceLPARResourceInstance.setProperty(new Property("MachineType", targetLparMachineType));
            sourceLPARResourceInstance.setProperty(new Property("Model", targetLparModel));
            sourceLPARResourceInstance.setProperty(new Property("SerialNumber", targetLparSerialNumber));
            sourceLPARResourceInstance.setProperty(new Property("VMID", targetLparVmid));
            // this is the name of the LPAR
            sourceLPARResourceInstance.setProperty(new Property("Name", targetLparMtms));
            sourceLPARResourceInstance.setProperty(new Property("DisplayName", targetLPARDisplayName));
            sourceLPARResourceInstance.setProperty(new Property("OperatingState", targetLPAROperatingState));
            sourceLPARResourceInstance.setProperty(new Property("DetailedState", targetLPARDetailedState));
            // VirtualServerRelocation is written here as a Short 0, while deleteLPARMEP compares
            // the string form of the value with "0", "1" and "2".
            sourceLPARResourceInstance.setProperty(new Property("VirtualServerRelocation", new Short("0")));

            Property oidProp = sourceLPARResourceInstance.getProperty("OID");
            // OID keeps its value and gains a NamingRulesChanged=true qualifier, so the same
            // resource carries the new Name, VMID and CEC identity.
            oidProp.setQualifier("NamingRulesChanged", "true");

            resourceCollection.addResourceInstance("Server", sourceLPARResourceInstance);
            logger.log(Loggable.Level.INFO, "Marking LPAR RI " + sourceLPARMTMS + " OID=" + me.getObjectID() + "for rewiring");

            // here we will add relations where as above we were deleting the relations.
            RelationshipInstance hostsRelationshipInstance = RCSAPIWrapper.createRelationship(targetCecResourceInstance, sourceLPARResourceInstance, "Server", "Server",
                targetCecMtms, targetLparMtms, "hosts");
            resourceCollection.addRelationshipInstance("hosts", hostsRelationshipInstance);
            logger.log(Loggable.Level.INFO, "Marking hosts relation for Virtual Server with MTMS= " + targetLparMtms + " with server " + targetCecMtms);

            // create virtual system settings resource instance for the new LPAR
            ResourceInstance virtualSystemSettingsResourceInstance = createVirSysSettingsResourceInstanceForLPAR(targetLparMtms, lparVirtualSystemType, sourceLPARResourceInstance);
            resourceCollection.addResourceInstance("VirtualSystemSettings", virtualSystemSettingsResourceInstance);

            // Add related resource instance in Virtual Server resource instance
            RelationshipInstance virtualSystemSettingsRelationship = RCSAPIWrapper.createRelationship(sourceLPARResourceInstance,
                virtualSystemSettingsResourceInstance, "Server", "VirtualSystemSettings", targetLparMtms, targetLparMtms, "definedUsing");
            resourceCollection.addRelationshipInstance("definedUsing", virtualSystemSettingsRelationship);
            logger.log(Loggable.Level.INFO, "Virtual Server rewiring: after updating definedUsing relation for Virtual Server");

            // resource collection creation completes here
            resourceCollection.setAllOrNothing(true);
            // setAllOrNothing(true) was set just before, so the caching service is asked to apply
            // all the deletes and adds as one unit.
            Activator.getResourceCachingService().updateResourceCollection(resourceCollection);

            // The three-second pause falls between the write and the event. The event builder
            // reads the re-wired instance back by its new Name.
            threadSleep(3000);

            // The event carries the source CEC, the target CEC and the unique ID read from the
            // re-wired instance.
            fireIEventAfterLparMigrationRewiring(sourceCecMTMS, targetCecMtms, targetLparMtms);// fire event here.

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

        // The re-wired instance is read back by its new Name. When it cannot be found, no event is
        // queued.
        ResourceInstance targetLparResourceInstance = getVSRI(vSMTMS);

        if (targetLparResourceInstance == null) {
            logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to fetch target LPAR resource instnace ,IEVENT creation failed post re-wiring of LPAR " + vSMTMS);
            return;
        }

        Property virtualServeruniqueidProp = targetLparResourceInstance.getProperty("VirtualServerUniqueID");
        if (virtualServeruniqueidProp == null || virtualServeruniqueidProp.getValue() == null
                || virtualServeruniqueidProp.getValue().isEmpty()) {
            logger.log(Loggable.Level.SEVERE, "DPSMDataModelUtil: Unable to fetch virtual server unique ID ,IEVENT creation failed post re-wiring of LPAR " + vSMTMS);
            return;
        }
        Property oidProperty = targetLparResourceInstance.getProperty("OID");
        // The OID must be a Long, since its long value is passed to the USMSEvent constructor.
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

        // Queueing failures are logged and not rethrown, so a failed event never undoes the
        // re-wiring already written.
        try {
            // Queue the event on the EventQueue through the EventRouter
            Activator.getEventRouterService().queueEvent(iEvent);
        } catch (Exception ex) {
            logger.log(Loggable.Level.SEVERE, "\n\nR Exception caught while sending event", ex);
        }
    }

    /**
     * Returns the first endpoint, in list order, that shares the element's VirtualServerUniqueID
     * but has a different object id. It returns null when the element has no unique ID or no other
     * endpoint carries it. With three endpoints sharing one ID, which of the other two comes back
     * depends only on the order in which the service lists them.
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
     * Removes one LPAR Server resource by reference through the caching service, under
     * blockRCSMES. This method touches no related VSS object or link itself. Any Throwable is
     * logged and swallowed, including the NullPointerException a null argument raises.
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

	/***
	 * This method is used to get all the virtual servers (LPARs) in DCM for the given
	 * machine type, model and serial number.
	 * 
	 * @param machineType
	 * @param model
	 * @param serialNumber
	 * @return
	 */
	public List<ResourceInstance> getAllLparsInDCM(String machineType,String model,String serialNumber) {
		// Queries the caching service for the virtual Server instances of one CEC and returns them
		// in a new list. The list is never null: a null result or a thrown error gives an empty
		// list, so callers cannot tell a failed query from a CEC with no LPARs.
		logger.entering("Inside getAllLparsInDCM Method... for machineType= " +machineType + " model=" +model + " serialNumber= "+serialNumber);

		List<ResourceInstance> allLparsinDCM = new ArrayList<ResourceInstance>();
		ResourceFilter serverFilt = new ResourceFilter("Server");
		String filter="Virtual='true' && MachineType='"+machineType+"' && Model='"+model+"' && SerialNumber='"+serialNumber+"'";
		logger.log(Loggable.Level.FINE, "Filter= " +filter);
		serverFilt.setFilterString(filter);

		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);

		try{
			ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
			ResourceInstance[] ris = resourceCachingService.getResources(criteria);
			if(ris!=null) {
				for (ResourceInstance resourceInstance : ris) {
					allLparsinDCM.add(resourceInstance);
				}
			}
		}catch (Throwable th) {
			logger.log(Loggable.Level.SEVERE,"Caught throwable while getting LPARs in DCM", th);
		}
		logger.exiting("Exiting getAllLparsInDCM...");
		return allLparsinDCM;
	}

	/**
	 * This method is used to update transformed instances in Managed Element's 
	 * properties map based on ManagedElement object and PInstance object.
	 * @param mep
	 * @param transformedInstance
	 */
	public void updateMEPProperties(IManageableEndpoint mep,  
			PInstance transformedInstance) {

		// Copies the transformed values onto the endpoint and then, for virtual servers, checks
		// the VSS object, all under blockRCSMES. Null names and values are skipped. Strings and
		// Integers are added when missing and rewritten only when their string forms differ.
		// Shorts are ignored. Of the other value types, only the String[] HypervisorPlatformTags
		// is handled, and it is merged with the tags the endpoint already holds.
		synchronized(blockRCSMES){
			logger.log(Loggable.Level.INFO,"DPSMDataModelUtil: Updating MEP " +mep.getGUID()+" OID "+mep.getObjectID() +" in DCM with "+transformedInstance.getDump()); 

			Map<String,Object> allTransformedProperties	= null; 
			Set<String> propertiesKey = null;  
			Iterator<String> iterator;
			if(mep != null && transformedInstance!=null) {
				allTransformedProperties = transformedInstance.getProperties(); 
				propertiesKey  = allTransformedProperties.keySet();
				iterator = propertiesKey.iterator();

				while(iterator.hasNext()) {
					String propertyName = iterator.next();

					if(propertyName == null){
						logger.log(Loggable.Level.WARNING,"Property Name is null, skipping updating of this property="+propertyName);
						continue;
					}

					Object propertyValue = allTransformedProperties.get(propertyName);
					if(propertyValue==null){
						logger.log(Loggable.Level.WARNING,"Property value is null, skipping updating of this property name="+propertyName+"propValue=" + propertyValue);
						continue;
					}

					// During a resync run only OperatingState and DetailedState are updated;
					// other properties already present in the MEP are skipped.
					if(resynchDemon == Thread.currentThread().getId()) {
						// A property the endpoint does not have yet is still added on the resynch
						// thread, because the skip applies only to an existing property.
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						if(mepPropName != null && (!mepPropName.getName().equals("OperatingState") && !mepPropName.getName().equals("DetailedState")))
							continue;
					}

					logger.log(Loggable.Level.FINEST,"Updating PropertyName="+propertyName+" PropertyValue="+propertyValue+". Prop Value Data Type= "+propertyValue.getClass().getName());

					// Example: a transformed Name of lpar2, when the endpoint holds lpar1, goes to
					// setProperty; an equal value writes nothing.
					if(propertyValue instanceof String ) {
						String value = (String) propertyValue;
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						String mepPropValue = null;

						if(mepPropName != null) {
							mepPropValue = mepPropName.getValue(); 	
							logger.log(Loggable.Level.INFO,"MEP Prop Value= "+mepPropValue);
						} else {
							// A missing property is created from the new value. mepPropValue stays
							// null, so the comparison below does not write it a second time.
							try {
								if(propertyName != null) {
									Property prop = new Property(propertyName, value, 1);
									updateMEPProperty(mep, prop);
								}
							} catch(ResourceCollectionException rce) {
								logger.log(Loggable.Level.SEVERE, "Error occurred while setting property="+propertyName + " with value="+propertyValue, rce);
							}
						}
						if(value != null && mepPropValue != null && !propertyValue.equals(mepPropValue)) {
							logger.log(Loggable.Level.INFO,"Updating Property="+propertyName +" with value="+value+ " in the MEP");
							setProperty(mep, mepPropName,value);
						}
					} else if(propertyValue instanceof Integer) {
						Integer value = (Integer) propertyValue;
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						// As in the String branch, a missing Integer property is created here, and
						// the null mepPropValue then skips the comparison write.
						if(mepPropName == null) {
							try {
								if(propertyName != null) {
									Property prop = new Property(propertyName, new Integer(value.intValue()), 7);
									updateMEPProperty(mep, prop);
								}
							} catch(ResourceCollectionException e) {
								logger.log(Loggable.Level.SEVERE, "Error occurred while updating property="+propertyName+ " with value="+value);
							}
						}
						// For example, an Integer 2 against a stored value of "2" writes nothing,
						// while 2 against "1" is rewritten through setProperty as the string "2".
						String mepPropValue = null;
						if(mepPropName != null) {
							if(mepPropName.getName().equals("OperatingState")) {
								logger.log(Loggable.Level.FINE,"Property here is Operating State...");
								logger.log(Loggable.Level.FINE,"old value of mep operating state in DPSMDataModelUtil is::"+mepPropName.getValue());		
								logger.log(Loggable.Level.FINE,"new value of mep operating state in DPSMDataModelUtil is ::"+value);
							}
							mepPropValue = mepPropName.getValue();
							logger.log(Loggable.Level.INFO,"MEP Prop Value= "+mepPropValue);
						}
						// Compared by string form, as the MEP gives its value as a String
						if(value != null && mepPropValue != null &&  !value.toString().equals(mepPropValue)) {
							logger.log(Loggable.Level.INFO,"Updating Property="+propertyName +" with value="+value+ " in the MEP");
							setProperty(mep, mepPropName, value.toString());
						}

					}else if(propertyValue instanceof Short) {
						logger.log(Loggable.Level.FINEST,"instanceof short");
					}else {
						Property mepPropName = null;
						Object mepPropValue = null;
						// Only the HypervisorPlatformTags String[] is handled here; other
						// non-scalar values pass through without effect.
						if(propertyValue instanceof String[] && propertyName.equals("HypervisorPlatformTags")){

							// A VMID in the transformed instance is taken to mark an LPAR;
							// instances without one take the else branch.
							if(transformedInstance.getProperty("VMID") != null){

								try{
									String[] modifiedPropertyValue = null;

									mepPropName = mep.getProperty(propertyName,Locale.getDefault());
									// An LPAR endpoint that lacks the property is skipped, so LPAR
									// tags are only ever merged, never added from nothing.
									if(mepPropName==null){continue;}
									mepPropValue = mepPropName.getValueObject();
									logger.log(Loggable.Level.FINEST,"The Current value for Property= "+propertyName + " is " + Arrays.toString(((String []) mepPropValue)) +" in the MEP");
									logger.log(Loggable.Level.FINEST,"Updating Property= "+propertyName +" with value=" + Arrays.toString(((String []) propertyValue))+ " in the MEP");

									if(mepPropValue == null) {
										logger.log(Loggable.Level.WARNING,"Hypervisor Platform Tags has not been set for MEP, initializing with value from Transformed Instance");
										modifiedPropertyValue = (String []) propertyValue;
									}
									else {
										// parseAndUpdateHypervisorPlatformTags returns null when
										// every incoming tag is already present, and that ends
										// this property without a write.
										modifiedPropertyValue = parseAndUpdateHypervisorPlatformTags(((String []) mepPropValue), (String []) propertyValue);
									}
									if(modifiedPropertyValue==null){
										logger.log(Loggable.Level.INFO,"Property= "+propertyName + " has not been modified, not updating it in MEP");
										continue;
									}

									Property props = new Property(propertyName, modifiedPropertyValue, 20);
									mep.setProperty(props);
									logger.log(Loggable.Level.INFO,"Property= "+propertyName +" is updated to "+ props);
								} catch(ResourceCollectionException rce) {
									logger.log(Loggable.Level.SEVERE,"Error occurred while updating property= "+propertyName + " with value=" + Arrays.toString(((String []) propertyValue)),rce);		    		
								}catch(Exception e){
									logger.log(Loggable.Level.SEVERE,"Exception while updating property= " +propertyName +" Exception:"+e.toString());
									logger.log(Loggable.Level.WARNING,"Failed to transform HypervisorPlatformTags, retaining old values for Property "+ (propertyName)+" = "+ Arrays.toString(((String []) mepPropValue)) +" in the MEP");
									logger.log(Loggable.Level.WARNING,"Value for Property "+ (propertyName)+" in Transformed instance was "+ Arrays.toString(((String []) propertyValue)));
								}
							}
							else{
								logger.log(Loggable.Level.FINEST,"Entity type is not LPAR "+ transformedInstance.getDump());

								mepPropName = mep.getProperty(propertyName,Locale.getDefault());		    			
								if(mepPropName!=null)
									mepPropValue = mepPropName.getValueObject();		    				

								// For non-LPAR instances, an absent or empty tag list is simply
								// set. A non-empty one is merged through
								// computeFinalMEPCapabilities, which replaces the PHYP
								// capabilities listed there and keeps all others.
								if(mepPropValue == null || (mepPropValue instanceof String[])) {

									if(mepPropValue == null || ((mepPropValue instanceof String[]) && (((String[])mepPropValue).length==0))){
										logger.log(Loggable.Level.FINE,"Newly adding HypervisorPlatformTags...");
										try{
											Property props = new Property(propertyName, propertyValue, 20);
											logger.log(Loggable.Level.INFO,"Updating Property="+propertyName +" with value=" + Arrays.toString(((String []) propertyValue))+ " in the MEP");
											mep.setProperty(props);
										}catch( ResourceCollectionException rce) {
											logger.log(Loggable.Level.SEVERE,"Error occurred while updating property=" + propertyName + " with value=" + Arrays.toString(((String []) propertyValue)),rce);		    		

										}
									}else if(mepPropValue != null && (mepPropValue instanceof String[]) && (((String[])mepPropValue).length!=0)){

										logger.log(Loggable.Level.FINE,"mepPropvalue is not null and instanceof string array with non zero length");
										String [] propvalarray = (String[])propertyValue;
										String [] mepPropvalarray = (String[])mepPropValue;
										// The merge target is sized for the worst case, all
										// existing plus all incoming entries. Unused slots stay
										// null and are stripped below.
										String [] finalmeppropcapabilitiestemp = new String [mepPropvalarray.length + propvalarray.length];
										try{
											finalmeppropcapabilitiestemp = computeFinalMEPCapabilities(propvalarray, mepPropvalarray, finalmeppropcapabilitiestemp);
										}catch(Exception ex){
											logger.log(Loggable.Level.SEVERE,"Error occurred while comouting MER Capabilities. mepPropvalarray=" + Arrays.toString(mepPropvalarray),ex);		    		
											// The MEP keeps its tags
											finalmeppropcapabilitiestemp = null;

										}
										// A null result means every incoming capability was
										// already present, so nothing is written.
										if(finalmeppropcapabilitiestemp != null && finalmeppropcapabilitiestemp.length>0) {

											//remove all nulls and set the capabilities ...
											int nonnullcapscount = 0;
											// Two passes: the first counts the non-null entries,
											// the second copies them in order into an array of
											// exactly that size, so [a, b, null] becomes [a, b].
											for(int v=0;v<finalmeppropcapabilitiestemp.length;v++){
												if(finalmeppropcapabilitiestemp[v]!=null){
													nonnullcapscount++;
												}
											}

											String [] finalmeppropcapabilities = new String[nonnullcapscount];
											int y =0;
											for(int x=0;x<finalmeppropcapabilitiestemp.length;x++){
												if(finalmeppropcapabilitiestemp[x]!=null){
													finalmeppropcapabilities [y] = finalmeppropcapabilitiestemp[x];
													y++;
												}

											}
											logger.log(Loggable.Level.FINE,"Updating Prop="+mepPropName +" with value=" + Arrays.toString(finalmeppropcapabilities));		    		
											setProperty(mep,mepPropName,finalmeppropcapabilities);

										}

									}

								}
								else{
									logger.log(Loggable.Level.FINE,"error......");
								}

							}//else for (!(transformedInstance.getProperty("VMID")
						}

					} // if(propertyValue instanceof String) ... else if()...else...

				} // while(iterator.hasNext())
				logger.log(Loggable.Level.FINE,"checking and updating virtualsystemsettings");
				try{
					// Only endpoints whose Virtual value is true reach the VSS check. A missing
					// Virtual property is turned into an exception that the catch below logs,
					// which skips the check for that endpoint.
					Property isVirtualProp = mep.getProperty("Virtual", Locale.getDefault());
					if(isVirtualProp==null){
						throw new Exception("MEP is not a virtual Server MEP:: "+mep);
					}
					if(isVirtualProp.getValue().equals("true")){
						ResourceCachingService rcs = Activator.getResourceCachingService();
						// getMTMSForLpar builds VMID*MachineType-Model*SerialNumber from the
						// endpoint, e.g. 5*MT1-M01*SN001, which is the Name the VSS search
						// matches.
						String lpar_mtms = getMTMSForLpar(mep);
						//fetch vssri for lpar and check it's properties are of it updated correctly.
						ResourceInstance vssResourceInstance = null;
						if(lpar_mtms!=null){
							vssResourceInstance = getVSSRI(lpar_mtms);	
						}				

						String lpar_type = (String)transformedInstance.getProperty("VirtualSystemType");
						if(lpar_type!=null){
							if(vssResourceInstance!=null){
								Property property = vssResourceInstance.getProperty("VirtualSystemType");				
								String virtualsystemtype = property.getValue();
								// The VSS object stores the converted form of the type, so the
								// incoming type goes through convertVirtualSystemType before the
								// case-insensitive comparison.
								String virtualSysType = convertVirtualSystemType(lpar_type);
								if(virtualsystemtype.equalsIgnoreCase(virtualSysType)){
									logger.log(Loggable.Level.FINE,"old and new virtualsystemtype are equal.so do nothing");
								}
								else{
									vssResourceInstance.setProperty(new Property("VirtualSystemType", virtualSysType,1));
									vssResourceInstance.setProperty(new Property("DisplayName", lpar_type,1));
									ResourceCollection vssResourceCol = new ResourceCollection();
									vssResourceCol.addResourceInstance("VirtualSystemSettings", vssResourceInstance);
									logger.log(Loggable.Level.FINE,"Updating VSS with following values::VirtualSystemType= "+virtualSysType+" and DisplayName= "+lpar_type);
									rcs.updateResourceCollection(vssResourceCol);
								}
							}
							else{
								// A missing VSS object is created together with its definedUsing
								// link only when the Server instance can be found by the LPAR
								// MTMS; otherwise nothing is created.
								logger.log(Loggable.Level.FINE,"no vss relationship exist for the lpar.so creating one");
								ResourceInstance vsri = getVSRI(lpar_mtms);									
								ResourceCollection collection = new ResourceCollection();									
								if(vsri != null){			

									ResourceInstance vss = createVSSFORVSRI(lpar_mtms,lpar_type,vsri);					
									collection.addResourceInstance("VirtualSystemSettings",vss);
									RelationshipInstance vssRelationshipIntance = new RelationshipInstance( null,"definedUsing");
									vssRelationshipIntance.setSourceReference(vsri);
									vssRelationshipIntance.setTargetReference(vss);
									vssRelationshipIntance.setRelationshipId(String.valueOf(System.identityHashCode(vssRelationshipIntance)));
									collection.addRelationshipInstance("definedUsing",vssRelationshipIntance);

									Activator.getResourceCachingService().updateResourceCollection(collection);
								}
							}
						}
					}

				} catch(Exception ex) {
					logger.log(Loggable.Level.SEVERE, "Error occurred while updating VSS", ex);		    		

				}			

			}//if ends	
		}//synch ends
	}
	/**
	 * This method is used for parsing and updating the MEP's Hypervisor Platform Tags.
	 * @param mepHypervisorPlatformTags
	 * @param transformedInstanceHypervisorPlatformTags
	 * @return the merged tags, or null if nothing has changed
	 * @throws Exception
	 */
	public String[] parseAndUpdateHypervisorPlatformTags(String[] mepHypervisorPlatformTags, String[] transformedInstanceHypervisorPlatformTags) throws Exception {
		// Merges key=value tags. When every incoming tag already appears verbatim in the
		// endpoint's list, it returns null. Otherwise both lists go into a TreeMap keyed by the
		// text before '=', incoming values overwrite existing ones, and the output is sorted by
		// key: existing [b=1, a=2] and incoming [b=3] give [a=2, b=3]. An entry without exactly
		// one '=' is kept whole as a key with an empty value and written back unchanged, so x=y=z
		// stays x=y=z.
		logger.entering();		    		
		String keyValuePair;
		String[] keyAndValue;
		TreeMap<String, String> hypervisorPlatformTagsMap = new TreeMap<String,String>();
		String[] modifiedPropertyValue = null;
		
		//check if transformedInstanceHypervisorPlatformTags are already present in mepHypervisorPlatformTags
		if (!Arrays.asList(mepHypervisorPlatformTags).containsAll(Arrays.asList(transformedInstanceHypervisorPlatformTags))){
			for(int i=0; i<mepHypervisorPlatformTags.length; i++){
				keyValuePair = mepHypervisorPlatformTags[i];
				keyAndValue = keyValuePair.split("=");
				if(keyAndValue.length == 2)
					hypervisorPlatformTagsMap.put(keyAndValue[0], keyAndValue[1]);
				else
					hypervisorPlatformTagsMap.put(keyValuePair, "");
			}

			for(int j=0; j<transformedInstanceHypervisorPlatformTags.length; j++){
				keyValuePair = transformedInstanceHypervisorPlatformTags[j];
				keyAndValue = keyValuePair.split("=");
				if(keyAndValue.length == 2)
					hypervisorPlatformTagsMap.put(keyAndValue[0], keyAndValue[1]);
				else
					hypervisorPlatformTagsMap.put(keyValuePair, "");
			}

			int k = 0;
			modifiedPropertyValue = new String[hypervisorPlatformTagsMap.size()];
			for (Map.Entry<String, String> hypervisorPlatformTagsMapEntry : hypervisorPlatformTagsMap.entrySet()) {
				modifiedPropertyValue[k] = hypervisorPlatformTagsMapEntry.getKey();
				if(hypervisorPlatformTagsMapEntry.getValue() != ""){
					modifiedPropertyValue[k] = modifiedPropertyValue[k] +"="+ hypervisorPlatformTagsMapEntry.getValue();
				}
				k++;
			}			
		}
		else{
			modifiedPropertyValue=null;
		}
		logger.log(Loggable.Level.INFO,"Exiting parseAndUpdateHypervisorPlatformTags ");
		return modifiedPropertyValue;
		
	}
	/**
	 * Builds an in-memory VirtualSystemSettings instance for an LPAR MTMS. Name and SettingID both
	 * come from convertSettingID, VirtualSystemType comes from convertVirtualSystemType,
	 * DisplayName is the raw type, and VirtualSystemIdentifier is the MTMS. For 5*MT1-M01*SN001
	 * the Name is IBM: 4 * 5*MT1-M01*SN001. Nothing is written to the caching service here. A
	 * failure is logged, and the instance built so far, or null if construction failed, is
	 * returned.
	 */
	public ResourceInstance createVSSFORVSRI(String lpar_mtms,String lpar_type,ResourceInstance vsri){
		//create virtualSystemSettings for lpar_mtms
		ResourceInstance vss = null;
		try{
					// the SettingID is generated from the MTMS
					vss = new ResourceInstance(convertSettingID(lpar_mtms), null, "VirtualSystemSettings");
					vss.setExistence(true);
					vss.setProperty(new Property("Name",convertSettingID(lpar_mtms),1));
					vss.setProperty(new Property("VirtualSystemType", convertVirtualSystemType(lpar_type),1));
					vss.setProperty(new Property("SettingID", convertSettingID(lpar_mtms),1));			
					vss.setProperty(new Property("DisplayName", lpar_type,1));
					vss.setProperty(new Property("VirtualSystemIdentifier", lpar_mtms,1));

		}catch(Exception ex){
			logger.log(Loggable.Level.SEVERE,"Error occurred while creating ResourceInstance for lpar_mtms= " + lpar_mtms + " lpar_type=" + lpar_type,ex);
		}

		return vss;

	}

	/**
	 * Builds the same VirtualSystemSettings instance as createVSSFORVSRI, property for property;
	 * rewireLPARAfterMigration uses this one.
	 */
	@SuppressWarnings("deprecation")
	public ResourceInstance createVirSysSettingsResourceInstanceForLPAR(String lpar_mtms,String lpar_type,ResourceInstance vsri){
		//create virtualSystemSettings for lpar_mtms

		ResourceInstance vss = null;
		try{
			vss = new ResourceInstance(convertSettingID(lpar_mtms), null, "VirtualSystemSettings");
			vss.setExistence(true);
			vss.setProperty(new Property("Name",convertSettingID(lpar_mtms),1));
			vss.setProperty(new Property("VirtualSystemType", convertVirtualSystemType(lpar_type),1));
			vss.setProperty(new Property("SettingID", convertSettingID(lpar_mtms),1));			
			vss.setProperty(new Property("DisplayName", lpar_type,1));
			vss.setProperty(new Property("VirtualSystemIdentifier", lpar_mtms,1));

		}catch(Exception ex){
			logger.log(Loggable.Level.SEVERE,"Error occurred while creating ResourceInstance for lpar_mtms= " + lpar_mtms + " lpar_type=" + lpar_type,ex);
		}

		return vss;
	}
	/**
	 * Maps three display type strings to the VirtualSystemType strings stored on VSS objects. Any
	 * other value, null included, gives UNKNOWN, and matching is exact and case-sensitive.
	 */
	private String convertVirtualSystemType( java.lang.String lpar_type) {
		if ( "Virtual I/O Server".equals(lpar_type)) {
			return "IBM Power - VIOS";
		} else if ( "AIX or Linux".equals(lpar_type)) {
			return "IBM Power - AIXLINUX" ;
		} else if ( "IBM i".equals(lpar_type)) {
			return "IBM Power - i5/OS";
		} else {
			return "UNKNOWN" ;
		}
	}

	/**
	 * Function to convert Setting Id. 
	 * Ex: IBM: 4 * n0002*845-u05*785CBAP
	 * From the LPAR MTMS (VMID*MachineType-Model*SerialNumber), formulate the
	 * virtual system settings id.
     *
	 * @param lpar_mtms input LPAR MTMS
	 */
    private String convertSettingID(String lpar_mtms) {
        // Splitting on '-' and '*' must give exactly four fields: VMID, machine type, model and
        // serial. 5*MT1-M01*SN001 becomes IBM: 4 * 5*MT1-M01*SN001. Any other field count, such as
        // a model that contains '-', returns an empty string.
        String[] fields = lpar_mtms.split("\\-|\\*");
        String converted_setting_id = new String();
        if (fields.length == 4) {
            String vmid = fields[0];
            String machineType = fields[1];
            String model = fields[2];
            String serialNum = fields[3];
            converted_setting_id = "IBM: ".concat("4 ").concat("* ").concat(vmid).concat("*").concat(machineType).concat("-").concat(model).concat("*").concat(serialNum);
        }
        return converted_setting_id;
    }

	/**
	 * This function builds a filter based on the LPAR MTMS input and
	 * returns VSRI instance.
	 * @param lpar_mtms
	 * @return ResourceInstance
	 */
	public ResourceInstance getVSRI(String lpar_mtms) {
		// Returns the first virtual Server instance whose Name equals the LPAR MTMS. It returns
		// null when none matches or the caching service throws; with several matches, the first in
		// the service's order wins.
		ResourceFilter virtualserverFilt = new ResourceFilter("Server");
		String filter = "Virtual='true' && Name='";
		filter += lpar_mtms + "'";
		logger.log(Loggable.Level.INFO, "Filter");
		virtualserverFilt.setFilterString(filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(virtualserverFilt);
		ResourceInstance vsri = null;

		try {
			ResourceInstance[] vsriarr = Activator.getResourceCachingService()
					.getResources(criteria);

			if (vsriarr.length > 0) {
				vsri = vsriarr[0];
			}

		} catch (ResourceCachingException rce) {
			logger.log(
					Loggable.Level.SEVERE,
					"Error occurred while getting VSRI for lpar_mtms= "
							+ lpar_mtms, rce);
		}

		return vsri;

	}

	/**
	 * This function builds a filter on System Role and
	 * returns the System Role resource Instance.
	 * @param name
	 * @return sroleri
	 */
	public ResourceInstance getSystemRoleRI(String name) {

		// Returns the first SystemRole instance with the given Name, or null when there is none or
		// the query fails.
		ResourceFilter sroleFilt = new ResourceFilter("SystemRole");

		String filter = "Name='";
		filter += name + "'";
		logger.log(Loggable.Level.INFO, "Filter");
		sroleFilt.setFilterString(filter);

		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(sroleFilt);
		ResourceInstance sroleri = null;

		try {
			ResourceInstance[] sroleriarr = Activator
					.getResourceCachingService().getResources(criteria);

			if (sroleriarr.length > 0) {
				sroleri = sroleriarr[0];
				logger.log(Loggable.Level.FINE, "got the sroleri");
			}

		} catch (ResourceCachingException rce) {
			logger.log(Loggable.Level.SEVERE,
					"Error occurred while getting system role Resource Instance",
					rce);
		}

		return sroleri;

	}

	/**
	 * This function builds a filter on VSS to retrieve ResourceInstance.
	 * 
	 * @param lpar_mtms
	 * @return VSS Resource Instance
	 */
	public ResourceInstance getVSSRI(String lpar_mtms) {
		// Finds the VirtualSystemSettings instance reached through a definedUsing link from a
		// virtual Server whose Name is either the LPAR MTMS or its setting ID form. The
		// intersection clause limits the VSS instances to those with such a link. It returns the
		// first match, or null when there is none or the query throws. The argument must not be
		// null, since it is trimmed before the try.
		ResourceFilter vsFilt = new ResourceFilter("Server");
		String filter1 = "Virtual='true' && Name='";
		filter1 += lpar_mtms.trim() + "'";
		logger.log(Loggable.Level.INFO, "Filter");

		// Match the virtual server by either its setting id or its plain LPAR MTMS
		vsFilt
				.setFilterString("Virtual='true' && (Name='" + convertSettingID(lpar_mtms.trim()) 
						+ "' || Name='" + lpar_mtms.trim() + "')");

		RelationshipFilter duFilt = new RelationshipFilter("definedUsing");
		duFilt.setResourceFilter(vsFilt);

		ResourceFilter vssFilt = new ResourceFilter("VirtualSystemSettings");
		RelationshipFilterClause rfc2 = new RelationshipFilterClause(
		"intersection");
		rfc2.addRelationshipFilter(duFilt);
		vssFilt.addRelationshipFilterClause(rfc2);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(vssFilt);
		ResourceInstance vssris = null;

		try {
			ResourceInstance[] vssrisarr = Activator
					.getResourceCachingService().getResources(criteria);
			if (vssrisarr.length > 0) {
				vssris = vssrisarr[0];
			}
		} catch (Exception exception) {
			logger.log(Loggable.Level.SEVERE,
					"Error occurred while getting VSS Resource Instance",
					exception);
		}

		return vssris;
	}

	/**
	 * Function to return final capabilities on mes and mep's Method to check and
	 * modify the capabilities acordingly
	 * 
	 * @param propvalarray properties getting from input MES
	 * @param meppropvalarray properties from MEP
	 * @param finalmeppropcapabilities Finalized MEP capabilities
	 * 
	 * @return String array
	 */
	public String[] computeFinalMEPCapabilities(String[] propvalarray,
			String[] meppropvalarray, String[] finalmeppropcapabilities) {
		// Splits the endpoint's capabilities into the ones listed in caps_dpsm and all others,
		// then replaces the listed ones with the incoming list while keeping the others. It
		// returns null when every incoming entry is already among the listed ones. Otherwise the
		// passed array is filled from index 0 with the incoming entries, then the other
		// capabilities, and returned with trailing nulls. Endpoint [A,
		// PHYP>HIBERNATION_CAPABLE=false] and incoming [PHYP>HIBERNATION_CAPABLE=true] give
		// [PHYP>HIBERNATION_CAPABLE=true, A, null].
		ArrayList<String> mepList = new ArrayList<String>();
		ArrayList<String> propList = new ArrayList<String>();
		String[] caps_dpsm = { "PHYP>POWER_SAVING_CAPABLE=false",
				"PHYP>POWER_SAVING_CAPABLE=true",
				"PHYP>INACTIVE_LPAR_MIGRATION_SUPPORTED=false",
				"PHYP>INACTIVE_LPAR_MIGRATION_SUPPORTED=true",
				"PHYP>ACTIVE_LPAR_MIGRATION_SUPPORTED=false",
				"PHYP>ACTIVE_LPAR_MIGRATION_SUPPORTED=true",
				"PHYP>SHARED_PROCESSOR_POOL_SUPPORTED=false",
				"PHYP>SHARED_PROCESSOR_POOL_SUPPORTED=true",
				"PHYP>MEMORY_POOL_CAPABLE=false",
				"PHYP>MEMORY_POOL_CAPABLE=true",
				"PHYP>HIBERNATION_CAPABLE=false",
				"PHYP>HIBERNATION_CAPABLE=true",
				"PHYP>LPAR_POWER_MGMT_CAPABLE=false",
				"PHYP>LPAR_POWER_MGMT_CAPABLE=true",
				"PHYP>PHYP_REMOTE_RESTART_CAPABLE=false",
				"PHYP>PHYP_REMOTE_RESTART_CAPABLE=true" };

		// Half the table size: one slot for each true/false pair.
		String[] meppropvalarray_dpsm = new String[caps_dpsm.length / 2];
		String[] meppropvalarray_nondpsm;
		int cap_count = 0;
		// Extracting DPSM specific capabilities from MEP actual
		for (int i = 0; i < meppropvalarray.length; i++) {
			for (int j = 0; j < caps_dpsm.length; j++) {
				if (meppropvalarray[i] != null
						&& meppropvalarray[i].equals(caps_dpsm[j])) {
					meppropvalarray_dpsm[cap_count++] = meppropvalarray[i];
				}
			}
		}
		meppropvalarray_nondpsm = new String[(meppropvalarray.length - cap_count)];

		try {
			Collection<String> actualmepcaps = Arrays
					.asList(meppropvalarray);
			actualmepcaps = new ArrayList<String>(actualmepcaps);
			Collection<String> actualmep_dpsmcaps = Arrays
					.asList(meppropvalarray_dpsm);
			actualmep_dpsmcaps = new ArrayList<String>(actualmep_dpsmcaps);

			// removing All DPSM specific capabilities from MEP capabilities
			actualmepcaps.removeAll(actualmep_dpsmcaps);
			meppropvalarray_nondpsm = actualmepcaps.toArray(new String[0]);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		for (int i = 0; i < (cap_count); i++) {
			mepList.add(meppropvalarray_dpsm[i]);
		}

		for (int i = 0; i < (propvalarray.length); i++) {
			propList.add(propvalarray[i]);
		}

		/*
		 * Check for the input MES specific capabilities and MEP specific
		 * capabilities is equal or not,if capabilities are equal the both list
		 * count has to be equal If mepList (Already have DPSM capabilities) +
		 * propList(input MES capabilities) having same length and both list
		 * having same things then assign finalmeppropcapabilities=null. Else
		 * specifying what are modified things have to add into final
		 * capabilities
		 */

		int count = 0;
		// count tracks the incoming entries the endpoint already had; all other incoming entries
		// are appended to mepList before retainAll trims it to the incoming set.
		for (int i = 0; i < propList.size(); i++) {
			if (mepList.contains(propList.get(i))) {
				count++;
			} else {
				mepList.add(propList.get(i));
			}
		}
		// A count equal to the incoming length means nothing new arrived, and null then tells the
		// caller to leave the endpoint alone. An incoming list that is a subset of the existing
		// ones also gives null: with existing [X, Y] and incoming [X], Y stays.
		if (count != propvalarray.length) {
			mepList.retainAll(propList);
			int i = 0;
			for (i = 0; i < mepList.size(); i++) {
				if (mepList.get(i) != null) {
					finalmeppropcapabilities[i] = mepList.get(i);
				}
			}
			// Adding back Non DPSM specific capabilities to the modified
			// Capability list
			int k = 0;
			int nondpsm_capcount = meppropvalarray_nondpsm.length;

			while (nondpsm_capcount > 0) {
				if (meppropvalarray_nondpsm[k] != null) {
					finalmeppropcapabilities[i++] = meppropvalarray_nondpsm[k++];
				}
				nondpsm_capcount--;

			}
			return finalmeppropcapabilities;
		} else {
			finalmeppropcapabilities = null;
		}
		return finalmeppropcapabilities;
	}

	
	/**
	 * 
	 * Function to set the MEP operating state.
	 * 
	 * @param state_num
	 */

	public void updateAllMEPSOperatingState(int state_num) {
		// Writes the given OperatingState integer onto every Server endpoint whose
		// PlatformManagerType is DPSM. Each write sits in its own try block, so one failure does
		// not stop the rest.
		List<IManageableElement> allManagedElements = getAllDPSMServerManageableEndPoints();
		for (int i = 0; i < allManagedElements.size(); i++) {
			if (allManagedElements.get(i) instanceof IManageableEndpoint) {
				try {
					IManageableEndpoint manageableEndpoint = (IManageableEndpoint) allManagedElements
							.get(i);
					if (manageableEndpoint != null) {
						Property op = new Property("OperatingState",
								new Integer(state_num),
								7);
						updateMEPProperty(manageableEndpoint, op);
					}
				} catch (Throwable throwable) {
					logger
							.log(Loggable.Level.SEVERE,
									"Error occurred while updating All MEP Operating State",
									throwable);
				}
			}
		}
	}

	/**
	 * 
	 * Function to get MTMS(MachineType-Model*SerialNumber) for CEC.
	 * 
	 * @param mep
	 */
	public String getMTMSForCEC(IManageableEndpoint mep) {
		// Joins the endpoint's MachineType, Model and SerialNumber as
		// MachineType-Model*SerialNumber, e.g. MT1-M01*SN001, or returns null if any value is
		// null. A missing Property object, as opposed to a null value, throws
		// NullPointerException.
		logger
				.entering("inside the getMTMSFromRCS of MESPEventConsumerImplHelper...");
		String mtms = null;
		Property machine_type_prop = mep.getProperty("MachineType",
				Locale.getDefault());
		Property machine_model_prop = mep.getProperty("Model", Locale
				.getDefault());
		Property serial_number_prop = mep.getProperty("SerialNumber", Locale
				.getDefault());
		String machineType = machine_type_prop.getValue();
		String machineModel = machine_model_prop.getValue();
		String serialNo = serial_number_prop.getValue();
		if (machineType != null && machineModel != null && serialNo != null) {
			mtms = machineType + "-" + machineModel + "*"
					+ serialNo;
		}
		logger.log(Loggable.Level.INFO, "MTMS is :" + mtms);
		return mtms;
	}
	

	/**
	 * 
	 * Function to form the LPAR MTMS (VMID*MachineType-Model*SerialNumber)
	 * from the MEP properties
	 * 
	 * @param mep
	 */
	public String getMTMSForLpar(IManageableEndpoint mep) {
		// Same join as getMTMSForCEC with the VMID in front: VMID 5 on MT1-M01*SN001 gives
		// 5*MT1-M01*SN001.
		logger
				.entering("inside the getMTMSFromRCS of MESPEventConsumerImplHelper...");
		String mtms = null;
		Property machine_type_prop = mep.getProperty("MachineType",
				Locale.getDefault());
		Property machine_model_prop = mep.getProperty("Model", Locale
				.getDefault());
		Property serial_number_prop = mep.getProperty("SerialNumber", Locale
				.getDefault());
		Property lpar_id_prop = mep.getProperty("VMID", Locale.getDefault());
		String machineType = machine_type_prop.getValue();
		String machineModel = machine_model_prop.getValue();
		String serialNo = serial_number_prop.getValue();
		String lparID = lpar_id_prop.getValue();
		if (machineType != null && machineModel != null && serialNo != null
				&& lparID != null) {
			mtms = lparID + "*" + machineType + "-"
					+ machineModel + "*" + serialNo;
		}
		logger.log(Loggable.Level.INFO, "LPAR MTMS is :" + mtms);
		return mtms;
	}
	

	/**
	 * 
	 * Function to form the frame MTMS (MachineType-Model*SerialNumber)
	 * from the MEP properties
	 * 
	 * @param mep
	 */
	public String getMTMSForFrame(IManageableEndpoint mep) {
		// Same join as getMTMSForCEC, applied to a PowerUnit endpoint.
		logger
				.entering("inside the getMTMSForFrame of MESPEventConsumerImplHelper...");
		String mtms = null;
		Property machine_type_prop = mep.getProperty("MachineType",
				Locale.getDefault());
		Property machine_model_prop = mep.getProperty("Model", Locale
				.getDefault());
		Property serial_number_prop = mep.getProperty("SerialNumber", Locale
				.getDefault());
		String machineType = machine_type_prop.getValue();
		String machineModel = machine_model_prop.getValue();
		String serialNo = serial_number_prop.getValue();
		if (machineType != null && machineModel != null && serialNo != null) {
			mtms = machineType + "-" + machineModel + "*"
					+ serialNo;
		}
		logger.log(Loggable.Level.INFO, "Frame MTMS is :" + mtms);
		return mtms;
	}
	

	/**
	 * method to retrieve all DPSM CEC (Physical Sever) manageable endpoints
	 * 
	 * @return List of IManageableElement
	 */
	public List<IManageableElement> getAllCECManageableEndPoints() {
		// Returns the non-virtual DPSM Server endpoints. The result is whatever
		// getAllManageableEndpointsByCriteria gives, so it is null when the element service is
		// missing or the query fails.
		ResourceFilter serverFilt = new ResourceFilter("Server");
		serverFilt
		.setFilterString("PlatformManagerType='DPSM'"
						+ "&&" +  " Virtual='false'");
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		return getAllManageableEndpointsByCriteria(rcc);
		
	}

	/**
	 * method to retrieve all DPSM PowerUnit (Physical Frame) manageable endpoints
	 * 
	 * @return List of IManageableElement
	 */
	public List<IManageableElement> getAllPowerUnitManageableEndPoints() {
		// Returns the DPSM PowerUnit endpoints, with the same null cases as the CEC version.
		ResourceFilter powerFilt = new ResourceFilter("PowerUnit");
		powerFilt
				.setFilterString("PlatformManagerType='DPSM'");
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(powerFilt);
		
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		return getAllManageableEndpointsByCriteria(rcc);
		
	}

	/**
	 * function to get all manageable end points from USMI
	 */
	public List getAllManageableEndPoints() {
		// Asks the element service for all objects of the IManageableEndpoint type, named by its
		// fully qualified name. Returns null when the service is not available.
		IManageableElementService iManageableElementService = Activator
		.getIManageableElementService();
		if (iManageableElementService == null) {
			logger.log(Loggable.Level.SEVERE,
					"Manageable Element Service is not available.");
			return null;
		}
		String typeName = "com.ibm.usmi.services.manageableendpoint.IManageableEndpoint";
		return iManageableElementService.getByType(typeName);
	}

	/**
	 * function to get all manageable end points from USMI based on criteria
	 * 
	 * @param criteria
	 * @return List of IManageableElement, or null if the service is not available
	 */
	public List<IManageableElement> getAllManageableEndpointsByCriteria(ResourceCollectionCriteria criteria) {
		// Null comes back both when the service is missing and when the query throws
		// MessageException. An empty list means the query ran and matched nothing.
		List<IManageableElement> allManagedElements = null;
		IManageableElementService iManageableElementService = Activator
		.getIManageableElementService();
		if (iManageableElementService == null) {
			logger.log(Loggable.Level.SEVERE,
					"Manageable Element Service is not available.");
			return null;
		}

		try {

			allManagedElements = iManageableElementService
			.getByCriteria(criteria);
		} catch (MessageException e) {
			logger.log(Loggable.Level.SEVERE,
					"Error occurred while getting all MEPs", e);
		}

		return allManagedElements;
	}

	/**
	 * The function to get Actual MEP by comparing actual MEP & Expected MEP.
	 * 
	 * @param pEntityType
	 * @param mep
	 * @param transformedInstance
	 * @return Required MEP
	 */
	public IManageableEndpoint getManageableEndPoint(PEntityType pEntityType,IManageableEndpoint mep,PInstance transformedInstance){
		// Returns mep itself when it matches the transformed instance for the given entity type,
		// and null otherwise. A physical server must be a non-virtual Server with equal
		// Manufacturer, MachineType, Model and SerialNumber. A virtual server must be a virtual
		// Server that also matches on VMID. A frame must be a PowerUnit matching on the four
		// values. Comparisons call equals on the instance's object with the endpoint's String, so
		// the instance's values must be Strings to match.
		IManageableEndpoint requiredIManageableEndpoint = null;
		// The MEP is returned only if all identifying properties are equal
		if(pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER) && 
				mep.getResourceType().equals("Server")){
			boolean isVirtual = false;

			Property props = mep.getProperty("Virtual", Locale.getDefault());
			if(props == null){
				logger.log(Loggable.Level.SEVERE, "Virtual Property is null for" + mep.getResourceType());
				return null;
			}
			String virtual = props.getValue();
			
			if(virtual == null){
				logger.log(Loggable.Level.SEVERE, "Virtual value of CEC is null");
				return null;
			}
			
			// new Boolean(String) yields true only for "true" in any case; every other value gives
			// false.
			isVirtual = new Boolean(virtual);
			if(!isVirtual 
					&& transformedInstance.getProperty("MachineType")!=null 
					&& transformedInstance.getProperty("Model")!=null 
					&& transformedInstance.getProperty("SerialNumber")!=null 
					&& transformedInstance.getProperty("Manufacturer")!=null
					&& transformedInstance.getProperty("Manufacturer").equals(mep.getProperty("Manufacturer", Locale.getDefault()).getValue())
					&& transformedInstance.getProperty("MachineType").equals(mep.getProperty("MachineType", Locale.getDefault()).getValue())
					&& transformedInstance.getProperty("Model").equals(mep.getProperty("Model", Locale.getDefault()).getValue())
					&& transformedInstance.getProperty("SerialNumber").equals(mep.getProperty("SerialNumber", Locale.getDefault()).getValue())){
				requiredIManageableEndpoint = mep;
			}

		}
		if(pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)){
			boolean isVirtual = false;
			if(mep.getResourceType().equals("Server")){
				Property props =mep.getProperty("Virtual", Locale.getDefault());
				if(props == null){
					logger.log(Loggable.Level.WARNING, "Virtual Property is null for" + mep.getResourceType());
					return null;
				}
				String virtual = props.getValue();
				if(virtual == null){
					logger.log(Loggable.Level.SEVERE, "Virtual value of Lpar is null");
					return null;
				}
				isVirtual = new Boolean(virtual);
				if(isVirtual
						&& transformedInstance.getProperty("VMID")!= null
						&& transformedInstance.getProperty("Manufacturer")!=null						
						&& transformedInstance.getProperty("MachineType")!=null
						&& transformedInstance.getProperty("Model")!=null
						&& transformedInstance.getProperty("SerialNumber")!=null
						&& mep.getProperty("VMID", Locale.getDefault())!=null
						&& mep.getProperty("Manufacturer", Locale.getDefault())!=null
						&& mep.getProperty("MachineType", Locale.getDefault())!=null
						&& mep.getProperty("Model", Locale.getDefault())!=null
						&& mep.getProperty("SerialNumber", Locale.getDefault())!=null
						&& transformedInstance.getProperty("VMID").equals(mep.getProperty("VMID", Locale.getDefault()).getValue())
						&& transformedInstance.getProperty("Manufacturer").equals(mep.getProperty("Manufacturer", Locale.getDefault()).getValue())
						&& transformedInstance.getProperty("MachineType").equals(mep.getProperty("MachineType", Locale.getDefault()).getValue())
						&& transformedInstance.getProperty("Model").equals(mep.getProperty("Model", Locale.getDefault()).getValue())
						&& transformedInstance.getProperty("SerialNumber").equals(mep.getProperty("SerialNumber", Locale.getDefault()).getValue())
				){

					requiredIManageableEndpoint = mep;
				}
			}


		}
		if(pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME) && 
				mep.getResourceType().equals("PowerUnit")
				&& transformedInstance.getProperty("Manufacturer")!=null
				&& transformedInstance.getProperty("MachineType")!=null
				&& transformedInstance.getProperty("Model")!=null
				&& transformedInstance.getProperty("SerialNumber")!=null
				&& transformedInstance.getProperty("Manufacturer").equals(mep.getProperty("Manufacturer", Locale.getDefault()).getValue())
				&& transformedInstance.getProperty("MachineType").equals(mep.getProperty("MachineType", Locale.getDefault()).getValue())
				&& transformedInstance.getProperty("Model").equals(mep.getProperty("Model", Locale.getDefault()).getValue())
				&& transformedInstance.getProperty("SerialNumber").equals(mep.getProperty("SerialNumber", Locale.getDefault()).getValue())){

			requiredIManageableEndpoint = mep;
		}

		return requiredIManageableEndpoint;

	}
	

	/**
	 * Retrievesand returns Server Resource Instance based on MTMS.
	 * @param mtms
	 * @return
	 */
	public ResourceInstance getExistingSuperiorServer(String mtms){
		// Splits MachineType-Model*SerialNumber into its three parts and delegates to the
		// three-argument lookup. An MTMS with fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] fields = mtms.split("\\-|\\*");
		String  machineType = fields[0];
		String model = fields[1];
		String  serialNum = fields[2];

		return getExistingSuperiorServer(machineType,model,serialNum);
	}
	
	/**
	 * This function returns Power unit Resource Instance after
	 * building a filter based on Machine Type,model,serial number and Power unit
	 * 
	 * @param mtms MachineType-Model*SerialNumber
	 * @return ResourceInstance
	 */
	public ResourceInstance getExistingPowerUnit(String mtms) {
		// Looks up a non-virtual PowerUnit instance by the three parts of the MTMS and returns it
		// only when exactly one matches. Zero or several matches and query errors all give null.
		String[] fields = mtms.split("\\-|\\*");
		String  machineType = fields[0];
		String model = fields[1];
		String  serialNum = fields[2];
		
		ResourceFilter powerFilt = new ResourceFilter("PowerUnit");

		String filter = "Virtual='false' ";
		filter += " && "+"MachineType"+"='";
		filter += machineType + "'";
		filter += " && "+"Model"+"='";
		filter += model + "'";
		filter += " && "+"SerialNumber"+"='";
		filter += serialNum + "'";

		logger.log(Loggable.Level.FINE, "Filter= " + filter);
		powerFilt.setFilterString(filter);

		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(powerFilt);
		ResourceInstance powerInstance = null;

		ResourceCachingService service = Activator.getResourceCachingService();

		try {
			ResourceInstance[] rinst = service.getResources(criteria);
			if (rinst != null && rinst.length == 1) {
				powerInstance = rinst[0];
			}
			
		} catch (ResourceCachingException e) {
			
			logger.log(Loggable.Level.SEVERE,
					"Resourcecollection exception while retriving powerunit resource for MTMS "+mtms,
					e);
		}
		logger.exiting("The returned Server for MTMC :: " +mtms + " is "+powerInstance );

		return powerInstance;

	}

	/**
	 * Returns the non-virtual Server instance for a CEC only when exactly one matches, and null
	 * otherwise. Errors from the caching service are logged and also give null.
	 */
	public ResourceInstance getExistingSuperiorServer(String machineType,
			String modelNumber, String serialNumber) {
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

		// Copies only the LPAR properties that EventManagementFilter lists and that have non-null
		// values, keyed by enum name such as INTERNAL_NAME. Absent or null properties are left out
		// of the map rather than stored as null.
		Map<String, Object> propertiesList = new HashMap<String, Object>();

		LPARProperty[] filteredLPARProperties = EventManagementFilter
				.getFilteredLPARProperties();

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

		// Keeps three frame properties, keyed by enum name. Each get must return a pair, since
		// getValue is called on it directly; null values are stored as null here, unlike in the
		// LPAR map.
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
		// Changes the value on the given Property object, by setValue for Strings and
		// setValueObject otherwise, then writes that object back to the endpoint under
		// blockRCSMES. A null endpoint or a null property makes the call do nothing.
		synchronized (blockRCSMES) {
			logger.entering("inside the setProperty of DPSMDataModelUtil...");
			if (mep != null && prop != null) {
				try {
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

		// Takes the text before the first '-' or '*' of each name, so 5*MT1-M01*SN001 gives 5.
		// Null or empty input returns null, and each element of the result lines up with the name
		// at the same index.
		String[] lparid = null;
		if (lparInternalNames != null && lparInternalNames.length > 0) {

			lparid = new String[lparInternalNames.length];
			for (int i = 0; i < lparInternalNames.length; i++) {

				String s = lparInternalNames[i];
				String[] parsedArray = s.split("\\-|\\*");

				lparid[i] = parsedArray[0];
			}
			return lparid;
		}
		return lparid;
	}

	private void createVirtualServer(PEntityType type,
			Map<String, Object> propertiesList) {
		// Creates an LPAR from a raw property map, and only for the IBMHSC_Partition object type.
		// The map is transformed to Server and passed to createLparInDCM, which returns early if
		// the transform failed and left null.
		logger.entering("createVirtualServer is called...");
		String entityType = null;
		if (type != null) {
			entityType = type.makeObjectType();	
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

		// Deletes LPAR endpoints that the resource model holds for a CEC but the given core
		// runtime list does not name. The CEC identity comes from the list's first name, so every
		// name must belong to one CEC, and any LPAR listed is kept. Each candidate is checked once
		// more against the live core runtime before its relocation flag chooses the delete path; a
		// missing or unknown flag only produces a log line.
		logger.entering("Entering Method deleteLparNotInHMC, CR LPAR List= " + mtmsList.toString());
		int mtmsListSize = mtmsList.size();
		if (mtmsListSize > 0) {

			String machineType = null;
			String model = null;
			String serialNumber = null;
			// Ids are the leading field of each four-part name. Names with another field count add
			// no id, and an empty id list stops the method.
			List<String> lparIDsInCoreRuntime = getALLLparIDs(mtmsList);

			if(lparIDsInCoreRuntime != null && !lparIDsInCoreRuntime.isEmpty())
			{
				final String lparName = mtmsList.get(0);
				final String[] lparMTMSTokens = lparName.split("\\-|\\*");
				// For 5*MT1-M01*SN001 the tokens are 5, MT1, M01 and SN001, so the CEC is
				// MT1-M01*SN001.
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

							// VMIDs are compared within one CEC, since rsList holds only that
							// CEC's LPAR instances.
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

								if(virtualServerRelocation.equals("0"))
								{
									try {																															
										if(!isLparStillExistInCR(machineType, model, serialNumber, lparId))
										{
											logger.log(Level.FINEST,"DPSMDataModelUtil: lparInternalName=" + lparInternalName + 
													" does not exist in core runtime, deleting LPAR MEP");
											// Flag 0 deletes the endpoint directly and waits for
											// the removal, bypassing deleteLPARMEP and its
											// relocation handling.
											IManageableElement lparMEP = getVirtualServerByMTMS(machineType,model,serialNumber,lparId);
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
											// getLastModifedTimeGapInMinutes returns -1 when
											// ChangedDate is missing or cannot be parsed. That
											// value lands in the wait branch below, so such an
											// LPAR is never deleted here.
											long diffMinutes = getLastModifedTimeGapInMinutes(resourceInst,lparInternalName);
											// An instance changed 9 minutes ago is left for a
											// later pass; at 10 minutes or more, the remote
											// restart and pending event checks run.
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
												if(remoteRestartStatus != null && remoteRestartStatus.getValue() != null ){
													logger.log(Level.INFO, "DPSMDataModelUtil: remote restart is active for" +
															" LPAR "+ lparInternalName + "REMOTE_RESTART_STATUS="+remoteRestartStatus.getValue() );													
												}
												else {													
													boolean isEventPendingForLPAR = PEventRouterUtil.onlyInstance().isEventPending(MESP_EVENT_CONSUMER_NAME,null,PEntityType.TYPE_VIRTUAL_SERVER, LPARProperty.INTERNAL_NAME.name(), lparInternalName);
													if(!isEventPendingForLPAR){														
														IManageableElement lparMEP = getVirtualServerByMTMS(machineType,model,serialNumber,lparId);
														if(lparMEP != null){
															// deleteLPARMEP reads the flag again from the
															// endpoint, so a flag of 1 there leads to re-wiring
															// rather than a plain delete.
															deleteLPARMEP(lparMEP);															
														}
														else{
															logger.log(Level.WARNING,"Unable to fetch LPAR MEP for lparInternalName=" + lparInternalName + ", unable to delete LPAR MEP");
														}			
													}
													else {
														logger.log(Level.INFO,"There are still pending events queued up for lparInternalName=" + lparInternalName + "consumer name=" + MESP_EVENT_CONSUMER_NAME);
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
		// Parses ChangedDate as an ISO date and time with an offset, such as
		// yyyy-MM-dd'T'HH:mm:ss+05:30, and returns whole minutes since then, rounded toward zero.
		// A change 12 minutes 30 seconds ago gives 750000 ms / 60000 = 12. A missing, empty or
		// unparseable value returns -1, and a time in the future gives a negative count.
		Property  changedDateProp = resourceInst.getProperty(CHANGED_DATE);
		long diffMinutes  = -1;
		if(changedDateProp != null && changedDateProp.getValue() != null && ! changedDateProp.getValue().isEmpty())
		{
			logger.log(Level.FINEST, "DPSMDataModelUtil: lparInternalName="+ lparInternalName + " " + CHANGED_DATE + changedDateProp.getValue());						
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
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
				diffMinutes = ( now.getTime() - changedDate.getTime())/(60 * 1000);
			}
			else
			{
				logger.log(Level.WARNING,"DPSMDataModelUtil: lparInternalName=" + lparInternalName +
						"not able to fetch " + CHANGED_DATE);
			}
		}
		else
		{
			logger.log(Level.WARNING,"DPSMDataModelUtil: lparInternalName=" + lparInternalName +
					"not able to fetch " + CHANGED_DATE);
		}
		return diffMinutes;
	}

	private List<String> getALLLparIDs(List<String> allMTMS)
	{
		// Returns the VMID, the first field, of each name that splits into exactly four parts on
		// '-' and '*'. Other names are dropped, so the result can be shorter than the input.
		List<String> allLparIds = new ArrayList<String>();
		Iterator<String> itearator = allMTMS.iterator();

		while (itearator.hasNext()) {
			String internalName = itearator.next();			
			String splitter = "\\-|\\*";
			String[] lparMTMS = internalName.split(splitter);
			if (lparMTMS != null && lparMTMS.length == 4) {								
				allLparIds.add(lparMTMS[0]);
			}
		}
		return allLparIds;
	}
	
	private Integer getLparIdFromInternalName(String lparInternalName) {
		// Parses the leading field as an Integer, so 5*MT1-M01*SN001 gives 5. A null name or a
		// non-numeric leading field throws NumberFormatException.
		String lparid = null;
		if (lparInternalName != null) {
			String[] parsedArray = lparInternalName.split("\\-|\\*");			
			lparid = parsedArray[0];
		}
		return new Integer(lparid);
	}

	/**
	 * Returns the CECManagement held in a static field of WestboundService; several callers here
	 * check it for null before use.
	 */
	public CECManagement getCECManagement() {
		return WestboundService.CECManagement;
	}

	/**
	 * Returns the FrameManagement held by WestboundService; resynchPowerUnitByMTMS checks it for
	 * null.
	 */
	public FrameManagement getFrameManagement() {
		return WestboundService.FrameManagement;
	}

	/**
	 * Static, unlike the other two getters. Both resync passes check its result for null before
	 * use.
	 */
	public static DiscoveryManagement getDiscoveryManagement() {
		return WestboundService.DiscoveryManagement;
	}

	public IManageableElement getVirtualServerByMTMS(String machineType, String modelNumber,
			String serialNumber, String vmid) {

		// Finds the LPAR endpoint by VMID and CEC identity. It returns a result only when exactly
		// one matches, so duplicates are treated the same as absence.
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
		if(mepSize == 1) {
			return (IManageableEndpoint) manageableEndPoints.get(0);
		}
		logger.log(Level.WARNING,"Num of MEPs is not 1. mepSize= " + mepSize);
		return null;

	}

	public IManageableElement getVirtualServerByLPARMTMS(String lpar_mtms) {

		// Same single-match rule, keyed by the Name property, which holds the LPAR MTMS such as
		// 5*MT1-M01*SN001.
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
		if(mepSize == 1) {
			return (IManageableEndpoint) manageableEndPoints.get(0);
		}
		logger.log(Level.WARNING,"Num of MEPs is not 1. mepSize= " + mepSize);
		return null;
	}

	/**
	 * Method to get all Virtual Servers for the given CEC MTMS, keyed by LPAR name
	 * @param cecMTMS
	 * @return
	 */
	public Map<String, IManageableElement> getAllVirtualServersForCECMTMS(String cecMTMS)
	{
		// Returns the LPAR endpoints of one CEC keyed by their Name. The map is never null, and it
		// is empty when the MTMS does not split into three non-empty parts or no endpoints are
		// found. Endpoints without a Name are left out, and a repeated Name keeps the last
		// endpoint.
		Map<String, IManageableElement> lparNameToLPARMEP = new HashMap<String, IManageableElement>();
		if(cecMTMS == null || cecMTMS.isEmpty())
		{
			logger.log(Level.SEVERE, "Invalid argument cec MTMS=" + cecMTMS);
			return lparNameToLPARMEP;
		}
		String[] cecNameFields = cecMTMS.split("\\-|\\*");
		if (cecNameFields == null || cecNameFields.length != 3)
		{
			logger.log(Level.SEVERE, "Unable to parse MTMS for CEC MTMS=" 
					+ cecMTMS);
			return lparNameToLPARMEP;
		}
		String machineType = cecNameFields[0];
		String model = cecNameFields[1];
		String serialNumber = cecNameFields[2];
		
		if(machineType == null || machineType.isEmpty() ||
				model == null || model.isEmpty() ||
				serialNumber == null || serialNumber.isEmpty())
		{
			logger.log(Level.SEVERE, "Unable to parse MTMS for CEC MTMS=" 
					+ cecMTMS);
			return lparNameToLPARMEP;
		}
		
		List<IManageableElement> lparMEPList = getAllVirtualServersForCECMTMS(machineType, model, serialNumber);
		if (lparMEPList == null || lparMEPList.isEmpty())
		{
			logger.log(Level.WARNING, "No LPAR MEP found for CEC MTMS=" + cecMTMS);
			return lparNameToLPARMEP;
		}
		
		for (IManageableElement lparMEP : lparMEPList)
		{
			if(lparMEP == null)
			{
				continue;
			}
			Property lparNameProperty = lparMEP.getProperty("Name", Locale.getDefault());
			if (lparNameProperty != null && lparNameProperty.getValue() != null &&
					!lparNameProperty.getValue().isEmpty())
			{
				lparNameToLPARMEP.put(lparNameProperty.getValue(), lparMEP);
			}
		}
		return lparNameToLPARMEP;
		
	}
	
	/**
	 * Method to get all Virtual Servers for given machineType model and serial
	 * @param machineType
	 * @param model
	 * @param serialNumber
	 * @return
	 */
	public List<IManageableElement> getAllVirtualServersForCECMTMS(String machineType, String model, String serialNumber)
	{
		// Returns every virtual Server endpoint whose CEC identity matches. Returns null when the
		// element service is missing or the query fails.
		ResourceFilter serverFilt = new ResourceFilter("Server");
		serverFilt.setFilterString("Virtual='true' && MachineType='"+  machineType +"' && Model='"+  model +"' && SerialNumber='"+serialNumber+"'");
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		List<IManageableElement> manageableEndPoints = getAllManageableEndpointsByCriteria(rcc);
		if(manageableEndPoints != null) {
			logger.log(Level.INFO,"no of meps found is ::"+ manageableEndPoints.size());
		}
		return manageableEndPoints;
		
	}
	
	/**
	 * Method to get Physical Server for given machineType model and serial
	 * @param machineType
	 * @param modelNumber
	 * @param serialNumber
	 * @return
	 */
	public IManageableElement getPhysicalServerByMTMS(String machineType, String modelNumber, String serialNumber) {
		// Single-match lookup of the CEC endpoint among the non-virtual Server endpoints. Zero
		// matches, several matches or a failed query all give null.
		ResourceFilter serverFilt = new ResourceFilter("Server");
		String filter="Virtual='false' && MachineType='"+  machineType +"' && Model='"+  modelNumber +"' && SerialNumber='"+serialNumber+"'";
		serverFilt.setFilterString(filter);
		logger.log(Level.FINE, "Filter= " + filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		List<IManageableElement> manageableEndPoints = getAllManageableEndpointsByCriteria(rcc);
		if (manageableEndPoints == null)
		{
			logger.log(Level.WARNING, "MEP is null");
			return null;
		
		}

		int mepSize  = manageableEndPoints.size();
		if(mepSize == 1)
		{
			return (IManageableEndpoint) manageableEndPoints.get(0);
		}
		else
		{
			logger.log(Level.WARNING, "Num of MEPs is not 1. mepSize= " + mepSize);
			return null;
		
		}
	}
	
	/**
	 * Method to get PowerUnit for given machineType model and serial
	 * @param machineType
	 * @param modelNumber
	 * @param serialNumber
	 * @return
	 */
	public IManageableElement getPowerUnitByMTMS(String machineType, String modelNumber, String serialNumber) {
		// Single-match lookup of a PowerUnit endpoint by machine type, model and serial, with no
		// Virtual condition.
		ResourceFilter powerFilt = new ResourceFilter("PowerUnit");
		String filter="MachineType='"+  machineType +"' && Model='"+  modelNumber +"' && SerialNumber='"+serialNumber+"'";
		logger.log(Level.FINE, "Filter= " + filter);
		powerFilt.setFilterString(filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(powerFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		List<IManageableElement> manageableEndPoints = getAllManageableEndpointsByCriteria(rcc);
		if (manageableEndPoints == null)
		{
			logger.log(Level.WARNING, "MEP is null");
			return null;
		
		}

		int mepSize  = manageableEndPoints.size();
		if(mepSize == 1)
		{
			return (IManageableEndpoint) manageableEndPoints.get(0);
		}
		else
		{
			logger.log(Level.WARNING, "Num of MEPs is not 1. mepSize= " + mepSize);
			return null;
		
		}
	}
	
	/**
	 * Method to get the SoftwareInstallation instance for given mtms, if exactly one exists
	 * @param mtms
	 * @return
	 */
	public ResourceInstance getExistingSoftwareInstallation(String mtms) {
		// Finds the SoftwareInstallation whose InstalledLocation equals the MTMS, the value
		// createSoftwareInstallationRI stores there. It is returned only when exactly one exists.
		ResourceFilter siFilt = new ResourceFilter("SoftwareInstallation");
		String filter = "InstalledLocation='"+mtms+"'";
		logger.log(Level.FINE, "Filter= " + filter);
    	siFilt.setFilterString(filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(siFilt);
		ResourceInstance siInstance = null;
		ResourceCachingService service = Activator.getResourceCachingService();
		try {
			ResourceInstance [] rinst = service.getResources(criteria);
			if(rinst!=null && rinst.length == 1){
	    		siInstance = rinst[0];
	    	}
		} catch (ResourceCachingException e) {
			logger.log(Level.SEVERE, "Resourcecollection exception while retriving Server resource for MTMS "+mtms, e);
		}
		return siInstance;
	}
	
	
	/**
	 * Method to get Existing Primordial Resource Pool instance for given mtms
	 * @param mtms
	 * @return
	 */
	public ResourceInstance getExistingPrimordialResourcePool(String mtms) {
		// Builds the pool Name the same way createResourcePoolRI does, so MT1-M01*SN001 gives
		// IBM*0*MT1-M01*SN001.primordial.processor. The pool is returned only when exactly one has
		// that Name.
		ResourceFilter poolFilt = new ResourceFilter("ResourcePool");
		String name = "IBM*0*" + mtms + ".primordial.processor";
		String filter = "Name='"+name+"'";
		logger.log(Level.FINE, "Filter= " + filter);
    	poolFilt.setFilterString(filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(poolFilt);
		ResourceInstance poolInstance = null;
		ResourceCachingService service = Activator.getResourceCachingService();
		try {
			ResourceInstance [] rinst = service.getResources(criteria);
			if(rinst!=null && rinst.length == 1){
	    		poolInstance = rinst[0];
	    	}
		} catch (ResourceCachingException e) {
			logger.log(Level.SEVERE, "Resourcecollection exception while retriving Resourcepool resource for MTMS "+mtms, e);
		}
		return poolInstance;
	}
	
	/**
	 * Method to strip the first and last character of a value
	 * @param value
	 * @return
	 */
	public String getCorrectedValue(String value){
		// Drops the first and last characters, so a quoted abc becomes abc. A value shorter than
		// two characters throws StringIndexOutOfBoundsException, and null throws
		// NullPointerException.
		return value.substring(1, value.length()-1);
	}
	
	/**
	 * Method to get the firmware version of a CEC 
	 * @param mtms
	 * @return
	 */
	public String getFirmwareVersion(String mtms){
		
		// Finds a system's firmware level in up to three stages. When the MTMS splits into three
		// parts and a PowerUnit endpoint with that identity exists, the level comes from
		// RelationshipUtils.getFirmwareLevelUsingSFPCUP through reflection, tried up to 20 times,
		// and that result is returned even if it is null. Otherwise the redundant FSP properties
		// are read up to five times until a level appears. If that still gives nothing, the
		// reflective call is made once more with the physical server endpoint.
		String firmwareLevel = null;
	    String[] fields = mtms.split("\\-|\\*"); //split by either * or -

	    if (fields.length == 3) {
	        String machineType = fields[0];
	        String model = fields[1];
	        String serialNum = fields[2];
	        IManageableElement me= onlyInstance().getPowerUnitByMTMS(machineType, model, serialNum);
	      
	        if(me!=null && me instanceof IManageableEndpoint){
	        	
	        	// The endpoint is cast to IManageableComponent because that is the parameter type
	        	// of the method called by reflection.
	        	IManageableComponent manageableComponent = (IManageableComponent)me;
	        	int fmcount=0;
	        	 do{
	        		 try{
	        	// Loading by name means this class compiles without RelationshipUtils on its path.
	        	// Each attempt loads the class again and makes a new instance of it.
	        	ClassLoader classLoader = DPSMDataModelUtil.class.getClassLoader();
	        	 Class aClass = classLoader.loadClass("com.ibm.dpsm.sfp.codeupdate.install.relationship.RelationshipUtils");
	        	 Object reInstance =aClass.newInstance();
	        	 Method myMethod = aClass.getMethod("getFirmwareLevelUsingSFPCUP", IManageableComponent.class);
	             firmwareLevel  = (String)myMethod.invoke(reInstance, manageableComponent);
	        		 }catch(Exception ex)
	       	        {
	       	            logger.log(Level.SEVERE, "Error occurred while getting firmware version for mtms= " + mtms,ex);
	       	             
	       	        }
	        		 fmcount++;
	       	        }while(firmwareLevel==null  && fmcount<20);
	      
	      logger.log(Level.FINE,"The value returned from the method is:"+ firmwareLevel);
	           return firmwareLevel;
	           
	        }

	    } 
	       CECManagement cecMgmt = getCECManagement();
	    
	    
	    ElementID cecElementID = new ElementID(mtms, ElementType.TYPE_PHYSICAL_SERVER); 
				
		        int count=0;
		        do{
				       try{
				    	   PropertySet<FspRedundantFspProperty> ps = cecMgmt.getRedundantFspProperties(cecElementID);
				    	   // The config data is an array of property sets, and the first entry's
				    	   // official firmware level is preferred.
				    	   PropertySet[] fspconfigproperty =  (PropertySet[])ps.getValue(FspRedundantFspProperty.PROP_FSP_CONFIG_DATA);
				    	
				           if(fspconfigproperty.length > 0){
				        	   logger.log(Level.FINE, "fspconfigproperty.length is ::"+  fspconfigproperty.length);
				        	   if(fspconfigproperty.length == 1){
				        		   Serializable firmware_level = fspconfigproperty[0].getValue(FspConfigProperty.PROP_OFFICIAL_FIRMWARE_LEVEL);
				        		   if(firmware_level!=null && firmware_level instanceof String){
				            		firmwareLevel =(String)firmware_level;
				            		firmwareLevel = firmwareLevel.trim();
				            	}
				        		   if(firmwareLevel!=null)
				        		   logger.log(Level.FINE, "firmwareLevel in dpsmdatamodelutil is ::"+  firmwareLevel);
				        	   } 
				        	   else if(fspconfigproperty.length > 1){
				        		   Serializable firmware_level = fspconfigproperty[0].getValue(FspConfigProperty.PROP_OFFICIAL_FIRMWARE_LEVEL);
				        		   if(firmware_level!=null && firmware_level instanceof String){
				            		firmwareLevel =(String)firmware_level;
				            		firmwareLevel = firmwareLevel.trim();
				            	   }
				        		   else{
				        			 firmware_level = fspconfigproperty[1].getValue(FspConfigProperty.PROP_OFFICIAL_FIRMWARE_LEVEL);
					        		   if(firmware_level!=null && firmware_level instanceof String){
					            		firmwareLevel =(String)firmware_level;
					            		firmwareLevel = firmwareLevel.trim();
					            	}
				        		   }
				        		   if(firmwareLevel!=null)
					        		   logger.log(Level.FINE, "firmwareLevel  is ::"+  firmwareLevel);
				        	   }  	
				        	}
				       } catch (RemoteException e1) {
				    	   logger.log(Level.FINE, "RemoteException while getting the firmware version", e1);
					} catch (InvalidIDException e1) {
						logger.log(Level.FINE, "InvalidIDException while getting the firmware version", e1);
					} catch (InvalidParameterException e1) {
						logger.log(Level.FINE, "InvalidParameterException while getting the firmware version", e1);
					} catch (SystemException e1) {
						logger.log(Level.FINE, "SystemException while getting the firmware version", e1);
					}catch (Exception e1) {
						logger.log(Level.FINE, "Exception while getting the firmware version", e1);
					}
				       // count reaches 1 through 5 after each attempt, so the loop makes at most
				       // five attempts and stops early once a level is found.
				       count++;
				} while(firmwareLevel==null  && count<=4);
		
		if(firmwareLevel==null){
			try{
	        	ClassLoader classLoader = DPSMDataModelUtil.class.getClassLoader();
	        	 Class aClass = classLoader.loadClass("com.ibm.dpsm.sfp.codeupdate.install.relationship.RelationshipUtils");
	        	 Object reInstance =aClass.newInstance();
	        	 Method myMethod = aClass.getMethod("getFirmwareLevelUsingSFPCUP", IManageableComponent.class);
	        	// This fallback uses the physical server endpoint, while the first stage used the
	        	// PowerUnit endpoint.
	        	IManageableComponent manageableComponent = onlyInstance().getIManageableComponent(mtms);
	             firmwareLevel  = (String)myMethod.invoke(reInstance, manageableComponent);
				 logger.log(Level.FINE,"The value returned from the method is:"+ firmwareLevel);
				} catch(Exception ex) {
					ex.printStackTrace();
					}
		}

		return firmwareLevel;
			
	}
	
	public IManageableComponent getIManageableComponent(String mtms){
		// Looks up the CEC endpoint by the three MTMS parts and returns it cast to
		// IManageableComponent. A null result passes through the cast, and an MTMS with fewer than
		// three parts throws ArrayIndexOutOfBoundsException.
		String[] fields = mtms.split("\\-|\\*"); //split by either * or -
        String machineType = fields[0];
        String model = fields[1];
        String serialNum = fields[2];
        IManageableElement me = onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
        
        return (IManageableComponent)me;
	}
	
	
	/**
	 * Method to create a new Software Installation Resource Instance
	 * @param mtms
	 * @param version
	 * @return
	 */
	public ResourceInstance createSoftwareInstallationRI(String mtms, String version) {
    	
		// Builds, without writing it anywhere, a SoftwareInstallation instance for a system's
		// firmware. InstalledLocation holds the MTMS so getExistingSoftwareInstallation can find
		// it, and Version holds the given level. A ResourceCollectionException is logged, and
		// whatever was built so far, or null, is returned.
		ResourceInstance si_ri = null;
        
        try {
        	si_ri = new ResourceInstance(mtms, null, "SoftwareInstallation");
        	si_ri.setProperty(new Property("Description", "System Firmware", 1));
        	si_ri.setProperty(new Property("Name", "System Firmware", 1));
        	si_ri.setProperty(new Property("InstalledLocation", mtms, 1));
        	si_ri.setProperty(new Property("Version", version, 1));
        	si_ri.setProperty(new Property("ObjectType", "SoftwareInstallation", 1));
        	Short category = 7;
        	si_ri.setProperty(new Property("Category", category, 6));
        	si_ri.setProperty(new Property("SubCategory", "System", 1));
        	si_ri.setProperty(new Property("Vendor", "IBM", 1));
   
        } catch (ResourceCollectionException e) {
            logger.log(Level.SEVERE, "Error occurred while creating Software Installation Resource Instance for mtms=" + mtms 
            		+ ", version=" + version);
        }
        return si_ri;
    }
	
	/**
	 * Method to create a new ResourcePool Resource Instance
	 * @param mtms
	 * @return
	 */
	public ResourceInstance createResourcePoolRI(String mtms) {
    	
		// Builds, without writing it anywhere, the primordial processor pool for a system, with
		// the Name that getExistingPrimordialResourcePool looks for. Any exception is logged, and
		// the partly built instance or null is returned.
		ResourceInstance ri = null;
			logger.log(Level.FINE, "into createresourcepoolri");
        
        try {
        	ri = new ResourceInstance(mtms, null, "ResourcePool");
        	ri.setProperty(new Property("Primordial", Boolean.valueOf(true), 15));
        	ri.setProperty(new Property("Name", "IBM*0*" + mtms + ".primordial.processor" , 1));
        	Short res_type = 2; //Resource Type is represented by Short for ResourcePool resource
        	ri.setProperty(new Property("ResourceType", res_type, 6));
        	ri.setProperty(new Property("DisplayName", "System Processor Pool", 1));
        	
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred while creating Resource Pool Resource Instance for mtms=" + mtms);
        }
        logger.log(Level.FINE, "returning from  createresourcepoolri");
        return ri;
    }
	
	/**
	 * Method to update the operating state of the CEC MEP and resynch the CEC
	 * @param mtms
	 */
	public void resynch_cec_lpars(String mtms) {
		getDiscoveryManagement();
		
		try{
		ElementID cecelementID= new ElementID(mtms, ElementType.TYPE_PHYSICAL_SERVER);
		String cecElementIDStr = cecelementID.getSystemID().trim(); //This is the CEC MTMS
		logger.log(Level.INFO, "Resynching CEC MTMS "+cecElementIDStr);

		// Only CEC_STATE is requested. StateConverter turns it into the primary state whose number
		// becomes the OperatingState.
		PropertySet<CECProperty> cecproperty=getCECManagement().getCECProperties(cecelementID, new String[]{CECProperty.CEC_STATE.name()});
		
		CECState cecstate = (CECState)cecproperty.get(CECProperty.CEC_STATE).getValue(); 
		logger.log(Level.FINE, "CEC("+mtms+") State in resynch is " + cecstate);
		
		PrimaryState primary_state = StateConverter.getCecPrimaryState(cecstate);
		
		//We update MEP state to the same state
		String[] fields = mtms.split("\\-|\\*"); //split by either * or -

        // Split on '-' or '*', MT1-M01*SN001 gives MT1, M01 and SN001.
        String machineType = fields[0];
        String model = fields[1];
        String serialNum = fields[2];
        IManageableElement me = onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
	    if(me!=null && me instanceof IManageableEndpoint){
		    logger.log(Level.INFO, "Updating mep operating state property of CEC ("+mtms+") state to "+ primary_state.getState());
			Property newProp = new OperatingStateProperty(primary_state.getState(), Locale.getDefault());
	 
			updateMEPProperty(me,newProp);
				logger.log(Level.INFO, "Checking MEP operating state property of CEC("+mtms+") is "+me.getProperty("OperatingState", Locale.getDefault()).getValue());
	    }
		
			// The LPAR resync sits outside the endpoint check, so it runs even when no CEC
			// endpoint was found.
			resynchCECByMTMS(cecElementIDStr);
			logger.log(Level.INFO, "resynccecbymtms is done for mtms::"+cecElementIDStr);
		}
		catch (Exception ex){
			logger.log(Level.SEVERE, "Error while synching CEC with mtms= " + mtms ,ex);
			
		} 
		
	}
	
	/**
	 * Method to sync power units
	 * @param mtms
	 */
	public void syncup_powerunits(String mtms) {
		try
		{
		// The MTMS is wrapped in a frame ElementID only to trim its system ID before the frame
		// endpoint is resynced; errors are logged.
		ElementID bpcelementID = new ElementID(mtms,ElementType.TYPE_POWERUNIT_FRAME);   
	    logger.log(Level.INFO,"BPC MTMS::"+bpcelementID.getSystemID().trim());
	    resynchPowerUnitByMTMS(bpcelementID.getSystemID().trim()); 
	    logger.log(Level.INFO, "resyncpowerunitbymtms is done for mtms::"+bpcelementID.getSystemID().trim());
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Error while synching Frame with mtms= " + mtms, ex);
			
		}
		
	}
	
	/**
	 * Returns all virtual Server endpoints that carry this VirtualServerUniqueID; deleteLPARMEP
	 * and updateLParInDCM inspect how many come back. Returns null when the element service is
	 * missing or the query fails.
	 */
	public List<IManageableElement> getAllManageableEndpointsByVirtualServerUniqueID(String virtualserveruniqueid) {
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		ResourceListCriteria criteria = new ResourceListCriteria();
		ResourceFilter vserverFilt = new ResourceFilter("Server");
		String filter="Virtual='true' && VirtualServerUniqueID='"+virtualserveruniqueid+"'";
		logger.log(Level.FINE, "Filter= " + filter);
		vserverFilt.setFilterString(filter);
		criteria.addResourceFilter(vserverFilt);
		rcc.addResourceListCriteria(criteria);
        return onlyInstance().getAllManageableEndpointsByCriteria(rcc);
	}
	/**
	 * Renders a throwable's printStackTrace output into a String through a StringWriter.
	 */
	public static String getStackTrace(final Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

	/**
	 * Logs the access state of every CEC endpoint, then of each LPAR endpoint on that CEC. It only
	 * reads and changes nothing.
	 */
	private void logAllCECsOperatingState() {
		final List<IManageableElement> cecMEPs = getAllCECManageableEndPoints();

		logger.log(Loggable.Level.INFO, new StringBuilder("Resynched ").append(cecMEPs == null ? 0 : cecMEPs.size()).append(" cecs. Details:").toString());

		if (cecMEPs != null) {
			for (int i = 0; i < cecMEPs.size(); i++) {

				final IManageableEndpoint mep = (IManageableEndpoint) cecMEPs.get(i);
				final Property access_state_prop = mep.getProperty("AccessState", Locale.getDefault());

				logger.log(Loggable.Level.INFO, new StringBuilder("CEC MEP ID: ").append(mep.getProperty("DisplayName", Locale.getDefault())).append(" Access State: ").append(access_state_prop.getValue()).toString());

				logAllLPAROperatingState(mep);
			}
		}
	}

	/**
	 * Sleeps for the given number of milliseconds, logging an interruption instead of passing it
	 * on.
	 */
	private void threadSleep(long millisecs) {
		try {
			Thread.sleep(millisecs);
		} catch (final Exception ex) {
			logger.log(Loggable.Level.WARNING, "Error while Thread.sleep", ex);
		}
	}

	private void logAllLPAROperatingState(IManageableEndpoint mep) {

		// Looks up the CEC's LPAR instances in the resource model, then each one's endpoint by
		// VMID, and logs the endpoint's access state. Any missing identifier ends the method
		// quietly, and an endpoint that cannot be fetched is skipped.
		final Property machine_type_prop = mep.getProperty("MachineType", Locale.getDefault());
		final Property model_num_prop = mep.getProperty("Model", Locale.getDefault());
		final Property serialnum_prop = mep.getProperty("SerialNumber", Locale.getDefault());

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

		// Keyed by the Name property instead of the joined MTMS that getCECMTMSFromDirector uses.
		// The map is never null, and endpoints without a Name are left out.
		final Map<String, IManageableElement> cecNameToCECMEP = new HashMap<String, IManageableElement>();

		if (cecMEPs == null || cecMEPs.isEmpty()) {
			logger.log(Loggable.Level.WARNING, "The CEC MEP list is null or empty");
			return cecNameToCECMEP;
		}

		for (IManageableElement cecMEP : cecMEPs) {

			if (cecMEP == null) {
				continue;
			}

			final Property cecNameProperty = cecMEP.getProperty("Name", Locale.getDefault());
			if (cecNameProperty == null || cecNameProperty.getValue() == null || cecNameProperty.getValue().isEmpty()) { // TODO:
																															// change
																															// Name
																															// to
																															// value
																															// from
																															// Enumeration
				continue;
			}

			cecNameToCECMEP.put(cecNameProperty.getValue(), cecMEP);
		}

		return cecNameToCECMEP;
	}

	// Returns only the Server MEPs whose platform manager type is DPSM.
	public List<IManageableElement> getAllDPSMServerManageableEndPoints() {

		// Null and empty results pass straight through to the caller; the per-endpoint log loop
		// runs only when FINEST logging is on.
		logger.entering("internally calling getAllManageableEndpointsByCriteria to obtain list of \"platform_type = DPSM\" Server MEPs only");

		final ResourceFilter serverFilt = new ResourceFilter("Server");
		serverFilt.setFilterString("PlatformManagerType='DPSM'");

		final ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);

		final ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);

		List<IManageableElement> dPSMServerMEPs = getAllManageableEndpointsByCriteria(rcc);

		if (dPSMServerMEPs == null || dPSMServerMEPs.isEmpty()) {
			logger.log(Loggable.Level.INFO, "dPSMServerMEPs is null, returning null");
			return dPSMServerMEPs;
		}

		logger.log(Loggable.Level.INFO, "List of all DPSM Server MEPs has been obtained");

		if (logger.isLoggable(Loggable.Level.FINEST)) {
			for (final IManageableElement dpsmServerMEP : dPSMServerMEPs) {

				if (dpsmServerMEP == null) {
					continue;
				}

				final Property dpsmServerMEPNameProperty = dpsmServerMEP.getProperty("DisplayName", Locale.getDefault());
				if (dpsmServerMEPNameProperty == null) {
					continue;
				}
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
		if (mep == null) {
			throw new IllegalArgumentException("MEP passed is null");
		}

		final ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
		if (resourceCachingService == null) {
			logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available.");
			return;
		}

		// GUID, OID and display name are read before the delete, for the listener criteria and the
		// log lines.
		final String mepGUID = (mep.getProperty("Guid", Locale.getDefault()) != null) ? mep.getProperty("Guid", Locale.getDefault()).getValue() : null;
		final String mepOID = (mep.getProperty("OID", Locale.getDefault()) != null) ? mep.getProperty("OID", Locale.getDefault()).getValue() : null;
		final String mepName = (mep.getProperty("DisplayName", Locale.getDefault()) != null) ? mep.getProperty("DisplayName", Locale.getDefault()).getValue() : null;

		if (mepGUID == null) {
			throw new IllegalArgumentException("MEP GUID should not be null");
		}

		// released by the listener once the MEP's resource has been removed
		final CountDownLatch mepDeleteComplete = new CountDownLatch(1);
		// The listener counts down on any resourcesRemoved callback its criteria lets through; it
		// does not check the removed GUID itself.
		ResourceCachingListener rcsListener = new ResourceCachingListener() {
			public void resourcesRemoved(ResourceInstance[] riArray) {
				logger.log(Loggable.Level.INFO, " DPSMDataModelUtil : Resources removed ");
				if (riArray != null && riArray.length > 0) {
					for (final ResourceInstance ri : riArray) {
						logger.log(Loggable.Level.FINEST, new StringBuilder("Resource Instance: Name").append(ri.getResourceName()).append("OID").append(ri.getProperty("OID") != null ? ri.getProperty("OID").getValue() : "null").append("GUID").append(ri.getProperty("Guid") != null ? ri.getProperty("Guid").getValue() : "null").toString());
					}
				}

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

			// The listener is registered before mep.delete(), so a removal reported quickly after
			// the delete cannot be missed. Registering afterwards could leave await() waiting for
			// a notice that had already passed.
			resourceCachingService.registerListener(rcsListener, resLC, 2);

			mep.delete();

			logger.log(Loggable.Level.INFO, new StringBuilder("DPSMDataModelUtil: Waiting for MEP Delete complete for ").append(mepName).append(" ").append(mepOID).append("  ").append(mepGUID).toString());

			// The calling thread waits here until the listener fires. Callers such as
			// deleteLPARMEP still hold blockRCSMES while they wait.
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

		// Treats any name that starts with 0-0, such as 0-0*SN001, as a placeholder MTMS. A null
		// or empty name is rejected with InvalidParameterException rather than answered with
		// false.
		if (cecName == null || cecName.isEmpty()) {
			logger.log(Loggable.Level.WARNING, "CEC name is set to Null or Empty String");
			throw new InvalidParameterException("Specified CEC Name is either Null or an Empty String");
		}

		if (cecName.startsWith("0-0")) {
			logger.log(Loggable.Level.INFO, new StringBuilder("CEC name is set to Dummy MTMS value -->").append(cecName).toString());
			return true;
		}
		return false;
	}
}
