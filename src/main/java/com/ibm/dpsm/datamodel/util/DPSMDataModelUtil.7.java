package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DPSMDataModelUtil {

	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	/**
	 * Function to convert Setting Id. 
	 * Ex: IBM: 4 * n0002*845-u05*785CBAP
	 * From the LPAR MTMS (VMID*MachineType-Model*SerialNumber), formulate the
	 * virtual system settings id.
     *
	 * @param lpar_mtms input LPAR MTMS
	 */
    private String convertSettingID(String lpar_mtms) {
        // The input is split on both '-' and '*'. Only the four-field LPAR form
        // VMID*MachineType-Model*SerialNumber is converted. Example: "3*8233-E8B*100ABCD" becomes
        // "IBM: 4 * 3*8233-E8B*100ABCD". Any other shape returns an empty string.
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
		// The name is matched verbatim, without trimming, unlike getVSSRI.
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

			// Several matches are possible; the first is taken. Null is returned when nothing
			// matches or the caching service fails.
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

			// The first matching role is taken. Null is returned on no match or on a caching
			// error.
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
		ResourceFilter vsFilt = new ResourceFilter("Server");
		String filter1 = "Virtual='true' && Name='";
		filter1 += lpar_mtms.trim() + "'";
		logger.log(Loggable.Level.INFO, "Filter");

		// Match the virtual server by either its setting id or its plain LPAR MTMS
		vsFilt
				.setFilterString("Virtual='true' && (Name='" + convertSettingID(lpar_mtms.trim()) 
						+ "' || Name='" + lpar_mtms.trim() + "')");

		// VirtualSystemSettings are selected through their definedUsing relationship to the
		// matching virtual server. Only the first result is returned, and any exception yields
		// null.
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
		ArrayList<String> mepList = new ArrayList<String>();
		ArrayList<String> propList = new ArrayList<String>();
		// Eight capabilities, each listed once as =false and once as =true. A MEP entry counts as
		// DPSM-specific only when it equals one of these strings exactly.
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

		// Holds one value per capability, so meppropvalarray may carry at most eight DPSM entries.
		// A ninth match would run past the end of this array.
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
		// This allocation is replaced at the toArray call below. It only survives if the list copy
		// throws.
		meppropvalarray_nondpsm = new String[(meppropvalarray.length - cap_count)];

		try {
			Collection<String> actualmepcaps = (Collection<String>) Arrays
					.asList(meppropvalarray);
			actualmepcaps = new ArrayList<String>(actualmepcaps);
			Collection<String> actualmep_dpsmcaps = (Collection<String>) Arrays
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
		for (int i = 0; i < propList.size(); i++) {
			if (mepList.contains(propList.get(i))) {
				count++;
			} else {
				mepList.add(propList.get(i));
			}
		}
		// Not every input entry was already present, so the result is rebuilt. Null is returned
		// only when every input entry was found, even if the MEP holds further DPSM entries that
		// are absent from the input.
		if (count != propvalarray.length) {
			// After this, mepList holds exactly the input capabilities: those the MEP already had
			// come first, then the new ones. Example: MEP {PHYP>HIBERNATION_CAPABLE=true, X} and
			// input {PHYP>HIBERNATION_CAPABLE=false} give count 0, mepList
			// [PHYP>HIBERNATION_CAPABLE=false], and a result of [PHYP>HIBERNATION_CAPABLE=false,
			// X].
			mepList.retainAll(propList);
			int i = 0;
			for (i = 0; i < mepList.size(); i++) {
				if (mepList.get(i) != null) {
					// Writes into the caller's array from index 0. That array must have room for
					// mepList.size() plus the number of non-DPSM entries. Slots beyond that are
					// left as they were.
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
			// The returned array is the caller's own array, filled in place.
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
		List<IManageableElement> allManagedElements = getAllDPSMServerManageableEndPoints();
		// Each endpoint is updated in its own try block, so a failure on one does not stop the
		// rest.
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
		// Returns null unless all three values are present. Example: "8233-E8B*100ABCD".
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
		// The result has the same shape that convertSettingID and getVSSRI expect. Example:
		// "3*8233-E8B*100ABCD". Returns null if any of the four values is missing.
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
		// Same format as the CEC form. Returns null if any value is missing.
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
		ResourceFilter serverFilt = new ResourceFilter("Server");
		// Non-virtual DPSM servers only. LPARs carry Virtual='true'.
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
		ResourceFilter serverFilt = new ResourceFilter("PowerUnit");
		serverFilt
				.setFilterString("PlatformManagerType='DPSM'");
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(serverFilt);
		
		ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
		rcc.addResourceListCriteria(criteria);
		return getAllManageableEndpointsByCriteria(rcc);
		
	}

	/**
	 * function to get all manageable end points from USMI
	 */
	public List getAllManageableEndPoints() {
		List allManagedElements = null;
		IManageableElementService iManageableElementService = Activator
		.getIManageableElementService();
		// Returns null rather than an empty list, so callers must check for null.
		if (iManageableElementService == null) {
			logger.log(Loggable.Level.SEVERE,
					"Manageable Element Service is not available.");
			return null;
		}
		String typeName = "com.ibm.usmi.services.manageableendpoint.IManageableEndpoint";
		allManagedElements = iManageableElementService.getByType(typeName);
		return allManagedElements;
	}

	/**
	 * function to get all manageable end points from USMI based on criteria
	 * 
	 * @param criteria
	 * @return List of IManageableElement, or null if the service is not available
	 */
	public List<IManageableElement> getAllManageableEndpointsByCriteria(ResourceCollectionCriteria criteria) {
		List<IManageableElement> allManagedElements = null;
		IManageableElementService iManageableElementService = Activator
		.getIManageableElementService();
		// Null is also returned when getByCriteria throws, so callers cannot tell a missing
		// service from a failed query.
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
			
			// The Boolean constructor yields true only for "true", ignoring case. Any other text
			// is treated as a physical server.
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
				// Unlike the physical branches, this branch also checks every MEP property for
				// null before comparing values.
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
		// Expects MachineType-Model*SerialNumber. An LPAR MTMS with a VMID prefix would shift the
		// fields, and fewer than three fields throws ArrayIndexOutOfBoundsException.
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
		// Same three-field MachineType-Model*SerialNumber precondition as
		// getExistingSuperiorServer.
		String[] fields = mtms.split("\\-|\\*");
		String  machineType = fields[0];
		String model = fields[1];
		String  serialNum = fields[2];
		
		ResourceFilter powerFilt = new ResourceFilter("PowerUnit");

		// Example: "8233-E8B*100ABCD" gives "Virtual='false'  && MachineType='8233' && Model='E8B'
		// && SerialNumber='100ABCD'".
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
			// Unlike the other lookups, a result is accepted only when exactly one power unit
			// matches. Zero or several matches return null.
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
}
