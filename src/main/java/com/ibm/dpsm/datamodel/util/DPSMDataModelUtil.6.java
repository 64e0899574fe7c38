package com.ibm.dpsm.datamodel.util;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DPSMDataModelUtil {

	/**
	 * Holds the id of the thread running a resync; while that thread calls updateMEPProperties,
	 * existing properties other than OperatingState and DetailedState are left untouched. The
	 * default 0 matches no thread, since Java thread ids are positive.
	 */
	public long resynchDemon = 0;
	private static final Loggable logger = IDPSMService.LogService.getLogger(DPSMDataModelUtil.PACKAGE_NAME);

	/**
	 * Static lock shared by every instance, so MEP and VirtualSystemSettings updates from all
	 * callers run one at a time.
	 */
	public static final Object blockRCSMES = new Object();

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
		logger.entering("Inside getAllLparsInDCM Method... for machineType= " +machineType + " model=" +model + " serialNumber= "+serialNumber);

		// Returns an empty list when nothing matches or when the lookup fails; the result is never
		// null.
		List<ResourceInstance> allLparsinDCM = new ArrayList<ResourceInstance>();
		ResourceFilter serverFilt = new ResourceFilter("Server");
		// Only virtual Server resources with all three identifiers equal to the arguments are
		// matched.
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
						// Only properties the MEP already has are filtered here; a property
						// missing from the MEP is still added during a resync.
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						if(mepPropName != null && (!mepPropName.getName().equals("OperatingState") && !mepPropName.getName().equals("DetailedState")))
							continue;
					}

					logger.log(Loggable.Level.FINEST,"Updating PropertyName="+propertyName+" PropertyValue="+propertyValue+". Prop Value Data Type= "+propertyValue.getClass().getName());

					if(propertyValue instanceof String ) {
						String value = (String) propertyValue;
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
						String mepPropValue = null;

						// If the property is absent it is created from the incoming value;
						// mepPropValue then stays null, so the compare-and-set below is skipped.
						if(mepPropName != null) {
							mepPropValue = (String) mepPropName.getValue(); 	
							logger.log(Loggable.Level.INFO,"MEP Prop Value= "+mepPropValue);
						} else {
							try {
								if(propertyName != null) {
									Property prop = new Property(propertyName, value, 1);
									updateMEPProperty(mep, prop);
								}
							} catch(ResourceCollectionException rce) {
								logger.log(Loggable.Level.SEVERE, "Error occurred while setting property="+propertyName + " with value="+propertyValue, rce);
							}
						}
						// An existing String property is rewritten only when its value differs.
						if(value != null && mepPropValue != null && !propertyValue.equals(mepPropValue)) {
							logger.log(Loggable.Level.INFO,"Updating Property="+propertyName +" with value="+value+ " in the MEP");
							setProperty(mep, mepPropName,value);
						}
					} else if(propertyValue instanceof Integer) {
						Integer value = (Integer) propertyValue;
						Property mepPropName = mep.getProperty(propertyName,Locale.getDefault());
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
						String mepPropValue = new String();
						if(mepPropName != null) {
							if(mepPropName.getName().equals("OperatingState")) {
								logger.log(Loggable.Level.FINE,"Property here is Operating State...");
								logger.log(Loggable.Level.FINE,"old value of mep operating state in DPSMDataModelUtil is::"+mepPropName.getValue());		
								logger.log(Loggable.Level.FINE,"new value of mep operating state in DPSMDataModelUtil is ::"+value);
							}
							mepPropValue = mepPropName.getValue();
							logger.log(Loggable.Level.INFO,"MEP Prop Value= "+mepPropValue);
						}
						if(value != null && mepPropValue != null &&  !propertyValue.equals(mepPropValue)) {
							logger.log(Loggable.Level.INFO,"Updating Property="+propertyName +" with value="+value+ " in the MEP");
							setProperty(mep, mepPropName, value.toString());
						}

					}else if(propertyValue instanceof Short) {
						logger.log(Loggable.Level.FINEST,"instanceof short");
					}else {
						// Apart from String and Integer, only a String[] named
						// HypervisorPlatformTags is handled; any other value is skipped.
						Property mepPropName = null;
						Object mepPropValue = null;
						if(propertyValue instanceof String[] && propertyName.equals("HypervisorPlatformTags")){

							if(transformedInstance.getProperty("VMID") != null){

								try{
									String[] modifiedPropertyValue = null;

									mepPropName = mep.getProperty(propertyName,Locale.getDefault());
									// With a VMID the tags are only merged into an existing MEP
									// property; if the MEP lacks the property, it is not created.
									if(mepPropName==null){continue;}
									mepPropValue = (Object) mepPropName.getValueObject();
									logger.log(Loggable.Level.FINEST,"The Current value for Property= "+propertyName + " is " + Arrays.toString(((String []) mepPropValue)) +" in the MEP");
									logger.log(Loggable.Level.FINEST,"Updating Property= "+propertyName +" with value=" + Arrays.toString(((String []) propertyValue))+ " in the MEP");

									if(mepPropValue == null) {
										logger.log(Loggable.Level.WARNING,"Hypervisor Platform Tags has not been set for MEP, initializing with value from Transformed Instance");
										modifiedPropertyValue = (String []) propertyValue;
									}
									else {
										modifiedPropertyValue = parseAndUpdateHypervisorPlatformTags(((String []) mepPropValue), (String []) propertyValue);
									}
									// A null merge result means every incoming tag was already
									// present, so no write is made.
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
									mepPropValue = (Object) mepPropName.getValueObject();		    				

								if(mepPropValue == null || (mepPropValue instanceof String[])) {

									// With no VMID, a missing or empty MEP value is replaced
									// wholesale by the incoming array.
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
										// Sized to hold both arrays; unused slots stay null and
										// are dropped below. For example, 3 MEP entries and 2
										// incoming give 5 slots; if 4 are filled, 4 values are
										// written.
										String [] finalmeppropcapabilitiestemp = new String [mepPropvalarray.length + propvalarray.length];
										try{
											finalmeppropcapabilitiestemp = computeFinalMEPCapabilities(propvalarray, mepPropvalarray, finalmeppropcapabilitiestemp);
										}catch(Exception ex){
											logger.log(Loggable.Level.SEVERE,"Error occurred while comouting MER Capabilities. mepPropvalarray=" + Arrays.toString(mepPropvalarray),ex);		    		

										}
										if(finalmeppropcapabilitiestemp != null && finalmeppropcapabilitiestemp.length>0) {

											//remove all nulls and set the capabilities ...
											int nonnullcapscount = 0;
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
				// Runs once after all properties are applied, so the VirtualSystemSettings reflect
				// the final MEP state.
				logger.log(Loggable.Level.FINE,"checking and updating virtualsystemsettings");
				try{
					Property isVirtualProp = mep.getProperty("Virtual", Locale.getDefault());
					// A MEP without a Virtual property skips this whole step; the exception is
					// only logged below.
					if(isVirtualProp==null){
						throw new Exception("MEP is not a virtual Server MEP:: "+mep);
					}
					if(isVirtualProp.getValue().equals("true")){
						ResourceCachingService rcs = Activator.getResourceCachingService();
						String lpar_mtms = getMTMSForLpar(mep);
						//fetch vssri for lpar and check it's properties are of it updated correctly.
						ResourceInstance vssResourceInstance = null;
						if(lpar_mtms!=null){
							vssResourceInstance = getVSSRI(lpar_mtms);	
						}				

						// VirtualSystemType comes from the transformed instance, not the MEP; if
						// it is absent, the settings are neither created nor changed.
						String lpar_type = (String)transformedInstance.getProperty("VirtualSystemType");
						if(lpar_type!=null){
							if(vssResourceInstance!=null){
								Property property = vssResourceInstance.getProperty("VirtualSystemType");				
								String virtualsystemtype = property.getValue();
								String virtualSysType = convertVirtualSystemType(lpar_type);
								// Compared ignoring case against the mapped label; on a mismatch
								// both VirtualSystemType and DisplayName are rewritten together.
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
								// With no existing settings, new ones are created and linked from
								// the VSRI by a definedUsing relationship, but only when a VSRI is
								// found.
								logger.log(Loggable.Level.FINE,"no vss relationship exist for the lpar.so creating one");
								ResourceInstance vsri = getVSRI(lpar_mtms);									
								ResourceCollection collection = new ResourceCollection();									
								if(vsri != null){			

									ResourceInstance vss = createVSSFORVSRI(lpar_mtms,lpar_type,vsri);					
									collection.addResourceInstance("VirtualSystemSettings",vss);
									RelationshipInstance vssRelationshipIntance = new RelationshipInstance( null,"definedUsing");
									vssRelationshipIntance.setSourceReference(vsri);
									vssRelationshipIntance.setTargetReference(vss);
									// The relationship id is the identity hash code of the
									// relationship object.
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
		logger.entering();		    		
		String keyValuePair;
		String[] keyAndValue;
		TreeMap<String, String> hypervisorPlatformTagsMap = new TreeMap<String,String>();
		String[] modifiedPropertyValue = null;
		
		//check if transformedInstanceHypervisorPlatformTags are already present in mepHypervisorPlatformTags
		if (!Arrays.asList(mepHypervisorPlatformTags).containsAll(Arrays.asList(transformedInstanceHypervisorPlatformTags))){
			for(int i=0; i<mepHypervisorPlatformTags.length; i++){
				keyValuePair = mepHypervisorPlatformTags[i];
				// A tag with no '=' or with more than one '=' is kept whole as the key with an
				// empty value, and is written back without an added "=". A null array or null
				// element throws, and the caller then keeps the old MEP value.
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
			// TreeMap iteration orders the result by key, not by the original tag order.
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

	@SuppressWarnings("deprecation")
	public ResourceInstance createVirSysSettingsResourceInstanceForLPAR(String lpar_mtms,String lpar_type,ResourceInstance vsri){
		//create virtualSystemSettings for lpar_mtms

		ResourceInstance vss = null;
		try{
			// Builds the same properties as createVSSFORVSRI.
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
	private String convertVirtualSystemType( java.lang.String lpar_type) {
		// The match is exact and case-sensitive; any other label, including null, maps to
		// "UNKNOWN".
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

}
