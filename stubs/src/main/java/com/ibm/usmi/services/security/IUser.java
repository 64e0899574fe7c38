// Stand-in for the host server's security API: a user element.
package com.ibm.usmi.services.security;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/** A user known to the host. */
public interface IUser extends IManageableElement {
	/** Returns the user name. */
	String getName();

	/** Shows or hides the user in the host's displays. */
	void setDisplayable(boolean displayable);
}
