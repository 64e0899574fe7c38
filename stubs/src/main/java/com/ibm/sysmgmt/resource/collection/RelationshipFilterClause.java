// Stand-in for the host server's resource collection API: relationship conditions on a resource filter.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Relationship conditions on a resource: with the operator "intersection" the resource must have
 * a relationship matching every filter; with any other operator, one is enough.
 */
public class RelationshipFilterClause {
	private final String operator;
	private final List<RelationshipFilter> filters = new ArrayList<>();

	/** Creates a clause with an operator such as "intersection". */
	public RelationshipFilterClause(String operator) {
		this.operator = operator;
	}

	/** Adds a relationship filter. */
	public void addRelationshipFilter(RelationshipFilter filter) {
		filters.add(filter);
	}

	/** Returns the operator. */
	public String getOperator() {
		return operator;
	}

	/** Returns the relationship filters. */
	public List<RelationshipFilter> getRelationshipFilters() {
		return filters;
	}

	@Override
	public String toString() {
		return operator + filters;
	}
}
