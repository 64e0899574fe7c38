/*
 * Per-MTMS flag kept by DeleteEventProcessor; DO_NOT_DELETE_MEP can trigger MEP deletion.
 */
package com.ibm.dpsm.event.consumer;

public enum DeleteEventProcessingState {
	
	
	DELETE_MEP, 
	DO_NOT_DELETE_MEP;
	
	
}
