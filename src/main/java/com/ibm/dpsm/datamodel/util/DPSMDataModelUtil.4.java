package com.ibm.dpsm.datamodel.util;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECPartitionNameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.event.constants.EventManagementFilter;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps LPAR resources in step with the CEC, and creates, updates and deletes LPAR elements. Every
 * method that writes while holding blockRCSMES uses this one shared lock.
 */
public class DPSMDataModelUtil {
	private static final Loggable logger = IDPSMService.LogService.getLogger(DPSMDataModelUtil.PACKAGE_NAME);
	/**
	 * Shared lock held by updateMEPProperty, createLparInDCM and deleteLPARMEP.
	 * updateMEPPropertyIfNeededNoSync does not take it, so its caller decides whether to hold it.
	 */
	public static final Object blockRCSMES = new Object();

	/**
	 * Reads the partition names of the CEC, maps them to LPAR ids, updates each LPAR, then passes
	 * the list of LPARs it saw to deleteLparNotInHMC. A null mtms, no CECManagement, or no
	 * partitions returns early without changing anything. Every exception is logged and none is
	 * thrown.
	 */
	public void resynchCECByMTMS(String mtms) {
		logger.entering("Entering resynchCECByMTMS() method, CEC mtms= " + mtms);
		try {
			String lparInternalName = null;
			String[] lparInternalNames = null;
			PropertySet[] allPartition = null;
			if (mtms == null) {
				logger.log(Level.WARNING, "MTMS is Null");
				return;
			}
			ElementType elementType = ElementType.TYPE_PHYSICAL_SERVER;
			ElementID elementID = new ElementID(mtms, elementType);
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
					lparInternalName = (String) allPartition[i].get(CECPartitionNameProperty.LPAR_INTERNAL_NAME)
							.getValue();
					lparInternalNames[i] = lparInternalName;
				}
				logger.log(Level.INFO, "LPARs got from CEC with mtms " + mtms + "::"
						+ Arrays.toString(lparInternalNames));
				String[] lparIds = new String[lparInternalNames.length];
				lparIds = getLparIdsFromInternalName(lparInternalNames);
				if (lparIds == null) {
					logger.log(Level.WARNING, "Lpar Id array is null");
					return;
				}
				// internal names of the LPARs still reported by the CEC
				List<String> lparInternalNamesInCoreRuntime = new ArrayList<String>();
				for (int i = 0; i < lparIds.length; i++) {
					// Fetches one id per call, so a failure for one LPAR skips only that LPAR and
					// the loop goes on.
					String[] lparToFetch = { lparIds[i] };
					PropertySet[] propertiesForOneLpar;
					try {
						propertiesForOneLpar = cecMgmt.getLPARProperties(elementID, lparToFetch,
								EventManagementFilter.getFilteredLPARPropertyNames());
					} catch (Exception e1) {
						logger.log(Level.WARNING, "Error while fetchig Lpar properties for lpar id " + lparIds[i]
								+ " not updating it", e1);
						continue;
					}
					// Only the first property set returned for the id is used.
					if (propertiesForOneLpar != null && propertiesForOneLpar.length != 0) {
						PropertyPair propPair = propertiesForOneLpar[0].get(LPARProperty.INTERNAL_NAME);
						if (propPair != null) {
							String lparName = (String) propPair.getValue();
							if (lparName != null && !lparName.isEmpty()) {
								// The name is recorded before the update is tried, so a failed
								// update still counts the LPAR as present. An LPAR whose fetch
								// failed or came back empty is left out of this list.
								lparInternalNamesInCoreRuntime.add(lparName);
							}
						}
						try {
							updateLparInDCM(propertiesForOneLpar[0]);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Exception while resynching LPAR", e);
						}
					} else {
						logger.log(Level.WARNING, "Lpar properties for lpar id " + lparIds[i] + " is null or empty");
					}
				}
				// Runs only after every id has been tried, including ids that were skipped.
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
	 * Writes only when the property is absent or its old value is not equals() to the new one.
	 * Does not lock blockRCSMES.
	 */
	public void updateMEPPropertyIfNeededNoSync(IManageableElement mep, Property newProperty) {
		logger.log(Level.FINE, "Updating If Needed " + newProperty.getDisplayName() + " to "
				+ newProperty.getValue() + " for MEP: " + mep.getGUID());
		Property oldProperty = mep.getProperty(newProperty.getName(), Locale.getDefault());
		if (oldProperty != null) {
			Object val1 = oldProperty.getValue();
			Object val2 = newProperty.getValue();
			// only write the property when its value changed
			if (!val1.equals(val2)) {
				mep.setProperty(newProperty);
			}
		} else {
			mep.setProperty(newProperty);
		}
		logger.log(Level.FINE, "Updated If Needed " + newProperty.getDisplayName() + " to "
				+ newProperty.getValue() + " for MEP: " + mep.getGUID());
	}

	
	/**
	 * Needs MachineType, Model, SerialNumber and VMID; if any is null, only an error is logged.
	 * Builds one collection holding the Server, a VirtualContainer SystemRole, an optional
	 * VirtualSystemSettings, and the hosts, performs and definedUsing relationships. It is sent
	 * only when the superior server is found. Every failure is logged.
	 */
	public void createLparInDCM(PInstance transformedInstance) {
		synchronized (blockRCSMES) {
			if (transformedInstance == null) {
				logger.log(Level.WARNING, "Transformed Instance is null");
				return;
			}
			logger.log(Level.INFO, "DPSMDataModelUtil: Creating LPar in DCM " + transformedInstance.getDump());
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

						ResourceInstance lparInstance = new ResourceInstance(resourceName, null, "Server", true);

						RelationshipInstance relationshipIntance = null;
						

						allTransformedProperties = transformedInstance.getProperties();
						propertiesKey = allTransformedProperties.keySet();
						// Copies every transformed property, skipping null keys. Virtual,
						// Dedicated, SystemBoardUUID and ObjectType are set after this loop.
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
						
						
						// Trimmed, case-insensitive match. If setting the property fails, the
						// error is logged and creation goes on without it.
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

						// Format: millis ":" vmid "*" type "-" model "*" serial. For example, 1000
						// ms, vmid "3", type "1234", model "ABC" and serial "XYZ" give
						// "1000:3*1234-ABC*XYZ". The timestamp makes each create produce a
						// different value. Untrimmed parts are used here.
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
						// The UPDATEABLE qualifier is "false" on this property.
						systemBoardUUIDProperty.setQualifier("UPDATEABLE", "false");
						lparInstance.setProperty(systemBoardUUIDProperty);

						Property objectTypeProp = new Property("ObjectType", "Server");
						objectTypeProp.setQualifier("NamingRulePriority", "SystemUUID,VMID");
						lparInstance.setProperty(objectTypeProp);
						collection.addResourceInstance("Server", lparInstance);

						relationshipIntance = new RelationshipInstance(null, "hosts");

						ResourceInstance superiorInstance = null;
						try {
							// The lookup uses trimmed parts, unlike the SystemBoardUUID and
							// lpar_mtms strings. A lookup error is logged and is handled the same
							// as not found.
							superiorInstance = getExistingSuperiorServer(machineType.trim(), modelNumber.trim(),
									serialNumber.trim());

						} catch (Exception ex) {
							logger.log(Level.SEVERE,
									"Error occurred while getting Existing Superior Server with MTMS"
											+ machineType.trim() + modelNumber.trim() + serialNumber.trim() + ex);
						}
						// Without a superior server, nothing is sent, not even the Server instance
						// already added to the collection.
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
							// Same layout as createLPARMTMS, untrimmed and without a timestamp.
							// For example, vmid "3", type "1234", model "ABC" and serial "XYZ"
							// give "3*1234-ABC*XYZ".
							String lpar_mtms = vmid + "*" + machineType + "-" + modelNumber + "*" + serialNumber;
							logger.log(Level.FINE,"lpar_mtms here is ::"+lpar_mtms+ "lpar_type here is ::"+lpar_type);
							vss = null;
							// Settings are created only when VirtualSystemType is present. A null
							// result just leaves out the definedUsing relationship.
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
								// The id comes from the identity hash of this relationship object,
								// so it differs from run to run.
								vssRelationshipIntance.setRelationshipId(
										String.valueOf(System.identityHashCode(vssRelationshipIntance)));
								
								collection.addRelationshipInstance("definedUsing", vssRelationshipIntance);
								logger.log(Level.FINE,
										"done adding all definedusing relationship to collection");
								
							}
							logger.log(Level.INFO,"source reference is "+relationshipIntance.getSourceReference().getResourceName());
							logger.log(Level.INFO,"target reference is "+relationshipIntance.getTargetReference().getResourceName());
							// Same identity-hash id scheme as for definedUsing.
							relationshipIntance
									.setRelationshipId(String.valueOf(System.identityHashCode(relationshipIntance)));

							collection.addRelationshipInstance("hosts", relationshipIntance);
							collection.addRelationshipInstance("performs", systemRoleRelationshipIntance);
							// The single write to the caching service, made after every instance
							// and relationship has been added.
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
	 * Returns "vmid*type-model*serial", for example "3*1234-ABC*XYZ", or null with an error logged
	 * if any value is null.
	 */
	private String createLPARMTMS(Property machineTypeProp, Property modelNumberProp, Property serialNumberProp,
			Property vmidProp) {
		String lpar_mtms;
		String machineType = machineTypeProp.getValue();
		String modelNumber = modelNumberProp.getValue();
		String serialNumber = serialNumberProp.getValue();
		String vmid = vmidProp.getValue();
		if (machineType != null && modelNumber != null && serialNumber != null && vmid != null) {
			lpar_mtms = vmid + "*" + machineType + "-" + modelNumber + "*" + serialNumber;
			return lpar_mtms;
		} else {
			logger.log(Level.SEVERE,
					"Invalid Property values, unable to get LPAR MTMS, machineType = " + machineType + " modelNumber = "
							+ modelNumber + " serialNumber = " + serialNumber + " vmid = " + vmid);
			return null;
		}
	}

	/**
	 * Returns null when the instance is null or any of MachineType, Model, SerialNumber or VMID is
	 * missing. Otherwise it looks up the virtual server by those four values.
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
				IManageableElement me=getVirtualServerByMTMS(machineType, modelNumber, serialNumber, vmid);
				return me;
				
			}

		}
	}

	/**
	 * Acts only on an IManageableEndpoint. The VirtualServerRelocation value decides what happens.
	 * "1" rewires the element after migration and does not delete it. "2" deletes it, then resets
	 * a single remaining endpoint with the same unique id from "1" to "0". "0", or no such
	 * property, deletes it. Any other value does nothing.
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
						// Values are compared as strings.
						if(virtual_relocation.getValue().equals("1")){
							rewireLPARAfterMigration(me);
							
						}
						else if(virtual_relocation.getValue().equals("2")){
							logger.log(Level.INFO,"vsrelocation is 2");
							List meps1;

							// Read before deleteMEPAndBlock, so the id comes from the element
							// being removed.
							String virtualserveruniqueidd = me.getProperty("VirtualServerUniqueID", Locale.getDefault()).getValue();
							deleteMEPAndBlock((IManageableEndpoint)me);
							
							// a single remaining endpoint for the same virtual server gets its relocation flag reset
							meps1=getAllManageableEndpointsByVirtualServerUniqueID(virtualserveruniqueidd);
							// The two checks together mean exactly one endpoint remains.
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

}
