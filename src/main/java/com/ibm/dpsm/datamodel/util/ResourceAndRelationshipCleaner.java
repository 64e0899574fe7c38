/*
 * Removes from the resource cache what an LPAR resource contains, and the relationships to those
 * resources. The entry point first clears contained PhysicalElement resources and their "contains"
 * relationships. It then takes the LPAR's contained LogicalDevice resources minus those typed
 * LogicalVolume, PortController or FCPort, removes them, and finally removes the LPAR's
 * LogicalDevice relationships whose target is not one of those three types. Most steps look up the
 * ResourceCachingService from Activator themselves and return early, after a log entry, when it is
 * absent. Cache exceptions are never caught, so a failing call ends the whole cleanup at that
 * step.
 */
package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

import java.util.ArrayList;
import java.util.List;

public class ResourceAndRelationshipCleaner {
    /**
     * The logger is named after the package of DPSMDataModelUtil rather than after this class, so
     * its level settings follow that package name.
     */
    private static final String PACKAGE_NAME = DPSMDataModelUtil.class.getPackage().getName();
    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

    
    /**
     * Needs an available service and a non-null resourceReference; otherwise it logs at SEVERE and
     * removes nothing. A helper that returns early, such as cleanupResources finding nothing, does
     * not stop the later steps; only the two empty checks below end this method early.
     */
    public static void cleanupRelatedResourcesAndRelationshipsForLPAR(ResourceReference resourceReference) throws Exception {
        
        // Checked here only to abort before any work; the helpers called next look the service up
        // again, and this local copy serves the logical device removals.
        ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
        if (resourceCachingService == null) {
            logger.log(Level.SEVERE ,"Resource Caching Service is not available. Not performing resource and relationship cleanup for LPAR");
            return ;
        }
        
        if(resourceReference == null) {
            logger.log(Level.SEVERE ,"Resource reference of LPAR is null. Not performing resource and relationship cleanup for LPAR");
            return ;    
        }
        
        // Resources go first and the relationships to them second, the same order used for logical
        // devices below.
        cleanupResources(resourceReference, "contains", "PhysicalElement");
        
        cleanupRelationships(resourceReference, "contains", "PhysicalElement");
        
        // getLogicalDevicesToClear returns null when the service is missing or nothing is related,
        // and getResourceReferenceArray passes null through, so both cases arrive here as null.
        // Example: devices typed LogicalVolume, FCPort and a third type X yield an array holding
        // only X's reference.
        ResourceReference[] logicalDevicesToClear = getResourceReferenceArray(getLogicalDevicesToClear(resourceReference));
        
        // An empty array means every contained logical device was of a kept type; returning here
        // also skips the logical device relationship cleanup below.
        if (logicalDevicesToClear == null || logicalDevicesToClear.length == 0) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "No logical devices found for LPAR ID=." +  resourceReference.getResourceId() + "LPAR name=" + resourceReference.getResourceName() + ". Not performing logical device resource cleanup for LPAR");
            }
            return;
        }
        
        // Logical devices are removed before their relationships are queried below. If this order
        // is changed, the relationship query runs while the devices still exist.
        resourceCachingService.removeResources(logicalDevicesToClear); 
        
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "After removing logical devices");
        }
        // The query itself returns relationships to kept device types as well; the called method
        // filters them out by target type, so only relationships to devices of other types reach
        // removeRelationships.
        RelationshipInstance[] relationshipInstanceArray = getLogicalDeviceRelationshipsToRemove(resourceReference, resourceCachingService);
        String[] logicalDeviceReslaionshipIdsToRemove = getRelationshipIds(relationshipInstanceArray);
        // getRelationshipIds always returns an array, so in practice only the empty case applies:
        // every LogicalDevice relationship pointed at a kept type.
        if (logicalDeviceReslaionshipIdsToRemove == null || logicalDeviceReslaionshipIdsToRemove.length == 0) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "No logical devices found for LPAR ID=." +  resourceReference.getResourceId() + "LPAR name=" + resourceReference.getResourceName() + ". Not performing logical device relationship cleanup for LPAR");
            }
            return;
        }
        resourceCachingService.removeRelationships(logicalDeviceReslaionshipIdsToRemove);
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "After removing logical device relationships");
        }   
    }

    /**
     * Copies relationship ids in array order, so the result has the same length as the input; the
     * input must not be null.
     */
    private static String[] getRelationshipIds(RelationshipInstance[] relationshipInstances) {
        List <String> relationshipsToRemove = new ArrayList<String>();
        for(int i =0; i < relationshipInstances.length; i++ ){
            relationshipsToRemove.add(relationshipInstances[i].getRelationshipId());
        }
        return relationshipsToRemove.toArray(new String[relationshipsToRemove.size()]);
        
    }
    
    /**
     * Takes the service as a parameter instead of looking it up, so the caller decides which
     * instance is queried. Returns a new array, possibly empty, of the LPAR's "contains"
     * LogicalDevice relationships whose target is not a kept type.
     */
    public static RelationshipInstance[] getLogicalDeviceRelationshipsToRemove(ResourceReference lparResourceReference,
            ResourceCachingService resourceCachingService) throws ResourceCachingException {

        List <RelationshipInstance> logicalDeviceRelationshipsToRemove = new ArrayList<RelationshipInstance>();


        RelationshipInstance[] logicalDeviceRelationships = RCSAPIWrapper
                .getRelationships(lparResourceReference, "contains",
                        "LogicalDevice", resourceCachingService);
        
        for(int i = 0 ; i < logicalDeviceRelationships.length ; i++)
        {
            // Only the target type decides whether a relationship stays; the source type is read
            // just for the log lines.
            String targetResourceType = logicalDeviceRelationships[i].getTargetReference().getResourceType() ;
            String sourceResourceType = logicalDeviceRelationships[i].getSourceReference().getResourceType();
            
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Logical device relationship found= sourceResourceType = " + sourceResourceType  + " --> " + "relationship id=" + logicalDeviceRelationships[i].getRelationshipId() + "relationship type=" +  logicalDeviceRelationships[i].getRelationshipType() + " --> " + "targetResourceType = " + targetResourceType);
            }
            
            // Volumes, port controllers and FC ports are kept
            if(targetResourceType.equals( "LogicalVolume")  ||
               targetResourceType.equals("PortController" ) ||
               targetResourceType.equals("FCPort")) {
                
                // These are the same three kept types as in getLogicalDevicesToClear, so
                // relationships to devices left in the cache are left as well; the two lists have
                // to change together.
                continue ;
            }
            
            logicalDeviceRelationshipsToRemove.add(logicalDeviceRelationships[i]);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Logical device relationship to Remove= sourceResourceType = " + sourceResourceType  + " --> " + "relationship id=" + logicalDeviceRelationships[i].getRelationshipId() + "relationship type=" +  logicalDeviceRelationships[i].getRelationshipType() + " --> " + "targetResourceType = " + targetResourceType);
            }
        }
        
        // Given a correctly sized array, toArray fills and returns that array in list order.
        return logicalDeviceRelationshipsToRemove.toArray(new RelationshipInstance[logicalDeviceRelationshipsToRemove.size()]);
    
    }

    /**
     * Maps each ResourceInstance to its ResourceReference by position. Null input gives null, so
     * the caller's null check still catches the nothing-to-clear case.
     */
    private static ResourceReference[] getResourceReferenceArray(
            ResourceInstance[] resourceInstanceArray) {
        
        if(resourceInstanceArray == null ) {
            return null;
        }
        
        ResourceReference[] ResourceReferenceArray = new ResourceReference[resourceInstanceArray.length];
        for(int i = 0 ; i< resourceInstanceArray.length ; i++) {
            ResourceReferenceArray[i] = resourceInstanceArray[i].getResourceReference();    
        }
        
        return ResourceReferenceArray;
        
    }

    /**
     * Reads devices with getRelatedResources directly, not through RCSAPIWrapper as the
     * relationship query does. Returns null when the service is missing or nothing is related, an
     * empty array when every device found is of a kept type, and otherwise the remaining devices
     * in query order. lparResourceReference is not checked for null here.
     */
    public static ResourceInstance[] getLogicalDevicesToClear(ResourceReference lparResourceReference) throws ResourceCachingException {
        
        ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
        
        if (resourceCachingService == null) {
            logger.log(Level.SEVERE ,"Resource Caching Service is not available. Not performing resource cleanup");
            return null;
        }

        List<ResourceInstance> logicalDevicesToRemove = new ArrayList<ResourceInstance>();

        ResourceInstance[] logicalDeviceResources = resourceCachingService.getRelatedResources(lparResourceReference, "contains" , "LogicalDevice");

        // Null and empty query results both become null, the value the caller's null check treats
        // as nothing to clear.
        if(logicalDeviceResources == null || logicalDeviceResources.length ==0) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "No resources found for cleanup");
            }
            return null ;
        }

        for(int j = 0 ; j < logicalDeviceResources.length ; j++) {
            
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "resource ID=" +  logicalDeviceResources[j].getResourceId()
                        + "\n"
                        + "resource Name=" +  logicalDeviceResources[j].getResourceName()
                        + "\n"
                        + "resource type=" + logicalDeviceResources[j].getResourceType()
                        + "\n"
                        ) ;
            }

           // Volumes, port controllers and FC ports are kept
           if(logicalDeviceResources[j].getResourceType().equals( "LogicalVolume")  ||
              logicalDeviceResources[j].getResourceType().equals("PortController" ) ||
              logicalDeviceResources[j].getResourceType().equals("FCPort")
              ) {
                // Kept types are still logged above but skipped before the add, so they never
                // reach the removal list.
                continue ;
            }
           logicalDevicesToRemove.add(logicalDeviceResources[j]);
           if (logger.isLoggable(Level.FINEST)) {
               logger.log(Level.FINEST, "logical device to remove=" + "resource ID=" +  logicalDeviceResources[j].getResourceId()
                       + "\n"
                       + "resource Name=" +  logicalDeviceResources[j].getResourceName()
                       + "\n"
                       + "resource type=" + logicalDeviceResources[j].getResourceType()
                       + "\n"
                       ) ;
           }
        }

        return logicalDevicesToRemove.toArray(new ResourceInstance[logicalDevicesToRemove.size()]) ;
    }
    
    /**
     * Removes every resource related to resourceReference by relationshipType whose type is
     * relatedResourceType. The reference must be non-null and both strings non-empty; otherwise
     * isInputValid logs the values and this method logs a second SEVERE line.
     */
    public static void cleanupResources(ResourceReference resourceReference, String relationshipType, String relatedResourceType) throws ResourceCachingException {
                
        ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
        if (resourceCachingService == null) {
            logger.log(Level.SEVERE ,"Resource Caching Service is not available. Not performing resource cleanup");
            return ;
        }
        if (!isInputValid(resourceReference, relationshipType, relatedResourceType)) {
            logger.log(Level.SEVERE, ". Not performing resource cleanup");
            return ;
        }
        
        // Null and empty answers are logged and returned from separately, but both leave the cache
        // unchanged.
        ResourceReference[] rscRefs = resourceCachingService.getRelatedReferences(resourceReference, relationshipType, relatedResourceType);
        if (rscRefs == null) {
            logger.log(Level.FINEST, "No resources found for cleanup");
            return;
        } else if(rscRefs.length == 0){
            logger.log(Level.FINEST, "No resources found for cleanup");
            return ;
        }

        // The trace text is built only when FINEST is enabled. Null entries are reported rather
        // than skipped, and the whole array, nulls included, is passed to removeResources.
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0 ; i < rscRefs.length ; i++) {
                if (rscRefs[i] == null) {
                    sb.append("Null resource Reference\n");
                } else {
                    sb.append( " resourcename=" + rscRefs[i].getResourceName() + " type=" + rscRefs[i].getResourceType() + " ID=" + rscRefs[i].getResourceId() + "\n");
                }
            }
            logger.log(Level.FINEST, sb.toString());
        }
        
        resourceCachingService.removeResources(rscRefs);

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "after cleanup resources" );
        }
    }
    
    /**
     * Runs the same service and input checks as cleanupResources, but reads relationships through
     * RCSAPIWrapper and removes them by id rather than by reference.
     */
    public static void cleanupRelationships(ResourceReference resourceReference, String relationshipType, String relatedResourceType) throws ResourceCachingException {
        
        ResourceCachingService resourceCachingService = Activator.getResourceCachingService();
        if (resourceCachingService == null) {
            logger.log(Level.SEVERE ,"Resource Caching Service is not available. Not performing relationship cleanup");
            return ;
        }
        if (!isInputValid(resourceReference, relationshipType, relatedResourceType)) {
            logger.log(Level.SEVERE, ". Not performing relationship cleanup");
            return;
        }
        
        RelationshipInstance[] relationShipInstances = RCSAPIWrapper.getRelationships(resourceReference, relationshipType, relatedResourceType, resourceCachingService);
        
        if(relationShipInstances == null || relationShipInstances.length == 0){
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "No relationships found for cleanup");
            }
            return;
        }

        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0 ; i < relationShipInstances.length ; i++) {
                sb.append(" relationship type=" + relationShipInstances[i].getRelationshipType() + "relationship id=" + relationShipInstances[i].getRelationshipId() + "\n");
            }
            logger.log(Level.FINEST, sb.toString());
        }
        
        // Ids are copied by position into an array of equal length, so each relationship found
        // gives exactly one entry, duplicates included.
        String [] relationshipIds = new String[relationShipInstances.length];
        
        for(int j = 0 ; j < relationShipInstances.length ; j++) {
            
            relationshipIds[j] =  relationShipInstances[j].getRelationshipId();
        }
        
        resourceCachingService.removeRelationships(relationshipIds);

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "after cleanup resources" );
        }   

    }
    /**
     * Returns false when the reference is null or either string is null or empty, logging all
     * three values; the caller then adds its own message.
     */
    private static boolean isInputValid(ResourceReference resourceReference, String relationshipType, String relatedResourceType) {
        if (resourceReference == null || isStringNullorEmpty(relationshipType) || isStringNullorEmpty(relatedResourceType) ) {
            logger.log(Level.SEVERE, "Invalid input resourceReference = " + resourceReference + "relationshipType = " + relationshipType + "relatedResourceType = " + relatedResourceType);
            return false;
        }
        return true;
    }
    
    private static boolean isStringNullorEmpty(String input) {
        if (input == null || input.isEmpty()) {
            return true;
        }
        return false;
    }
    
    public static void main(String[] args) throws Throwable{
    }
    
}
