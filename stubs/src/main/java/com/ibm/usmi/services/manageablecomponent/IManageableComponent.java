// Stand-in for the host server's manageable component API.
package com.ibm.usmi.services.manageablecomponent;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/** A manageable hardware component; Server and PowerUnit elements are components. */
public interface IManageableComponent extends IManageableElement {
}
