// Stand-in for the host server's resource collection API: a batch of changes to commit.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A batch of resources and relationships to create, update or (existence false) delete, grouped
 * under labels. The label only groups; each instance's own type is what counts.
 */
public class ResourceCollection {
	private final Map<String, List<ResourceInstance>> resources = new LinkedHashMap<>();
	private final Map<String, List<RelationshipInstance>> relationships = new LinkedHashMap<>();
	private boolean allOrNothing;

	/** Adds one resource under a label. */
	public void addResourceInstance(String key, ResourceInstance resource) {
		resources.computeIfAbsent(key, k -> new ArrayList<>()).add(resource);
	}

	/** Adds one relationship under a label. */
	public void addRelationshipInstance(String key, RelationshipInstance relationship) {
		relationships.computeIfAbsent(key, k -> new ArrayList<>()).add(relationship);
	}

	/** Replaces the resources under a label. */
	public void setResources(String key, ResourceInstance[] array) {
		resources.remove(key);
		addResources(key, array);
	}

	/** Adds resources under a label; a null array adds nothing. */
	public void addResources(String key, ResourceInstance[] array) {
		if (array != null) {
			for (ResourceInstance r : array) {
				if (r != null) {
					addResourceInstance(key, r);
				}
			}
		}
	}

	/** Adds relationships under a label; a null array adds nothing. */
	public void addRelationships(String key, RelationshipInstance[] array) {
		if (array != null) {
			for (RelationshipInstance r : array) {
				if (r != null) {
					addRelationshipInstance(key, r);
				}
			}
		}
	}

	/** True makes the commit apply all changes or none. */
	public void setAllOrNothing(boolean allOrNothing) {
		this.allOrNothing = allOrNothing;
	}

	/** Returns whether the commit is all or nothing. */
	public boolean isAllOrNothing() {
		return allOrNothing;
	}

	/** Returns every resource of the batch, in the order added. */
	public List<ResourceInstance> getResourceInstances() {
		List<ResourceInstance> all = new ArrayList<>();
		resources.values().forEach(all::addAll);
		return all;
	}

	/** Returns every relationship of the batch, in the order added. */
	public List<RelationshipInstance> getRelationshipInstances() {
		List<RelationshipInstance> all = new ArrayList<>();
		relationships.values().forEach(all::addAll);
		return all;
	}
}
