package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCSAPIWrapper {
	
	private static final String PACKAGE_NAME = RCSAPIWrapper.class.getPackage().getName();
	/**
	 * The logger is named after this class's package.
	 */
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	
	/** 
	 * <p>
	 * getRelationships                                        
	 * This is a wrapper util   
	 *
	 *    <p>
	 * @param   Input:  
	 *    		sourceResourceInstance - the source resource instance
	 *    		sourceQueryString - (optional) applies only to the source resource instance, ignored otherwise
	 *    		targetResourceInstance - the target resource instance
	 *    		targetQueryString - (optional) applies only to the target resource instance, ignored otherwise
	 *    		relationshipType - type of relationship 
	 * 
     *  This returns all the relationships of type relationshipType that exist between the source
     *  resource instance and the target resource instance, matching the optional query strings.
	* @return - list of relationship instances; null for a missing instance or relationship type
	* @throws ResourceCachingException  					 
	*/ 
	public static RelationshipInstance[] getRelationships
	(
			ResourceInstance sourceResourceInstance,   
			String sourceQueryString, 
			ResourceInstance targetResourceInstance, 
			String targetQueryString, 
			String relationshipType
	) 
			throws ResourceCachingException {

		if((sourceResourceInstance == null) || (targetResourceInstance == null) || (isStringNullorEmpty(relationshipType))){
			logger.log(Loggable.Level.SEVERE, 
					"getRelationships() Invalid input."
							+ "sourceResourceInstance = " + sourceResourceInstance + ""
							+ "targetResourceInstance = " + targetResourceInstance + ""
							+ "sourceQueryString=" +    sourceQueryString + ""
							+ "targetQueryString=" +    targetQueryString + ""
							+ "relationshipType=" +     relationshipType);
			return null;
		}

		
		// Filter based on the source resource type	
		ResourceFilter srcFilter = new ResourceFilter(sourceResourceInstance.getResourceId(), sourceResourceInstance.getResourceType());
		// An empty query string is treated like a null one, so the filter then matches on resource
		// id and type alone.
		if (!isStringNullorEmpty(sourceQueryString)) {
			srcFilter.setFilterString(sourceQueryString);
		}
		
		// Filter based on the target resource type
		ResourceFilter tgtFilter = new ResourceFilter(targetResourceInstance.getResourceId(), targetResourceInstance.getResourceType());
		if (!isStringNullorEmpty(targetQueryString)) {
			tgtFilter.setFilterString(targetQueryString);
		}
		
		// Filter based on the relationship type
		RelationshipFilter relFilter = new RelationshipFilter (relationshipType);
		relFilter.setSourceResourceFilter(srcFilter);
		relFilter.setTargetResourceFilter(tgtFilter);
		

		// query the resource caching services to get the relationship array for the relationship object
		RelationshipListCriteria relationshipListCriteria =  new RelationshipListCriteria (relationshipType);
		relationshipListCriteria.addRelationshipFilter(relFilter);
		       
		return Activator.getResourceCachingService().getRelationships(relationshipListCriteria);
	}
	
	/** 
	 * <p>
	 * deleteRelationship                                        
	 * This is a wrapper util   
	 *
	 *    <p>
	 * @param   Input:  
	 *    		sourceQueryString -  only used in the log message when no relationship is found
	 *    		targetQueryString -  filter applied to the target resource instance
	 *    		sourceResourceInstance - the source resource instance on which delete relationships are to be performed
	 *    		targetResourceInstance - the target resource instance on which delete relationship  are to be performed
	 *    		relationshipName - relationshipName type 
	 * 
     *  Gets all the relationships of the given type between the source resource instance and the
     *  target resource instance; the relationships are then deleted.
	* @throws ResourceCachingException  					 
	*/ 
	public static void deleteRelationship
	(
			ResourceInstance sourceResourceInstance,
			String sourceQueryString,
			ResourceInstance targetResourceInstance,
			String targetQueryString,
			String relationshipName	
	) throws ResourceCachingException {
		
		//get the relationships from first instance to the second instance
		RelationshipInstance[] relationshipInstances = getRelationships(sourceResourceInstance,
				null, 
				targetResourceInstance,
				targetQueryString,
				relationshipName);
		
		// A null or empty lookup result is logged at INFO and nothing is deleted. The source query
		// string appears only in this message.
		if( (relationshipInstances == null) || (relationshipInstances.length == 0) ) {
			logger.log(Loggable.Level.INFO, "No "
					+ relationshipName + " found for " + sourceQueryString);
			return;
		}
		
		//delete relationships just retrieved
		deleteRelationshipInstances(relationshipInstances);
	}

	
	/**
	 * 
	 * QUERY METHODS TO FIND RELATIONSHIPS
	 * 
	 */
	
	/**
	 * Get Equivalent Relationships Based on Resource Reference
	 * 
	 * Returns the relationships of the given type in either direction between the referenced
	 * resource and resources of the related resource type.
	 * This function does not compare Existence flags for the RelationshipInstance objects while doing a search.
	 */
	public static RelationshipInstance[] getRelationships
	(
			ResourceReference         resourceReference, 
			String                    relationshipType, 
			String                    relatedResourceType,
			ResourceCachingService    resourceCachingService
	)throws ResourceCachingException{
		
		// Search for relationships of the desired type associated to this resource
        RelationshipListCriteria relationShipListCriteria = new RelationshipListCriteria(); 
        
        // Two filters are used, one for each direction, so a match is found whether the referenced
        // resource is the source or the target. The other end is filtered by resource type only,
        // with no id.
        RelationshipFilter srcRelFilt = new RelationshipFilter(relationshipType);
        srcRelFilt.setSourceResourceFilter(new ResourceFilter(resourceReference.getResourceId(), resourceReference.getResourceType()));
        srcRelFilt.setTargetResourceFilter(new ResourceFilter(relatedResourceType));
        
        RelationshipFilter tgtRelFilt = new RelationshipFilter(relationshipType);
        tgtRelFilt.setSourceResourceFilter(new ResourceFilter(relatedResourceType));
        tgtRelFilt.setTargetResourceFilter(new ResourceFilter(resourceReference.getResourceId(), resourceReference.getResourceType()));
        relationShipListCriteria.addRelationshipFilter(srcRelFilt);
        relationShipListCriteria.addRelationshipFilter(tgtRelFilt);
        
		return resourceCachingService.getRelationships(relationShipListCriteria);
	}
	
	/**
	 * DELETE METHODS TO DELETE RELATIONSHIPS AND RESOURCE INSTANCES
	 */
	
	/**
	 * Delete Relationship Instances
	 */
	public static void deleteRelationshipInstances(RelationshipInstance[] relationshipInstances) throws ResourceCachingException {
		// A missing service is logged and the method returns without throwing, so callers cannot
		// tell it apart from a successful delete.
		ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
		if (resourceCachingService == null) {
			logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available."
					+ " Not performing delete relationships");
			return;
		}
		
		if (relationshipInstances == null) {
			logger.log(Loggable.Level.SEVERE, "Relationships are null."
					+ " Not performing delete relationships");
			return;
		}
		// Null entries are skipped, and the remaining ids are removed in one batched call.
		List <String> relationshipIDs = new ArrayList <> ();
		for (int i = 0; i < relationshipInstances.length; i++) {
			if (relationshipInstances[i] == null) {
				
				logger.log(Loggable.Level.FINEST, "relatonship instance is null");
			} else {
				relationshipIDs.add(relationshipInstances[i].getRelationshipId());
			}
		}
		
		logger.log(Loggable.Level.FINEST, "number of relationhip ids found=" + relationshipIDs);
		// An input of only nulls, or an empty array, ends here, so removeRelationships is never
		// called with an empty array.
		if (relationshipIDs.isEmpty()) {
			logger.log(Loggable.Level.FINEST, "relationship IDs are empty, "
					+ "Not performing delete relationship");
			return;
		}
		resourceCachingService.removeRelationships(relationshipIDs.toArray(new String[relationshipIDs.size()]));
		logger.log(Loggable.Level.FINEST, "after deleting relationhips with IDs=" + relationshipIDs);
	}	
	
	/**
	 * Delete Resource Instances
	 */
	public static void deleteResourceInstance(ResourceInstance resourceInstance) throws ResourceCachingException {
		ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
		if (resourceCachingService == null) {
			logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available."
					+ " Not performing delete resource instance");
			return;
		}
		
		if (resourceInstance == null) {
			logger.log(Loggable.Level.SEVERE, "Resource instance is null."
					+ " Not performing delete resource instance");
			return;
		}
				
		resourceCachingService.removeResource(resourceInstance.getResourceReference());
	}	
	
	public static void deleteResourceInstance(ResourceReference[] resourceReferenceArray) throws ResourceCachingException {
		ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
		if (resourceCachingService == null) {
			logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available."
					+ " Not performing delete resource instance");
			return;
		}
		
		if (resourceReferenceArray == null) {
			logger.log(Loggable.Level.SEVERE, "Resource instance array is null."
					+ " Not performing delete resource instance");
			return;
		}				
		// The array is passed through as given, with no check of its elements.
		resourceCachingService.removeResources(resourceReferenceArray);
	}	
	
	/**
	 * CREATION METHODS FOR CREATING RELATIONSHIP AND RESOURCE INSTANCES
	 */
	
	/**
	 * Create Relationship
	 */
	public static RelationshipInstance createRelationship
	(
			ResourceInstance sourceResourceInstance,
			ResourceInstance targetResourceInstance,
			String sourceResourceType,
			String targetResourceType,
			String sourceName,
			String targetName,
			String relationshipType
	) throws ResourceCachingException {
		
		ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
		if (resourceCachingService == null) {
			logger.log(Loggable.Level.SEVERE, "Resource Caching Service is not available."
					+ " Not performing create relationship");
			return null;
		}
		if ((sourceResourceInstance == null) 
				|| (targetResourceInstance == null)
				|| (isStringNullorEmpty(sourceResourceType)) 
				|| (isStringNullorEmpty(targetResourceType))
				|| (isStringNullorEmpty(sourceName))
				|| (isStringNullorEmpty(targetName))
				|| (isStringNullorEmpty(relationshipType))
				) {
			
			if (logger.isLoggable(Loggable.Level.SEVERE)) {
				logger.log(Loggable.Level.SEVERE, 
					"Invalid input. Not performing create relationship \n"
					+ "sourceResourceInstance=" + sourceResourceInstance + "\n"
					+ "targetResourceInstance=" + targetResourceInstance + "\n"
					+ "sourceResourceType=" + sourceResourceType + "\n"
					+ "targetResourceType=" + targetResourceType + "\n"
					+ "sourceName=" + sourceName + "\n"
					+ "targetName=" + targetName + "\n"
					+ "relationshipType=" + relationshipType + "\n");				
			}
			
			
			return null;
		}
		// References take the names and types passed in, and only the resource ids from the
		// instances. The instances' own types are not used.
		ResourceReference sourceResourceReference = new ResourceReference(sourceName, 
				sourceResourceInstance.getResourceId(),
				sourceResourceType);
		ResourceReference targetResourceReference = new ResourceReference(targetName, 
				targetResourceInstance.getResourceId(),
				targetResourceType);
		// The relationship gets a null id and an existence flag of true. It is only built and
		// returned, never written to the cache. The service fetched above is used only to check
		// that it is available.
		RelationshipInstance relationshipInstance = new RelationshipInstance(null, relationshipType, true);
		relationshipInstance.setSourceReference(sourceResourceReference);
		relationshipInstance.setTargetReference(targetResourceReference);
				
		return relationshipInstance;
	}
	
	/** This method is used to get LPAR Name Fields (VMID, MachineType, Model, SerialNumber)
	 * as required. The LPAR name is split and the resultant strings are stored into the map
	 * 
	 * @param lparName
	 * @return
	 */
	public static Map<String, String> getLPARNameFields(String lparName){
		
		if(lparName ==null || lparName.isEmpty()){
			logger.log(Loggable.Level.SEVERE, "Invalid argument source LPAR name="+lparName);
			return null;
		}
		Map<String,String> lparNameFieldMap =new HashMap<String,String>(4);
		// Splitting on either '-' or '*' reverses the format built by createLPARMTMS, so
		// "5*8286-42A*1234567" yields VMID "5", MachineType "8286", Model "42A" and SerialNumber
		// "1234567". A field that itself contains '-' or '*' gives more than four parts and the
		// name is rejected. A trailing delimiter loses its empty last part to split, so that name
		// is rejected as well.
		String lparNameFields[] = lparName.split("\\-|\\*");
		if((lparNameFields !=null) && (lparNameFields.length == 4)){
			
			lparNameFieldMap.put("VMID",lparNameFields[0]);
			lparNameFieldMap.put("MachineType",lparNameFields[1]);
			lparNameFieldMap.put("Model",lparNameFields[2]);
			lparNameFieldMap.put("SerialNumber",lparNameFields[3]);
		}
		else{
			logger.log(Loggable.Level.SEVERE, "Unable to parse MTMS for source LPAR="+lparName);
			return null;
		}
		return lparNameFieldMap;
	}
	
	/** This method is used to construct the query string in the required format.
	 * Ideally only four fields should be available(VMID, MachineType, Model, SerialNumber)
	 * 
	 * @param lparName
	 * @return
	 */
	public static String getLPARQueryString(String lparName){
		if((lparName == null) || (lparName.isEmpty()) ){
			logger.log(Loggable.Level.SEVERE, "Invalid argument source LPAR name="+lparName);
			return null;
		}
		Map<String,String> lparNameFieldMap = getLPARNameFields(lparName);
		String lparQueryString = null;
		if((lparNameFieldMap == null) || (lparNameFieldMap.isEmpty())){
			logger.log(Loggable.Level.SEVERE, "Unable to construct query string for LPAR name="+lparName);
			return null;
		}
		else{
			
			// Field values are placed inside single quotes exactly as parsed. The result has the
			// form "Virtual='true' && VMID='5' && MachineType='8286' && Model='42A' &&
			// SerialNumber='1234567'".
			lparQueryString = "Virtual='true'" + " && "+ 
					"VMID='" + lparNameFieldMap.get("VMID") + "'" + " && "+ 
					"MachineType='" + lparNameFieldMap.get("MachineType") + "'" + " && "+
					"Model='" + lparNameFieldMap.get("Model") + "'" + " && "+
					"SerialNumber='" + lparNameFieldMap.get("SerialNumber") + "'";
						
		}
		return lparQueryString;
	}
	
	/**
	 * Checks if a String is Empty or Null.
	 * return  True if it is null or empty
	 * @param input
	 * @return boolean
	 */
	private static boolean isStringNullorEmpty (String input){
		// Only null or length zero count as empty; a string of spaces is accepted.
		if((input == null) || (input.isEmpty())){
			return true;
		}
		return false;
	}
	
	/** This method is used to search for the Resource Instance of the LPAR.
	 * In order to search, a query string is built using the LPAR MTMS value.
	 * 
	 * @param lparMTMS
	 * @return ResourceInstance
	 */
	public static ResourceInstance getLPARResourceInstance(String lparMTMS){
		// entering and exiting bracket the lookup with the MTMS as context. A caching error is
		// caught and logged, so exiting is still reached.
		logger.entering(lparMTMS);
		ResourceFilter virtualserverFilter = new ResourceFilter("Server");
		String filter = "Virtual='true'"+ " && "+
						"Name='" + lparMTMS + "'";
		virtualserverFilter.setFilterString(filter);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(virtualserverFilter);
		
		ResourceInstance lparResourceInstance = null;
		try{
			ResourceInstance[] lparResourceInstanceArray = Activator.getResourceCachingService().getResources(criteria);
			// When several LPARs match, only the first returned one is used. No match, or a
			// caching error, gives null.
			if(lparResourceInstanceArray.length >0){
				lparResourceInstance = lparResourceInstanceArray[0];
			}
		}
		catch (ResourceCachingException rce) {
			logger.log(Loggable.Level.SEVERE,"Error occurred while getting LPAR Resource Instance for LPAR MTMS= "+lparMTMS, rce);
		}
		
		logger.exiting(lparMTMS);
		return lparResourceInstance;
	}
	
	/** this method is to get server Resource Instance based on ip address
	 * 
	 * @param ipAddress
	 * @return
	 */
	public static ResourceInstance getServerResourceInstance(String ipAddress){
				
		logger.entering(ipAddress);
		ResourceFilter physicalServerFilter = new ResourceFilter("Server");
		StringBuilder sb = new StringBuilder();
		 sb.append("Virtual='false'" + " AND ");
		 sb.append("PlatformManagerType='DPSM'" + " AND ");
		 sb.append("IPv4Address array-contains '" + ipAddress + "'");
		     
		 String filterString = sb.toString();
		
		physicalServerFilter.setFilterString(filterString);
		ResourceListCriteria criteria = new ResourceListCriteria();
		criteria.addResourceFilter(physicalServerFilter);
		
		ResourceInstance returnedPhysicalServerResourceInstance = null;
		boolean physicalServerRIFound = false;
		
		try{
			ResourceInstance[] physicalServerResourceInstanceArray = Activator.getResourceCachingService().getResources(criteria);
			// The cache filter already asks for array-contains. The loop still checks each value
			// for an exact string match, and the first server with one wins. A server whose
			// IPv4Address value is not a String[] is skipped.
			if(physicalServerResourceInstanceArray.length > 0){
				for (ResourceInstance tempPhysicalServerResourceInstance : physicalServerResourceInstanceArray) {
					if ((tempPhysicalServerResourceInstance != null) && (tempPhysicalServerResourceInstance.getProperty("IPv4Address") != null)) {
						Object ipaddresses = tempPhysicalServerResourceInstance.getProperty("IPv4Address").getValueObject();
						if(ipaddresses instanceof String[]){
							String[] ipAddrs = (String[])ipaddresses;
							for(String ip : ipAddrs){
								if(ip.equals(ipAddress)){
									logger.log(Loggable.Level.FINEST,"Resource Instance of Server corresponding to IP"+ipAddress+"found");
									returnedPhysicalServerResourceInstance = tempPhysicalServerResourceInstance;
									physicalServerRIFound = true;
									// This break leaves only the inner loop over addresses; the
									// flag below then ends the loop over servers.
									break;
								}
							}
						}
					}
					if(physicalServerRIFound){
						break;
					}
				}
				
			}
		}
		catch (ResourceCachingException rce) {
			logger.log(Loggable.Level.SEVERE,"Error occurred while getting Physical Server Resource Instance for Server ipAddress= "+ipAddress, rce);
		}
		logger.exiting(ipAddress);
		return returnedPhysicalServerResourceInstance;
	}
	
	
	/**
	 * This method is used to construct LPAR MTMS based on the values stored in the map
	 * 
	 * @param lparNameFieldMap Holds the values of the properties to construct MTMS.
	 * Properties include MachineType, Model, SerialNumber and VMID
	 * @return
	 */
	public static String createLPARMTMS(Map <String, String> lparNameFieldMap){
		String machineType = lparNameFieldMap.get("MachineType");
		String modelNumber = lparNameFieldMap.get("Model");
		String serialNumber= lparNameFieldMap.get("SerialNumber");
		String vmId = lparNameFieldMap.get("VMID");
		
		// Any missing key makes the whole MTMS null; no partial MTMS is ever built.
		if((machineType == null) || (modelNumber == null) || (serialNumber == null) || (vmId == null) ){
			logger.log(Loggable.Level.SEVERE, "Invalid Property values, unable to get LPAR MTMS, "+ 
					"machineType = "+ machineType +
					" modelNumber = "+ modelNumber +
					" serialNumber = "+ serialNumber +
					" vmid = "+ vmId);
			return null;
		}
		else{
			//Format for the LPAR MTMS ---- 'vmid*MTM-Model*Serial'
			return (vmId +"*")
							   .concat(machineType +"-")
							   .concat(modelNumber +"*")
							   .concat(serialNumber);
		}
	}
	
	
	/**
	 * This method is used to construct Server MTMS based on the values stored in the map
	 * 
	 * @param lparNameFieldMap Holds the values of MachineType, Model and SerialNumber
	 * @return
	 */
	public static String createCECMTMS(Map <String, String> lparNameFieldMap){
		
		String machineType = lparNameFieldMap.get("MachineType");
		String modelNumber = lparNameFieldMap.get("Model");
		String serialNumber= lparNameFieldMap.get("SerialNumber");		
		
		// All three fields are required; a missing VMID does not matter here.
		if((machineType == null) || (modelNumber == null) || (serialNumber == null)){
			logger.log(Loggable.Level.SEVERE, "Invalid Property values, unable to get CEC MTMS, "+ 
					"machineType = "+ machineType +
					" modelNumber = "+ modelNumber +
					" serialNumber = "+ serialNumber);
			return null;
		}
		else{
			// This is the LPAR MTMS without its "vmid*" prefix, so the same fields give
			// "8286-42A*1234567".
			return (machineType +"-")
							   .concat(modelNumber +"*")
							   .concat(serialNumber);
		}		
	}			
	
	
	/**
	 * This method sets the input relationship instances to be deleted
	 *    
	 * @param input
	 * @return relationship instances marked for deletion
	 */
	public static RelationshipInstance[] markForDeletion (RelationshipInstance[] input) {
		// A null or empty array is returned unchanged rather than replaced.
		if((input == null) || (input.length == 0)){
			return input;
		}
		
		for (int i = 0; i < input.length; i++){
			if (input[i] != null){
				// Elements are changed in place and the same array is returned. Only the existence
				// flag is cleared; nothing is removed from the cache here. Null elements are left
				// as they are.
				input[i].setExistence(false);
			}
		}
		
		return input;
	}

	/**
	 * This method sets the input Resource instances to be deleted
	 *    
	 * @param input
	 * @return Resource instances marked for deletion
	 */
	public static ResourceInstance[] markForDeletion (ResourceInstance[] input) {
		if((input == null) || (input.length == 0)){
			return input;
		}
		for (int i = 0; i < input.length; i++){
			if (input[i] != null){
				// As with relationships, this only clears the flag on the given objects, and the
				// caller's array is returned.
				input[i].setExistence(false);
			}
		}
		
		return input;
	}
	
}
