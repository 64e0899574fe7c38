// Stand-in for the host server's resource collection API: a union of resource criteria.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

/** Selects the resources that match any of its list criteria. */
public class ResourceCollectionCriteria {
	private final List<ResourceListCriteria> criteria = new ArrayList<>();

	/** Adds list criteria. */
	public void addResourceListCriteria(ResourceListCriteria listCriteria) {
		criteria.add(listCriteria);
	}

	/** Returns the list criteria. */
	public List<ResourceListCriteria> getResourceListCriteria() {
		return criteria;
	}
}
