// Stand-in for the core runtime's client API: the exception telling that the core runtime failed to carry out a request.
package com.ibm.dpsm.api.data;

/** Thrown when the core runtime failed to carry out a request. */
public class SystemException extends Exception {
	private static final long serialVersionUID = 1L;

	/** An exception with the given message. */
	public SystemException(String message) {
		super(message);
	}
}
