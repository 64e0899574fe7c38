// Stand-in for the host server's manageable element API: the callbacks of an element listener.
package com.ibm.usmi.services.manageableelement;

/** Hears of elements created, changed or deleted. */
public interface IManageableElementListener {
	/** An element was created. */
	void manageableElementCreated(ManageableElementEvent event);

	/** An element was deleted. */
	void manageableElementDeleted(ManageableElementEvent event);

	/** Properties of an element changed. */
	void manageableElementPropertiesChanged(ManageableElementEvent event);
}
