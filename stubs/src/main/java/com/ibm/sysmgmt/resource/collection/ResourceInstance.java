// Stand-in for the host server's resource collection API: a resource with its properties.
package com.ibm.sysmgmt.resource.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource (type, name, id and properties). Instances read from the cache are detached
 * copies; a new instance has a null id. Existence false marks it for deletion in a collection.
 */
public class ResourceInstance extends ResourceReference {
	private final Map<String, Property> properties = new LinkedHashMap<>();
	private boolean existence;

	/** Creates an instance that exists. */
	public ResourceInstance(String resourceName, String resourceId, String resourceType) {
		this(resourceName, resourceId, resourceType, true);
	}

	/** Creates an instance with the given existence flag. */
	public ResourceInstance(String resourceName, String resourceId, String resourceType, boolean existence) {
		super(resourceName, resourceId, resourceType);
		this.existence = existence;
	}

	/** Returns the property with that name, or null. */
	public Property getProperty(String name) {
		return properties.get(name);
	}

	/** Returns all properties in the order they were set. */
	public Property[] getProperties() {
		return properties.values().toArray(new Property[0]);
	}

	/** Adds the property or replaces the one with the same name. */
	public void setProperty(Property property) throws ResourceCollectionException {
		if (property == null) {
			throw new ResourceCollectionException("No property given");
		}
		properties.put(property.getName(), property);
	}

	/** Returns a reference to this resource. */
	public ResourceReference getResourceReference() {
		return new ResourceReference(getResourceName(), getResourceId(), getResourceType());
	}

	/** Sets whether the resource exists; false means delete it when the collection is committed. */
	public void setExistence(boolean existence) {
		this.existence = existence;
	}

	/** Returns the existence flag. */
	public boolean getExistence() {
		return existence;
	}

	/** Returns a detached copy with the given name and id; used by the in-memory cache. */
	public ResourceInstance copy(String name, String id) {
		ResourceInstance r = new ResourceInstance(name, id, getResourceType(), existence);
		for (Property p : properties.values()) {
			r.properties.put(p.getName(), p.copy());
		}
		return r;
	}

	@Override
	public String toString() {
		return super.toString() + properties.values();
	}
}
