// Stand-in for the host server's event kernel: the error of a bad event type.
package com.ibm.usmi.kernel.events;

/** Thrown when an event type cannot be built. */
public class USMSEventException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public USMSEventException(String message) {
		super(message);
	}
}
