// Stand-in for the host server's resource cache API: the cache service interface.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

/**
 * The host's store of resources and relationships. Queries return detached copies and never
 * null. Listener masks: 1 added, 2 removed, 4 changed.
 */
public interface ResourceCachingService {
	/** Returns the resources matching the criteria. */
	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

	/** Returns the relationships matching the criteria. */
	RelationshipInstance[] getRelationships(RelationshipListCriteria criteria) throws ResourceCachingException;

	/** Returns the resources of a type linked to the resource by a relationship type, either way. */
	ResourceInstance[] getRelatedResources(ResourceReference resource, String relationshipType, String relatedType)
			throws ResourceCachingException;

	/** Returns references to the resources getRelatedResources would return. */
	ResourceReference[] getRelatedReferences(ResourceReference resource, String relationshipType, String relatedType)
			throws ResourceCachingException;

	/** Commits a batch of creates, updates and deletes. */
	void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException;

	/** Stores the properties of a fetched (or otherwise identified) resource. */
	void changeResource(ResourceInstance resource) throws ResourceCachingException;

	/** Removes a resource and its relationships. */
	void removeResource(ResourceReference resource) throws ResourceCachingException;

	/** Removes resources and their relationships; null entries are skipped. */
	void removeResources(ResourceReference[] resources) throws ResourceCachingException;

	/** Removes a relationship; a null or unknown id does nothing. */
	void removeRelationship(String relationshipId) throws ResourceCachingException;

	/** Removes relationships. */
	void removeRelationships(String[] relationshipIds) throws ResourceCachingException;

	/** Registers a listener for changes to resources matching the criteria. */
	void registerListener(ResourceCachingListener listener, ResourceListCriteria criteria, int mask)
			throws ResourceCachingException;

	/** Removes every registration of a listener. */
	void deregisterListener(ResourceCachingListener listener) throws ResourceCachingException;
}
