package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.perf.OperationProfiler;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class will process the events sent by the
 * MESEventConsumerImpl and convert the original data model to
 * the data model used by DCM.
 */
public class MESPEventConsumerImplHelper {
    /**
     * Lazily created single instance; it is only assigned inside the synchronized onlyInstance().
     */
    private static MESPEventConsumerImplHelper self = null;
    // Initialize the DPSM Util class here to ensure it starts
    private static DPSMDataModelUtil dPSMDataModelUtil = DPSMDataModelUtil.onlyInstance();

    /**
     * class name, for logging and tracing
     */
    private final static String CLASS_NAME = MESPEventConsumerImplHelper.class.getName();
    /**
     * Package name, for logging.
     */
    private final static String PACKAGE_NAME = MESPEventConsumerImplHelper.class
            .getPackage().getName();
    /**
     * handler to logger
     */
    private static final Loggable logger = IDPSMService.LogService
            .getLogger(PACKAGE_NAME);

    /*
     * Properties of LPAR
     */
    private static final String MODEL = "Model";
    private static final String MACHINE_TYPE = "MachineType";
    private static final String SERIAL_NUMBER = "SerialNumber";
    private static final String VMID = "VMID";
    private static final String DISPLAY_NAME = "DisplayName";
    private static final String VIRTUAL ="Virtual";
    

    /**
     * Returns the instance of MESPEventConsumerImplHelper.
     * @return an instance of MESPEventConsumerImplHelper
     */
    protected static synchronized MESPEventConsumerImplHelper onlyInstance() {
            // Synchronizing on the class ensures concurrent first callers still get one shared
            // instance.
            if (self == null) {
                    self = new MESPEventConsumerImplHelper();
            }
            return self;
    }

