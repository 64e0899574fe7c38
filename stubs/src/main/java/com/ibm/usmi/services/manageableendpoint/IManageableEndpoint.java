// Stand-in for the host server's manageable endpoint API: an element that can be deleted.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/** A manageable system (Server or PowerUnit). */
public interface IManageableEndpoint extends IManageableElement {
	/** Deletes the element and its backing resource. */
	void delete();
}
