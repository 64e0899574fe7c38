// Stand-in for the host server's resource collection API: criteria for a resource query.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects resources by id or Guid (if given), type or subtype (if given), query string (if
 * given) and, when filters were added, by matching at least one of them.
 */
public class ResourceListCriteria {
	private final String resourceId;
	private String resourceType;
	private String queryString;
	private final List<ResourceFilter> filters = new ArrayList<>();

	/** Criteria that match every resource until narrowed. */
	public ResourceListCriteria() {
		this(null, null, null);
	}

	/** Criteria for the one resource whose id or Guid is given. */
	public ResourceListCriteria(String resourceIdOrGuid, String resourceType) {
		this.resourceId = resourceIdOrGuid;
		this.resourceType = resourceType;
	}

	/** Criteria by type and query string; the second argument is not used by this stand-in. */
	public ResourceListCriteria(String resourceType, Object unused, String queryString) {
		this(null, resourceType);
		this.queryString = queryString;
	}

	/** Sets the resource type. */
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/** Sets the query string. */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/** Adds a resource filter. */
	public void addResourceFilter(ResourceFilter filter) {
		filters.add(filter);
	}

	/** Returns the id or Guid, or null. */
	public String getResourceId() {
		return resourceId;
	}

	/** Returns the resource type, or null. */
	public String getResourceType() {
		return resourceType;
	}

	/** Returns the query string, or null. */
	public String getQueryString() {
		return queryString;
	}

	/** Returns the resource filters. */
	public List<ResourceFilter> getResourceFilters() {
		return filters;
	}

	@Override
	public String toString() {
		return "ResourceListCriteria[id=" + resourceId + ", type=" + resourceType + ", query=" + queryString + ", filters=" + filters + "]";
	}
}
