// Stand-in for the host server's utilities: the error of a failed service request.
package com.ibm.sysmgmt.utils;

/** Thrown when a host service cannot answer a request. */
public class MessageException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message and a cause. */
	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
