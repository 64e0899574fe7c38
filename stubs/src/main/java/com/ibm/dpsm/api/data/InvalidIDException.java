// Stand-in for the core runtime's client API: the exception telling that a request named an element the core runtime does not know.
package com.ibm.dpsm.api.data;

/** Thrown when a request named an element the core runtime does not know. */
public class InvalidIDException extends Exception {
	private static final long serialVersionUID = 1L;

	/** An exception with the given message. */
	public InvalidIDException(String message) {
		super(message);
	}
}
