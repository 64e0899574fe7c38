// Stand-in for the host server's resource cache API: the callbacks of a cache listener.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

/** Hears of resources and relationships added, changed or removed in the resource cache. */
public interface ResourceCachingListener {
	/** Resources were added. */
	void resourcesAdded(ResourceInstance[] added);

	/** Resources changed; the arrays are parallel (old and new state). */
	void resourcesChanged(ResourceInstance[] oldResources, ResourceInstance[] newResources);

	/** Resources were removed. */
	void resourcesRemoved(ResourceInstance[] removed);

	/** Relationships were added. */
	void relationshipsAdded(RelationshipInstance[] added);

	/** Relationships changed; the arrays are parallel. */
	void relationshipsChanged(RelationshipInstance[] oldRelationships, RelationshipInstance[] newRelationships);

	/** Relationships were removed. */
	void relationshipsRemoved(RelationshipInstance[] removed);
}
