// Stand-in for the host server's resource collection API: a filter that selects relationships.
package com.ibm.sysmgmt.resource.collection;

/**
 * Selects relationships of a type whose source and target match their filters. Inside a clause,
 * the resource filter applies to the other end of the relationship.
 */
public class RelationshipFilter {
	private final String relationshipType;
	private ResourceFilter sourceFilter;
	private ResourceFilter targetFilter;
	private ResourceFilter resourceFilter;

	/** Selects relationships of a type (any type when null). */
	public RelationshipFilter(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	/** Sets the filter for the source end. */
	public void setSourceResourceFilter(ResourceFilter filter) {
		sourceFilter = filter;
	}

	/** Sets the filter for the target end. */
	public void setTargetResourceFilter(ResourceFilter filter) {
		targetFilter = filter;
	}

	/** Sets the filter for the other end, used in a relationship clause. */
	public void setResourceFilter(ResourceFilter filter) {
		resourceFilter = filter;
	}

	/** Returns the relationship type, or null. */
	public String getRelationshipType() {
		return relationshipType;
	}

	/** Returns the source filter, or null. */
	public ResourceFilter getSourceResourceFilter() {
		return sourceFilter;
	}

	/** Returns the target filter, or null. */
	public ResourceFilter getTargetResourceFilter() {
		return targetFilter;
	}

	/** Returns the other-end filter, or null. */
	public ResourceFilter getResourceFilter() {
		return resourceFilter;
	}

	@Override
	public String toString() {
		return "RelationshipFilter[" + relationshipType + "," + sourceFilter + "," + targetFilter + "," + resourceFilter + "]";
	}
}
