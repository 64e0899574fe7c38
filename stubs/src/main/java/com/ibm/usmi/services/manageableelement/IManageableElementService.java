// Stand-in for the host server's manageable element API: the element service interface.
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.utils.MessageException;
import java.util.List;

/** Finds manageable elements. Results are never null. */
public interface IManageableElementService {
	/** Returns the elements whose resources match any of the criteria. */
	List<IManageableElement> getByCriteria(ResourceCollectionCriteria criteria) throws MessageException;

	/** Returns the elements with that Guid. */
	List<IManageableElement> getByGUID(String guid);

	/** Returns the elements implementing the named interface, e.g. IManageableEndpoint. */
	List<IManageableElement> getByType(String typeName);
}
