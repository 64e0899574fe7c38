// Stand-in for the host server's resource collection API: a filter that selects resources.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects resources of a type (or a subtype), optionally with a given id, a filter expression
 * (for example {@code Virtual='true' && Name='x'}) and relationship clauses, all of which must hold.
 */
public class ResourceFilter {
	private final String resourceId;
	private final String resourceType;
	private String filterString;
	private final List<RelationshipFilterClause> clauses = new ArrayList<>();

	/** Selects resources of a type. */
	public ResourceFilter(String resourceType) {
		this(null, resourceType);
	}

	/** Selects the resource with that id (any resource of the type when the id is null). */
	public ResourceFilter(String resourceId, String resourceType) {
		this.resourceId = resourceId;
		this.resourceType = resourceType;
	}

	/** Sets the filter expression. */
	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	/** Adds a relationship clause. */
	public void addRelationshipFilterClause(RelationshipFilterClause clause) {
		clauses.add(clause);
	}

	/** Returns the id, or null. */
	public String getResourceId() {
		return resourceId;
	}

	/** Returns the type, or null for any. */
	public String getResourceType() {
		return resourceType;
	}

	/** Returns the filter expression, or null. */
	public String getFilterString() {
		return filterString;
	}

	/** Returns the relationship clauses. */
	public List<RelationshipFilterClause> getRelationshipFilterClauses() {
		return clauses;
	}

	@Override
	public String toString() {
		return "ResourceFilter[" + resourceType + "," + resourceId + "," + filterString + "," + clauses + "]";
	}
}
