/*
 * Turns a rebuild-finish notification into a resource instance and writes it back into the data
 * model. The event's new property map is wrapped as a PInstance of the entity's object type,
 * transformed to the entity's resource type, and stored as a frame or as a CEC. For a physical
 * server, the transformed "Name" property is then read as the MTMS and passed to a resync of that
 * CEC. A single shared instance comes from onlyInstance, and no state is kept between calls.
 */
package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.Map;

public class DPSMRebuildConsumerImplHelper {

	/**
	 * Created lazily by onlyInstance and shared by every caller.
	 */
	private static DPSMRebuildConsumerImplHelper self;
	private static DPSMDataModelUtil dPSMDataModelUtil = DPSMDataModelUtil.onlyInstance();
	
	/**
	 * Key of the transformed property whose value is treated as the CEC MTMS.
	 */
	private static final String NAME = "Name";

	/**
	 * Method to create a singleton instance of this class.
	 * 
	 * 
	 * @return DPSMRebuildConsumerImplHelper
	 */
	protected static synchronized DPSMRebuildConsumerImplHelper onlyInstance() {
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (self == null) {
			self = new DPSMRebuildConsumerImplHelper();
		}
		return self;
	}
	
	/**
	 * This method resynchs data model value with the value coming in the link rebuild event
	 * @param hmcNotificationEventImpl
	 */
	protected void  resyncDataModel(HMCNotificationPEventImpl  hmcNotificationEventImpl) {
		logger.entering("Inside resyncDataModel Method");
		String mtms= null;
		// The source instance carries the event's new property values under the entity's object
		// type, ready for transformation.
		PInstance fromInstance = new PInstance(hmcNotificationEventImpl.getEntityType().makeObjectType(),hmcNotificationEventImpl.getNewPropertyMap());
		PInstance transformedInstance =null;
		DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
		try {
			// A DataModelException is only logged, which leaves transformedInstance null and sends
			// control to the final else branch instead of propagating.
			transformedInstance = dataModelManager.transformInstance(fromInstance,
					hmcNotificationEventImpl.getEntityType().makeResourceType());
		} catch (DataModelException e) {
			if (logger.isLoggable(Loggable.Level.SEVERE)) {
				logger.log(Loggable.Level.SEVERE,"\n\nR DataModel Exception for transforming data model "+e.toString());
			}
		}
		
		Map<String,Object> allTransformedProperties =null;
		if(transformedInstance !=null)
		{
			
			// Frames are only persisted and mtms stays null, so a successful frame update still
			// ends in the "MTMS is null" log below.
			if(hmcNotificationEventImpl.getEntityType().equals(PEntityType.TYPE_POWERUNIT_FRAME))
			{
				//Persist the frame instance in the DCM
				dPSMDataModelUtil.updateFrameInDCM(transformedInstance);
					
		    }
			else
			{
				// Every non-frame entity is persisted as a CEC; the cast below assumes Name holds
				// a String or is absent.
				dPSMDataModelUtil.updateCecInDCM(transformedInstance);
				allTransformedProperties = transformedInstance.getProperties();
				mtms = (String) allTransformedProperties.get(NAME);
		  }
			// The resync runs only for physical servers whose transformed instance has a Name.
			if(mtms != null && hmcNotificationEventImpl.getEntityType().equals(PEntityType.TYPE_PHYSICAL_SERVER))
			{
				dPSMDataModelUtil.resynchCECByMTMS(mtms);
			return;
			}
			else
			{
				logger.log(Loggable.Level.SEVERE,"MTMS is null");
				return;
			}
		}
		else
		{
			logger.log(Loggable.Level.SEVERE,"Transformed Instance is null");
			return;
		}
	
	}
    
    // Logger class to trace logging data
    private static final String CLASS_NAME = DPSMRebuildConsumerImplHelper.class.getName();
    
    /**
     * Static fields initialize in textual order, so PACKAGE_NAME must stay above logger; both are
     * set before any method can run.
     */
    private static final String PACKAGE_NAME = DPSMRebuildConsumerImplHelper.class.getPackage().getName();
    
    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
		
}
