package com.ibm.dpsm.datamodel.util;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.MigrationState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.ResyncDataModelState;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.consumer.LPARMEPHandler;
import com.ibm.dpsm.event.core.ResynchThreadStatus;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DPSMDataModelUtil {

    private static final String PACKAGE_NAME = DPSMDataModelUtil.class.getPackage().getName();

    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

    private static DPSMDataModelUtil self = null;
	
    private static final String CHANGED_DATE = "ChangedDate";
    
    private static final String MESP_EVENT_CONSUMER_NAME = "MESPEventConsumerImpl";

	/**
	 * Shared monitor held by every update and resynch method, so event updates and a resynch pass
	 * never interleave. The PropertySet overloads call the PInstance overloads while already
	 * holding it, which works because Java monitors are reentrant.
	 */
	public static final Object blockRCSMES = new Object();

    /**
     * Lazily creates the single instance. The method is synchronized so that concurrent first
     * calls cannot create two.
     */
    public static synchronized DPSMDataModelUtil onlyInstance() {
        if (self == null) {
            self = new DPSMDataModelUtil();
        }
        return self;
    }

    private DPSMDataModelUtil() {
        logger.log(Level.INFO, "Creating DPSMDataModelUtil instance");
    }

    /**
     * Finds the physical server by MTMS and copies the transformed properties onto its endpoint. A
     * missing server is only logged and is never created.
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

			allTransformedProperties = transformedInstance.getProperties();


			machineType = (String) allTransformedProperties
					.get("MachineType");

			modelNumber = (String) allTransformedProperties
					.get("Model");
					
			serialNumber = (String) allTransformedProperties
					.get("SerialNumber");

			// The early return fires only when all three keys are absent. If even one is present,
			// the lookup still runs with the others as null.
			if ((machineType == null) && ((modelNumber == null) && (serialNumber == null))) {
				logger
						.log(Level.WARNING,
								"MachineType or Model or SerialNumber is null");
				return;
			}

            IManageableElement me = getPhysicalServerByMTMS(machineType, modelNumber, serialNumber);
                
            // Only endpoints can take property updates; any other element type falls through to
            // the not-found warning.
            if ((me != null) && me instanceof IManageableEndpoint) {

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
     * Finds the power unit frame by MTMS and updates its endpoint. A missing frame is only logged.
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

			// Same rule as for CECs: the update stops only when MachineType, Model and
			// SerialNumber are all absent.
			if ((machineType == null) &&  ((modelNumber == null) && (serialNumber == null)) ) {
				logger
						.log(Level.WARNING,
								"MachineType or Model or SerialNumber is null");
				return;
			}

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
     * Updates the virtual server found by MTMS and vmid. A MEP may be created when the server is
     * missing, subject to the resynch and core-runtime checks below.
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

			// Unlike the CEC and frame paths, all four keys are required here. Any one missing
			// ends the update, since a virtual server is looked up by MTMS plus vmid.
			if ((machineType == null) || (modelNumber == null) || ((serialNumber == null)  || (vmid == null) )) {
				logger
						.log(Level.SEVERE,
								"MachineType or Model or SerialNumber or vmid is null");
				return;
			}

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

				// Only the LPAR path tries to create a missing MEP; the CEC and frame paths just
				// log and return.
				logger.log(Level.WARNING,"Virtual Server not found with vmid=" + vmid);

				// Create the missing MEP only from the resynch thread or when no resynch runs,
				// and only if the LPAR is still known to the core runtime
              	if (!(resynchDemon == Thread.currentThread().getId()
                      || !ResynchThreadStatus.getInstance().getStatus())
                     || !isLparStillExistInCR(machineType, modelNumber, serialNumber, vmid)) {
                     return;
                }
               	logger.log(Level.WARNING,"Virtual Server exists in CR, but LPAR MEP not found with vmid=" + vmid); 
                // Without a VirtualServerUniqueID there is no way to look for a duplicate, so the
                // MEP is created straight away.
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
				List manageableEndPoints = DPSMDataModelUtil.onlyInstance().
					getAllManageableEndpointsByVirtualServerUniqueID(virtual_server_unique_id); 
		         // Creates the MEP only when no other MEP already carries this
		         // VirtualServerUniqueID. One or more matches mean a MEP exists under another
		         // vmid, so creation is skipped rather than duplicated.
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
	 * Asks the core runtime for the LPAR's name under its CEC. A non-null name means the LPAR
	 * exists. Any exception counts as "does not exist", so no MEP is created on failure.
	 */
	private boolean isLparStillExistInCR(String machineType, String modelNumber, String serialNumber, String vmid) {
        boolean isLPARExist = false;
        // Used only in log text. For example, vmid "5", type "1234", model "A01", serial "XYZ"
        // gives "5*1234-A01*XYZ".
        String lparInternalName = vmid + "*" +  machineType + "-" + modelNumber + "*" + serialNumber;
        // Same example gives "1234-A01*XYZ", the CEC key the core runtime is queried with.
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
                    new PInstance(PEntityType.TYPE_POWERUNIT_FRAME.makeObjectType(), propertiesList);
            
            DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
            
            PInstance transformedInstance = null;
            try {
                transformedInstance = dataModelManager.transformInstance(fromInstance,
                                                                         PEntityType.TYPE_POWERUNIT_FRAME.makeResourceType());
                logger.log(Level.INFO, "Frame transformedInstance=\n" +
                                       transformedInstance.toString());
            } catch (DataModelException e) {
                logger.log(Level.SEVERE, "DataModel Exception for transforming data model", e);
            }
            
            // A transform that throws is only logged, and its result stays null, so it ends here
            // like a null result.
            if (transformedInstance == null) {
                logger.log(Level.SEVERE, "Transformed Instance is null");
                return;
            }

            // Re-enters blockRCSMES through the PInstance overload, which repeats the null and
            // MTMS checks.
            updateFrameInDCM(transformedInstance);
		}
	}


    @SuppressWarnings("unchecked")
    public void updateLparInDCM(PropertySet<LPARProperty> propset) {
  	    synchronized (blockRCSMES) {
            logger.entering("Inside updateDCM Method");
            if (propset == null) {
                logger.log(Level.WARNING, "Inside synchronizeDCM-- LPARProperty PropertySet is null");
                return;
            }

            // The filtered map is both the transform input and the source for the
            // transitional-state check below.
            Map<String, Object> lparPropertyMap = getFilteredLPARPropertyMap(propset);
            PInstance fromInstance =
                    new PInstance(PEntityType.TYPE_VIRTUAL_SERVER.makeObjectType(), lparPropertyMap);


            DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
            PInstance transformedInstance = null;
            try {
                transformedInstance = dataModelManager.transformInstance(fromInstance,
                                                                         PEntityType.TYPE_VIRTUAL_SERVER.makeResourceType());
                logger.log(Level.INFO, "LPAR transformedInstance=\n" +
                                       transformedInstance.toString());
            } catch (DataModelException e) {
                logger.log(Level.SEVERE, "DataModel Exception for transforming data model.", e);
            }

            if (transformedInstance == null) {
                logger.log(Level.INFO, "Transformed Instance is null");
                return;
            }

            // The resynch thread skips LPARs that are changing state or migrating
            if (resynchDemon != Thread.currentThread().getId() || !isLPARInTransistionalState(lparPropertyMap)) {
              
                // The remote restart handling runs after the DCM update, on the same transformed
                // instance, and still under the lock.
                updateLParInDCM(transformedInstance);
                LPARMEPHandler.handleRemoteRestart(transformedInstance);
            }
        
        }
        
    }

    /**
     * Primary states STARTING, SHUTTING_DOWN and STOPPING count as transitional. Any migration
     * state other than completed, aborted or invalid counts as in progress. A missing state key is
     * not transitional.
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
     * CECs are synced first, then frames, then the general resynchronize. The lock is held for the
     * whole pass, so event-driven updates wait until it finishes.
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
     * Does not take blockRCSMES itself. Any serialization with event updates depends on the
     * methods it calls.
     */
    public void resynchCECsAndLPARs() {
        logger.entering("Entering resynchCECsAndLPARs method");
        resynchronizeBasedOnCECOPState();

        logger.exiting("exiting resynchCECsAndLPARs method");
    }
    
    public static HashMap<String, ResyncDataModelState> RESYNC_MAP = null;
    
    /**
     * ID of the thread running the resynch. Java thread IDs are positive, so the initial 0 never
     * matches a real thread and no thread counts as the resynch thread until this is set.
     */
    public long resynchDemon = 0;
}
