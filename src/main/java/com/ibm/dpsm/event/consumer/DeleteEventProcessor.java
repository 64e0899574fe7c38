/*
 * Keeps two per-CEC maps keyed by MTMS string: a delete-event processing state and a revoke-access
 * state. They live in one lazily created shared instance, and every map access is guarded by a
 * single static lock. Setters reject a null or empty key and a null value with
 * IllegalArgumentException, while removers ignore them. When setRevokeAccessState records
 * REVOKE_ACCESS_STARTED for an MTMS whose delete state is already DO_NOT_DELETE_MEP, it marks the
 * server not available, drops its software installation from the resource cache and deletes its
 * virtual server MEPs. Call order matters, because setting the delete state afterwards triggers
 * nothing.
 */
package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteEventProcessor {

	private static final String PACKAGE_NAME = DeleteEventProcessor.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	private static DeleteEventProcessor self;
	/**
	 * One monitor serializes singleton creation and all access to both maps.
	 */
	private static Object  lock = new Object();
	
	/**
	 * Plain HashMaps; thread safety comes only from the lock held around each access.
	 */
	private Map<String, DeleteEventProcessingState> mtmsToDeleteEventProcessingStateMap = new HashMap<String, DeleteEventProcessingState>();	
	private Map<String, RevokeAccessState> mtmsToRevokeAccessStateMap = new HashMap<String, RevokeAccessState>();    
	
	
	
	public static DeleteEventProcessor getInstance(){
		synchronized(lock){
			if(self == null){
			logger.log(Loggable.Level.FINEST, "From getInstance: creating the instance");
			self = new DeleteEventProcessor();
			}
			logger.log(Loggable.Level.FINEST, "From getInstance: returning the instance");
			return self;
		}
		
	}
	
	public DeleteEventProcessingState getDeleteEventProcessingState(String mtms) {
		synchronized(lock){
			logger.log(Loggable.Level.FINEST, "From getDeleteEventProcessingState: getting entry of "+mtms);
			// Returns null when no state has been set for this MTMS.
			return mtmsToDeleteEventProcessingStateMap.get(mtms);
		}	
	}

	
	public void setDeleteEventProcessingState(String mtms, DeleteEventProcessingState  deleteEventProcessingStateMapState) {
		if(mtms != null && !mtms.isEmpty() && deleteEventProcessingStateMapState != null){				
		synchronized (lock) {
			logger.log(Loggable.Level.INFO, " from setDeleteEventProcessingState: setting Delete event processing State to " + deleteEventProcessingStateMapState +" for CEC MTMS: " +mtms);
			mtmsToDeleteEventProcessingStateMap.put(mtms, deleteEventProcessingStateMapState);
			logger.log(Loggable.Level.INFO, "From setDeleteEventProcessingState: " + mtms +" is set");
		}
		}else{
			// Thrown for a null or empty MTMS or a null state; no entry is changed.
			throw new IllegalArgumentException();
		}
	}

	
	public void removeDeleteEventProcessingStateEntry (String mtms) {
		// A null or empty MTMS is ignored without error.
		if(mtms != null && !mtms.isEmpty()){		
		synchronized (lock) {
			logger.log(Loggable.Level.INFO, "From removeDeleteEventProcessingStateEntry: deleting entry of "+mtms);
			mtmsToDeleteEventProcessingStateMap.remove(mtms);
			logger.log(Loggable.Level.INFO, "From removeDeleteEventProcessingStateEntry: " + mtms +" is deleted");
			
		}
	 }
	}
	
	public RevokeAccessState getRevokeAccessState(String mtms) {
		synchronized(lock){
			logger.log(Loggable.Level.FINEST, "From getRevokeAccessState: getting entry of "+mtms);
			return mtmsToRevokeAccessStateMap.get(mtms); 
						
		}	
	}

	
	public void setRevokeAccessState(String mtms, RevokeAccessState revokeAccessState) {
		if(mtms!=null && !mtms.isEmpty() && revokeAccessState != null){
		
		DeleteEventProcessingState deleteEventProcessingState = null;
		
		synchronized (lock) {
			logger.log(Loggable.Level.INFO, "From setRevokeAccessState: setting Revoke Access to " + revokeAccessState +" for CEC MTMS: "+mtms);
			mtmsToRevokeAccessStateMap.put(mtms, revokeAccessState);
			logger.log(Loggable.Level.INFO, "From setRevokeAccessState: " + mtms +" is set");
			// The delete state is read under the same lock as the write, while the MEP deletion
			// below runs outside it, so slow data model calls don't block other map access.
			deleteEventProcessingState = mtmsToDeleteEventProcessingStateMap.get(mtms);
		
		}
		// Cleanup runs only for the exact pair REVOKE_ACCESS_STARTED plus DO_NOT_DELETE_MEP; a
		// missing delete state means nothing is deleted.
		if(revokeAccessState.equals(RevokeAccessState.REVOKE_ACCESS_STARTED) && deleteEventProcessingState!=null && deleteEventProcessingState.equals(DeleteEventProcessingState.DO_NOT_DELETE_MEP)){
			deleteMEPs(mtms);
			if(logger.isLoggable(Loggable.Level.INFO)){
				logger.log(Loggable.Level.INFO,"Both DO_NOT_DELETE_MEP and REVOKE_ACCESS_STARTED are set,Deleting all MEPs of CEC with MTMS="+mtms);
			}
			
		}
	} else {
		throw new IllegalArgumentException("The argument can not be null or empty");
	}
		
	}
	
	public void delelteRevokeAccessStateEntry (String mtms) {
		if(mtms != null && !mtms.isEmpty()){
		synchronized (lock) {
			logger.log(Loggable.Level.INFO, "From delelteRevokeAccessStateEntry: deleting entry of "+mtms);
			mtmsToRevokeAccessStateMap.remove(mtms);
			logger.log(Loggable.Level.INFO, "From delelteRevokeAccessStateEntry: " + mtms +" is deleted");
			
		}
	}
	}
	private void deleteMEPs(String cecMTMS){
		// Splits on '-' or '*', so "1111-222*3333333" yields machine type "1111", model "222" and
		// serial "3333333"; fewer than three fields throws ArrayIndexOutOfBoundsException.
		String[] fields = cecMTMS.split("\\-|\\*");
		String machineType = fields[0];
		String model = fields[1];
		String serialNum=fields[2];
		IManageableEndpoint physicalServerMEP = (IManageableEndpoint)DPSMDataModelUtil.onlyInstance().getPhysicalServerByMTMS(machineType, model, serialNum);
		
		
		//CEC starts here
		
		Object cecState = PrimaryState.NOT_AVAILABLE.getState();
		
		// A minimal Server instance whose only property is OperatingState, so the update marks the
		// server not available.
		PInstance physicalServerTransformedInstance = new PInstance("Server");
		physicalServerTransformedInstance.addProperty("OperatingState", cecState);
		DPSMDataModelUtil.onlyInstance().updateMEPProperties(physicalServerMEP, physicalServerTransformedInstance);
		
       //CEC Ends here
		
		//SI Starts here
		   ResourceInstance si_ri= DPSMDataModelUtil.onlyInstance().getExistingSoftwareInstallation(cecMTMS);
			 if(si_ri !=null){
			 ResourceInstance serverInstance = DPSMDataModelUtil.onlyInstance().getExistingSuperiorServer(cecMTMS);
			 
			 // The relationship is built locally only to derive the id of the installedOn link
			 // between the software installation and its server.
			 RelationshipInstance siRelationshipIntance = new RelationshipInstance(null,"installedOn");
			 siRelationshipIntance.setSourceReference(si_ri);
			 siRelationshipIntance.setTargetReference(serverInstance);
			 siRelationshipIntance.setExistence(false);
			 
			 		 try {
						// The relationship is removed before the resource; a caching failure is
						// printed and cleanup still continues to the virtual servers.
						Activator.getResourceCachingService().removeRelationship(siRelationshipIntance.getRelationshipId());
						 Activator.getResourceCachingService().removeResource(si_ri.getResourceReference());
					} catch (ResourceCachingException e) {
						e.printStackTrace();
					}
			
		 }
		  
		//SI Ends here
		   
		//Virtual servers starts here

	   
	    List<IManageableElement> allVirtualServerMEPs = DPSMDataModelUtil.onlyInstance().getAllVirtualServersForCECMTMS(machineType,model,serialNum);
	    	// A null or empty list leaves nothing to delete.
	    	if(allVirtualServerMEPs != null && !allVirtualServerMEPs.isEmpty()){
		    for(IManageableElement me : allVirtualServerMEPs){
		    	DPSMDataModelUtil.onlyInstance().deleteLPARMEP(me);
		    }
	    }
		
		//Virtual servers ends  here
		
	}
	
}
