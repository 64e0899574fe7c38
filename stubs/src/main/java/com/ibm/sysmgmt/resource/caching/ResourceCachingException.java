// Stand-in for the host server's resource cache API: the error of a failed cache operation.
package com.ibm.sysmgmt.resource.caching;

/** Thrown when the resource cache cannot answer a query or apply a change. */
public class ResourceCachingException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Creates the exception with a message. */
	public ResourceCachingException(String message) {
		super(message);
	}

	/** Creates the exception with a message and a cause. */
	public ResourceCachingException(String message, Throwable cause) {
		super(message, cause);
	}
}