    /**
     * Process Create event originated by the discovery of a new managed instance
     * in MES.
     * @param type : object Type of the created instance.
     * @param entityId: unique id of the instance
     * @param properties: properties or attributes of the created instance that
     *            are relevant.
     */
    protected void createInstanceInMES(PEntityType type, PEntityID entityId, Map properties) {

    	// Create, update, delete and updatePropertyinMEP all lock DPSMDataModelUtil.blockRCSMES,
    	// so their data model changes never interleave. The lock is reentrant, so nested use from
    	// these methods does not deadlock.
    	synchronized(DPSMDataModelUtil.blockRCSMES){
    	String entityType = null;
    	
    	// A null type is logged and skipped before anything is transformed. entityId is read
    	// without a check in the next log call, so callers must pass a non-null id.
    	if(type==null){
    		logger.log(Loggable.Level.WARNING, "entityType is null :");
    		return;
    	}
    	logger.log(Loggable.Level.INFO,
                    "MESConsumerHelper: Creating Manageable Instance -- EntityType:" + type.getValue() +" EntityID:"+entityId.getID());
    	 entityType = type.makeObjectType();
        // Only partition creates are handled; every other entity type is silently ignored.
        if (entityType.equals("IBMHSC_Partition")) {

            PInstance fromInstance = new PInstance(entityType, properties);

            // Calling data model transformation for CREATE operation
            DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
            PInstance transformedInstance = null;
            try
            {
                // Create always targets the "Server" resource type, whereas update and delete
                // derive it from type.makeResourceType().
                transformedInstance = dataModelManager.transformInstance(fromInstance, "Server");

            }
            catch (DataModelException e) {
                // A transformation failure is only logged, and transformedInstance stays null.
                if (logger.isLoggable(Loggable.Level.SEVERE))
                {
                    logger.log(Loggable.Level.SEVERE,"\n\nR DataModel Exception for transforming data model " + e.toString());
                }
            }

            // Mark relocation state: an existing MEP with the same virtual server id becomes source (1), the new one target (2)
            try {
            	
            	// Relocation marking. A null id gives 0; exactly one existing endpoint with the
            	// same id gives source 1 and target 2; zero or several endpoints give 0.
            	String virtual_server_unique_id = (String)transformedInstance.getProperty("VirtualServerUniqueID");
            	logger.log(Loggable.Level.INFO, "the value of virtual_server_unique_id is" + virtual_server_unique_id);
            	
            	if(virtual_server_unique_id!= null  )
      		{
      			List manageableEndPoints = DPSMDataModelUtil.onlyInstance().getAllManageableEndpointsByVirtualServerUniqueID(virtual_server_unique_id);
      			logger.log(Loggable.Level.INFO, "manageableEndpoints size is::"+manageableEndPoints.size());
      			// Exactly one match is read as a move of that partition. The existing endpoint
      			// becomes the source and the instance being created becomes the target.
      			if(manageableEndPoints.size()>0 && manageableEndPoints.size() ==1){
      					
      				logger.log(Loggable.Level.INFO, "got another mep with same virtualserveruniqueid");
      				
      					IManageableEndpoint source_mep  = (IManageableEndpoint)manageableEndPoints.get(0);
      					
      					// set source VirtualServerRelocation Field to 1
      					try{
      					// If the source update fails, the failure is only logged and the new
      					// instance is still marked as target 2.
      					DPSMDataModelUtil.onlyInstance().updateMEPProperty(source_mep,new Property("VirtualServerRelocation", new Short("1")));
      				logger.log(Loggable.Level.INFO, "for source set to 1");
      				}
      					catch(Exception ex){
      						logger.log(Loggable.Level.INFO, "Exception Occured during updateMEPProperty",ex);
      					}
      				logger.log(Loggable.Level.INFO, "setting virtualserverrelocation to 2");
      					// The source value is stored as a Short, while the new instance gets a
      					// boxed Integer.
      					transformedInstance.addProperty("VirtualServerRelocation", 2);
      					
      			}
      			else{
      				logger.log(Loggable.Level.INFO, "setting virtualserverrelocation to 0");	
      				transformedInstance.addProperty("VirtualServerRelocation", 0);
      			}
      		}
      		else
      		{	logger.log(Loggable.Level.INFO, "setting virtualserverrelocation to 0 in else");
      			transformedInstance.addProperty("VirtualServerRelocation", 0);
      		}
            }
            catch(Exception ex)
            {
            	// Any failure while marking relocation is swallowed, so the DCM create below still
            	// runs.
            	ex.printStackTrace();
            }
            
                try{
                	
      				
						// Profiler key is the VirtualServerUniqueID. If the instance is null or
						// the read throws, it is the current time in milliseconds appended to "",
						// giving a digit-only string.
						String dump ="";
						  if(transformedInstance == null)
						  {
							  dump+= System.currentTimeMillis();
						  }
						  else
						  {
							  try
							  {
							    dump = (String)transformedInstance.getProperty("VirtualServerUniqueID");	
							  }
							  catch(Throwable e)
							  {
								  dump+= System.currentTimeMillis();
							  }
						  }
						  OperationProfiler op =null;
						  // Profiler failures are ignored so that profiling can never block
						  // createLparInDCM.
						  try{
							   op = new OperationProfiler(dump, "createLparInDCM");
							op.startRecording();
						  }catch(Throwable e){
						  }
				dPSMDataModelUtil.createLparInDCM(transformedInstance);
				
				// If the profiler was never constructed, op is null and the resulting exception is
				// swallowed here too.
				try{op.stopRecording();}catch(Throwable e){}

      			} catch(Exception ex) {
      				ex.printStackTrace();
      			}
        }
    	}
    }
    /**
     * Process Update event originated by the update (including modification) of
     * managed instances in the consumer realm.
     *  @param type : object Type of the updated instance.
     * @param entityId: unique id of the instance
     * @param properties: properties or attributes of the created instance that
     *            are relevant. 
     */
    protected void updateInstanceInMES(PEntityType type, PEntityID entityId, Map properties) {
    	// Unlike create, update transforms every entity type, but only partitions, frames and
    	// computer systems are then persisted.
    	synchronized(DPSMDataModelUtil.blockRCSMES){
    	String entityType = null;
    	
    	if(type==null){
    		logger.log(Loggable.Level.WARNING, "entityType is null :");
    		return;
    	}
    	logger.log(Loggable.Level.INFO,
                    "MESConsumerHelper: Updating Manageable Instance -- EntityType:" + type.getValue() +" EntityID:"+entityId.getID());
    	 entityType = type.makeObjectType();
        PInstance fromInstance = new PInstance(type.makeObjectType(), properties);

        // Calling data model transformation for UPDATE operation
        DataModelManager dataModelManager = DataModelManagerImpl
                .onlyInstance();
        PInstance transformedInstance = null;
        try {
            // The target resource type follows the event type rather than a fixed name.
            transformedInstance = dataModelManager.transformInstance(fromInstance, type.makeResourceType());
        } catch (DataModelException e) {
            if (logger.isLoggable(Loggable.Level.SEVERE)) {
                logger.log(Loggable.Level.SEVERE,"\n\nR DataModel Exception for transforming data model " + e.toString());
            }
        }

        // Any other entity type is transformed and then dropped without further action.
        if (entityType.equals("IBMHSC_Partition"))
        {
            dPSMDataModelUtil.updateLParInDCM(transformedInstance);
        }
        else if(entityType.equals("IBMHSC_Frame"))
        {
            dPSMDataModelUtil.updateFrameInDCM(transformedInstance);
        }
        else if(entityType.equals("IBMHSC_ComputerSystem"))
        {
            dPSMDataModelUtil.updateCecInDCM(transformedInstance);
        }
    }
    }

