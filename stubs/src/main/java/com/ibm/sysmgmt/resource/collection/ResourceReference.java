// Stand-in for the host server's resource collection API: a reference to one resource.
package com.ibm.sysmgmt.resource.collection;

/** Identifies a resource by id (null for one not stored yet), name and type. */
public class ResourceReference {
	private final String resourceName;
	private final String resourceId;
	private final String resourceType;

	/** Creates a reference. */
	public ResourceReference(String resourceName, String resourceId, String resourceType) {
		this.resourceName = resourceName;
		this.resourceId = resourceId;
		this.resourceType = resourceType;
	}

	/** Creates a reference; the flag is accepted for compatibility and not used here. */
	public ResourceReference(String resourceName, String resourceId, String resourceType, boolean flag) {
		this(resourceName, resourceId, resourceType);
	}

	/** Returns the resource name. */
	public String getResourceName() {
		return resourceName;
	}

	/** Returns the resource id, or null if the resource is not stored yet. */
	public String getResourceId() {
		return resourceId;
	}

	/** Returns the resource type. */
	public String getResourceType() {
		return resourceType;
	}

	@Override
	public String toString() {
		return resourceType + "[" + resourceId + "," + resourceName + "]";
	}
}
