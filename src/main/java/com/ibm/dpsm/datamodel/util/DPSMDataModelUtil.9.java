package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FspConfigProperty;
import com.ibm.dpsm.api.keys.FspRedundantFspProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.util.StateConverter;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is a utility class for Model related activities.  <br>
 * It is used as a singleton through 'onlyInstance'.
 */
public class DPSMDataModelUtil {
	private static final Loggable logger = IDPSMService.LogService.getLogger(DPSMDataModelUtil.PACKAGE_NAME);
	
	
	/**
	 * Method to get all Virtual Servers for the given CEC MTMS, keyed by LPAR name
	 * @param cecMTMS
	 * @return
	 */
	public Map<String, IManageableElement> getAllVirtualServersForCECMTMS(String cecMTMS)
	{
		Map<String, IManageableElement> lparNameToLPARMEP = new HashMap<String, IManageableElement>();
		if(cecMTMS == null || cecMTMS.isEmpty())
		{
			logger.log(Level.SEVERE, "Invalid argument cec MTMS=" + cecMTMS);
			return lparNameToLPARMEP;
		}
		// Splits on either '-' or '*', so "1234-ABC*0001" gives the three fields "1234", "ABC" and
		// "0001". Trailing empty fields are dropped, so "1234-ABC*" yields only two fields and is
		// rejected.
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
		
		// Leading or inner empty fields survive the split, as in "-ABC*0001" or "1234--0001". Each
		// still gives three fields, so empty parts must be rejected here.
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
			// Elements with a missing or empty Name are left out of the map. If two elements share
			// a name, the later one replaces the earlier.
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
		ResourceFilter serverFilt = new ResourceFilter("Server");
		serverFilt.setFilterString("Virtual='true' && MachineType='"+  machineType +"' && Model='"+  model +"' && SerialNumber='"+serialNumber+"'");
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		// The result may be null. The String overload checks for both null and empty.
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
		// Exactly one match is required. Zero or several matches give null rather than an
		// arbitrary pick.
		if(mepSize == 1)
		{
			// The cast throws ClassCastException if the single match is not an
			// IManageableEndpoint.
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
		// Power units carry no Virtual attribute in this filter; only the MTMS fields are matched.
		ResourceFilter serverFilt = new ResourceFilter("PowerUnit");
		String filter="MachineType='"+  machineType +"' && Model='"+  modelNumber +"' && SerialNumber='"+serialNumber+"'";
		logger.log(Level.FINE, "Filter= " + filter);
		serverFilt.setFilterString(filter);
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
	 * Method to get the SoftwareInstallation instance for given mtms, if exactly one exists
	 * @param mtms
	 * @return
	 */
	public ResourceInstance getExistingSoftwareInstallation(String mtms) {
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
			// Zero or several installations, or a caching failure, all give null, so callers
			// cannot tell these cases apart.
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
		ResourceFilter siFilt = new ResourceFilter("ResourcePool");
		// This name must match the one built in createResourcePoolRI, or pools created there will
		// not be found.
		String name = "IBM*0*" + mtms + ".primordial.processor";
		String filter = "Name='"+name+"'";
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
			logger.log(Level.SEVERE, "Resourcecollection exception while retriving Resourcepool resource for MTMS "+mtms, e);
		}
		return siInstance;
	}
	
	/**
	 * Method to strip the first and last character of a value
	 * @param value
	 * @return
	 */
	public String getCorrectedValue(String value){
		String correctedValue = null; 
		// Removes the first and last characters, so "'abc'" becomes "abc". The value must be
		// non-null and at least two characters long, otherwise substring throws.
		correctedValue = value.substring(1, value.length()-1);
		return correctedValue;
	}
	
	/**
	 * Method to get the firmware version of a CEC 
	 * @param mtms
	 * @return
	 */
	public String getFirmwareVersion(String mtms){
		
		String firmwareLevel = null;
	    String[] fields = mtms.split("\\-|\\*"); //split by either * or -

	    if (fields.length == 3) {
	        String machineType = fields[0];
	        String model = fields[1];
	        String serialNum = fields[2];
	        IManageableElement me= onlyInstance().getPowerUnitByMTMS(machineType, model, serialNum);
	      
	        // When a power unit endpoint is found, this path's result is returned even if it is
	        // still null after all attempts. The FSP query and the physical server fallback below
	        // run only when the MTMS does not split into three fields or no single power unit
	        // endpoint matches.
	        if(me!=null && me instanceof IManageableEndpoint){
	        	
	        	IManageableComponent manageableComponent = (IManageableComponent)me;
	        	int fmcount=0;
	        	 // Makes at most 20 attempts with no pause between them, and stops at the first
	        	 // non-null level.
	        	 do{
	        		 try{
	        	// The helper class is loaded by name at run time. A missing class, a missing
	        	// method or a failing call is caught and counts as one attempt.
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
	       // Reached when the MTMS does not have exactly three fields or no power unit endpoint
	       // was found. The MTMS is used here unsplit, as the system ID of a physical server
	       // element.
	       CECManagement cecMgmt = getCECManagement();
	    
	    
	    ElementID cecElementID = new ElementID(mtms, ElementType.TYPE_PHYSICAL_SERVER); 
				
		        int count=0;
		        do{
				       try{
				    	   PropertySet<FspRedundantFspProperty> ps = cecMgmt.getRedundantFspProperties(cecElementID);
				    	   PropertySet[] fspconfigproperty =  (PropertySet[])ps.getValue(FspRedundantFspProperty.PROP_FSP_CONFIG_DATA);
				    	
				           // An empty config array leaves the level null, so the loop tries again.
				           // A null property set or array raises an exception that the last catch
				           // absorbs, which also counts as one attempt.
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
				        		   // With two or more FSP configs, the first entry's level wins.
				        		   // The second entry is read only when the first has no String
				        		   // level, and any further entries are never read.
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
				       count++;
				} while(firmwareLevel==null  && count<=4);
		
		// The last fallback passes the physical server component, not the power unit, to the same
		// helper. An MTMS with fewer than three fields makes the lookup throw, and the exception
		// is caught here, so null is returned.
		if(firmwareLevel==null){
			try{
	        	ClassLoader classLoader = DPSMDataModelUtil.class.getClassLoader();
	        	 Class aClass = classLoader.loadClass("com.ibm.dpsm.sfp.codeupdate.install.relationship.RelationshipUtils");
	        	 Object reInstance =aClass.newInstance();
	        	 Method myMethod = aClass.getMethod("getFirmwareLevelUsingSFPCUP", IManageableComponent.class);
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
		// At least three fields are required, otherwise indexing throws
		// ArrayIndexOutOfBoundsException. Any fields after the third are ignored.
		String[] fields = mtms.split("\\-|\\*"); //split by either * or -
        String machineType = fields[0];
        String model = fields[1];
        String serialNum = fields[2];
        IManageableElement me = onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
        
        // A null lookup result passes through as null. A non-null element that is not an
        // IManageableComponent throws ClassCastException.
        IManageableComponent manageableComponent = (IManageableComponent)me;	
		return manageableComponent;
	}
	
	
	/**
	 * Method to create a new Software Installation Resource Instance
	 * @param mtms
	 * @param version
	 * @return
	 */
	public ResourceInstance createSoftwareInstallationRI(String mtms, String version) {
    	
		ResourceInstance si_ri = null;
        
        try {
        	// If a later setProperty throws, the partly filled instance is still returned. Null is
        	// returned only when the constructor itself fails.
        	si_ri = new ResourceInstance(mtms, null, "SoftwareInstallation");
        	si_ri.setProperty(new Property("Description", "System Firmware", 1));
        	si_ri.setProperty(new Property("Name", "System Firmware", 1));
        	// InstalledLocation must be the raw MTMS, because getExistingSoftwareInstallation
        	// filters on exactly this value.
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
    	
		ResourceInstance ri = null;
			logger.log(Level.FINE, "into createresourcepoolri");
        
        // Every exception is caught, so the caller gets null or a partly filled instance instead
        // of an exception.
        try {
        	ri = new ResourceInstance(mtms, null, "ResourcePool");
        	ri.setProperty(new Property("Primordial", Boolean.valueOf(true), 15));
        	// Must stay identical to the name searched for in getExistingPrimordialResourcePool.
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

		// Only the CEC state is requested. The returned set is expected to contain that key; if it
		// does not, the exception aborts the whole resynch.
		PropertySet<CECProperty> cecproperty=getCECManagement().getCECProperties(cecelementID, new String[]{CECProperty.CEC_STATE.name()});
		
		CECState cecstate = (CECState)cecproperty.get(CECProperty.CEC_STATE).getValue(); 
		logger.log(Level.FINE, "CEC("+mtms+") State in resynch is " + cecstate);
		
		PrimaryState primary_state = StateConverter.getCecPrimaryState(cecstate);
		
		//We update MEP state to the same state
		String[] fields = mtms.split("\\-|\\*"); //split by either * or -

        String machineType = fields[0];
        String model = fields[1];
        String serialNum = fields[2];
        IManageableElement me = onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
	    // The MEP state is updated only when exactly one physical server endpoint matches. The
	    // resynch below still runs when none or several match.
	    if(me!=null && me instanceof IManageableEndpoint){
		    logger.log(Level.INFO, "Updating mep operating state property of CEC ("+mtms+") state to "+ primary_state.getState());
			Property newProp = new OperatingStateProperty(primary_state.getState(), Locale.getDefault());
	 
			updateMEPProperty(me,newProp);
				logger.log(Level.INFO, "Checking MEP operating state property of CEC("+mtms+") is "+me.getProperty("OperatingState", Locale.getDefault()).getValue());
	    }
		
			// Runs after the MEP state update. Any exception earlier in the try block skips the
			// resynch entirely; such exceptions include a failed state query or an MTMS with fewer
			// than three fields.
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
		// The frame's trimmed system ID is what gets resynched, not the raw argument.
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
	
	public List<IManageableElement> getAllManageableEndpointsByVirtualServerUniqueID(String virtualserveruniqueid) {
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		ResourceListCriteria criteria = new ResourceListCriteria();
		ResourceFilter vserverFilt = new ResourceFilter("Server");
		String filter="Virtual='true' && VirtualServerUniqueID='"+virtualserveruniqueid+"'";
		logger.log(Level.FINE, "Filter= " + filter);
		vserverFilt.setFilterString(filter);
		criteria.addResourceFilter(vserverFilt);
		rcc.addResourceListCriteria(criteria);
        // Unlike the physical server lookup, this does no size check, so several matching virtual
        // servers are all returned.
        List manageableEndPoints = onlyInstance().getAllManageableEndpointsByCriteria(rcc);
        return manageableEndPoints;
	}
	/**
	 * Returns the stack trace as text, for example for log messages, instead of printing it to
	 * standard error.
	 */
	public static String getStackTrace(final Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

}
