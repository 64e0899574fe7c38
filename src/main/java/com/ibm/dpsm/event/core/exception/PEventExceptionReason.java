package com.ibm.dpsm.event.core.exception;

/**
 * Plugin Event Exception Reason
 * 
 * 
 */
public enum PEventExceptionReason {

	/**
	 * Service is not available
	 */
	SERVICE_NOTAVAILABLE,

	/**
	 * Subscribe Error
	 */
	SUBSCRIBE_ERROR,

	/**
	 * Unsubscribe Error
	 */
	UNSUBSCRIBE_ERROR,

	/**
	 * Unknown
	 */
	UNKOWN;

}
