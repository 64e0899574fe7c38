// Stand-in for the host server's manageable element API: the event handed to element listeners.
package com.ibm.usmi.services.manageableelement;

import java.util.EventObject;

/** Tells an element listener which element (the source) changed, and which properties. */
public class ManageableElementEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String[] changedPropertyNames;

	/** Creates an event for an element; the names may be null or empty. */
	public ManageableElementEvent(IManageableElement source, String[] changedPropertyNames) {
		super(source);
		this.changedPropertyNames = changedPropertyNames == null ? new String[0] : changedPropertyNames.clone();
	}

	/** Returns the names of the changed properties (empty if none). */
	public String[] getChangedPropertyNames() {
		return changedPropertyNames.clone();
	}
}
