// Stand-in for the host server's status manager: the base of hardware status providers.
package com.ibm.director.statusmgr.providers;

import com.ibm.director.statusmgr.category.HardwareStatusCategory;
import com.ibm.usmi.services.manageableelement.ManageableElementEvent;

/** Base of a hardware status provider: the host calls init with its category, and shutdown. */
public abstract class DefaultHardwareStatusProviderSource {
	/** The category the provider sets statuses on. */
	protected HardwareStatusCategory hwStatusCategory;

	/** Keeps the category. */
	public void init(HardwareStatusCategory category) {
		this.hwStatusCategory = category;
	}

	/** Gathers the statuses that hold when the provider starts. */
	public abstract void gatherInitialStatus();

	/** Works out the status of an element that changed. */
	public abstract void getStatus(ManageableElementEvent event);

	/** Stops the provider. */
	public abstract void shutdown();
}
