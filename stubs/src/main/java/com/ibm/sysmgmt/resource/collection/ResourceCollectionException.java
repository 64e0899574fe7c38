// Stand-in for the host server's resource collection API: the error of a bad property or resource.
package com.ibm.sysmgmt.resource.collection;

/** Thrown when a property or resource cannot be built or changed. */
public class ResourceCollectionException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public ResourceCollectionException(String message) {
		super(message);
	}
}