    /**
     * Process delete event originated by the removal of managed instances in the
     * consumer realm.
     *  @param type : object Type of the deleted instance.
     * @param entityId: unique id of the instance
     * @param properties: properties or attributes of the deleted instance
     */
    protected void deleteInstanceInMES(PEntityType type, PEntityID entityId, Map properties) {
    	// Delete is only handled for partitions; other types are ignored.
    	synchronized(DPSMDataModelUtil.blockRCSMES){
    	String entityType = null;
    	
    	if(type==null){
    		logger.log(Loggable.Level.WARNING, "entityType is null :");
    		return;
    	}
    	logger.log(Loggable.Level.INFO,
                    "MESConsumerHelper: Deleting Manageable Instance -- EntityType:" + type.getValue() +" EntityID:"+entityId.getID());
    	 entityType = type.makeObjectType();
        if (entityType.equals("IBMHSC_Partition"))
        {
        	 
        	 PInstance fromInstance = new PInstance(type.makeObjectType(), properties);

             // Calling data model transformation for DELETE operation
             DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
             PInstance transformedInstance = null;
             try {
                 transformedInstance = dataModelManager.transformInstance(fromInstance, type.makeResourceType());
             } catch (DataModelException e) {
                 if (logger.isLoggable(Loggable.Level.SEVERE)) {
                     logger.log(Loggable.Level.SEVERE,"\n\nR DataModel Exception for transforming data model " + e.toString());
                 }
            }

             // Without a transformed instance the endpoint cannot be located, so nothing is
             // deleted.
             if (transformedInstance == null) {
                 logger.log(Loggable.Level.SEVERE, "Unable to delete LPAR as transformed instance is null for fromInstance=" //$NON-NLS-1$
                         + fromInstance);
                 return;
             }

             // If no endpoint matches the transformed instance, the delete is logged and
             // abandoned.
             IManageableElement lparMEP = dPSMDataModelUtil.getLPARMEPFromTransformedInstance(transformedInstance);
             if (lparMEP == null) {
                 logger.log(Loggable.Level.SEVERE, "Unable to delete LPAR as MEP could not be found for transformedInstance=" //$NON-NLS-1$
                         + transformedInstance);
                 return;
             }

             logger.log(Loggable.Level.INFO,
                     "DPSMDataModelUtil: Deleting LPAR IN DCM  GUID= " + lparMEP.getGUID() + " OID= " + lparMEP.getObjectID()
                             + " in DCM with " + transformedInstance.getDump());

             dPSMDataModelUtil.deleteLPARMEP(lparMEP);
        }
    	}
    }
    
