// Stand-in for the core runtime's client API: the exception telling that a request carried an invalid parameter.
package com.ibm.dpsm.api.data;

/** Thrown when a request carried an invalid parameter. */
public class InvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	/** An exception with the given message. */
	public InvalidParameterException(String message) {
		super(message);
	}
}
