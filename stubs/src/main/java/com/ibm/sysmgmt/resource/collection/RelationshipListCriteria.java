// Stand-in for the host server's resource collection API: criteria for a relationship query.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/** Selects relationships of a type (if given) that match any of the added filters (all if none). */
public class RelationshipListCriteria {
	private final String relationshipType;
	private final List<RelationshipFilter> filters = new ArrayList<>();

	/** Criteria for relationships of any type. */
	public RelationshipListCriteria() {
		this(null);
	}

	/** Criteria for relationships of a type. */
	public RelationshipListCriteria(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	/** Adds a filter; the result is the union of the filters. */
	public void addRelationshipFilter(RelationshipFilter filter) {
		filters.add(filter);
	}

	/** Returns the relationship type, or null. */
	public String getRelationshipType() {
		return relationshipType;
	}

	/** Returns the filters. */
	public List<RelationshipFilter> getRelationshipFilters() {
		return filters;
	}
}