    /**
     * 
     * When data model transformation for the Update operation is performed 
     * then all the changed properties are to be overwritten/persisted in the RCS,
     * for the any given MEP. 
     * 
     * @param mep IManageableEndpoint of a resource (one among the LPAR, host...)
     * @param transformedInstance The instance form in which MEPs changed properties are available.
     */
	private void updatePropertyinMEP(IManageableEndpoint mep,
			PInstance transformedInstance) {
		
		// Takes the same monitor as the event handlers; the lock is reentrant when called under
		// one of them.
		synchronized(DPSMDataModelUtil.blockRCSMES){
			logger.entering("updatePropertyinMEP() is called...");

			/* All the transformed properties are retrieved in allTransformedProperties Map.
			 * We need the name of the properties present in the Map.
			 */
			Map<String, Object> allTransformedProperties = null;
			Set<String> propertiesKey = null;

			// A null endpoint or instance makes this a no-op.
			if(mep != null && transformedInstance != null){
	
				allTransformedProperties = transformedInstance.getProperties();
				propertiesKey = allTransformedProperties.keySet();

				Iterator<String> iterator = propertiesKey.iterator();
	
				while(iterator.hasNext()){
	
					String propertyName = iterator.next();
					    	
					Object propertyValue = allTransformedProperties.get(propertyName);
	
					// Only String and Integer values are synchronized; values of any other type
					// are skipped.
					if(propertyValue instanceof String) {
						
						String value = (String) propertyValue;
						
						// Retrieve Property with same name as in transformedInstance properties
						// from the respective MEP.
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						
						String mepPropValue = null;
						if (mepPropName != null)
						{
							mepPropValue = mepPropName.getValue();
						}
						// Only properties the endpoint already holds with a non-null, different
						// value are overwritten; missing properties are not added by this branch.
						if(value != null && mepPropValue != null && !propertyValue.equals(mepPropValue))
						{
							logger.log(Loggable.Level.INFO,"Updating Property in the MEP...");
	
							setProperty(mep, mepPropName, value);								
						}
					}
				    if(propertyValue instanceof Integer){
	
						Integer value = (Integer) propertyValue;
						
						// Retrieve Property with same name as in transformedInstance properties
						// from the respective MEP.
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						// For Integer values, a property absent from the endpoint is only created
						// when it is OperatingState.
						if (mepPropName == null)
						{
							try 
							{
								if(propertyName != null && propertyName.equals("OperatingState"))
								{
									OperatingStateProperty props = new OperatingStateProperty(new Integer(value.intValue()),Locale.getDefault());
									dPSMDataModelUtil.updateMEPProperty(mep,props);
								}
							} catch (ResourceCollectionException e) {
								if (logger.isLoggable(Loggable.Level.SEVERE))
								{
									logger.log(Loggable.Level.SEVERE,"\n\nR ResourceCollection Exception for persisting the data in the RCS " + e.toString());
								}
							}
						}
						String mepPropValue = null;
						if (mepPropName != null)
						{
							mepPropValue = mepPropName.getValue();
						}

						// Integer.equals never matches the String read from the endpoint. Any
						// existing value is therefore rewritten with value.toString(), for example
						// 5 over "5".
						if(value != null && mepPropValue != null && !propertyValue.equals(mepPropValue))
						{
							logger.log(Loggable.Level.INFO,"Updating Property in the MEP..." + mepPropName);
							setProperty(mep, mepPropName, value.toString());								
						}
					}
				}
			}
		}
	}
	
	/**
	 * Method to persist the input type Property (prop) in the respective input MEP (mep).
	 * 
	 * @param mep MEP to which property is to be added/overwritten
	 * @param prop Property to be added/overwritten in the RCS
	 * @param propertyValue Value of the input property
	 */
	private void setProperty(IManageableEndpoint mep, Property prop,
			String propertyValue) {

		logger.entering("Inside the setProperty() of MESPEventConsumerImplHelper...");
		
		// With a null endpoint or property, nothing is persisted.
		if(mep != null && prop != null){
			try {
				// The value is set on the Property object before it is persisted, so the caller's
				// Property is changed even if persisting fails.
				prop.setValue(propertyValue);
				logger.log(Loggable.Level.INFO,"Setting Property in the MEP :" + prop.getName());
				dPSMDataModelUtil.updateMEPProperty(mep,prop);
				logger.log(Loggable.Level.INFO,"Property Updated in the MEP...");
			} catch (ResourceCollectionException e) {
				if (logger.isLoggable(Loggable.Level.SEVERE))
				{
					logger.log(Loggable.Level.SEVERE,"\n\nR ResourceCollection Exception for persisting the data in the RCS " + e.toString());
				}
			}
		}
	}
}
