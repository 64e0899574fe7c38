// Stand-in for the host server's status manager: the hardware status category.
package com.ibm.director.statusmgr.category;

import com.ibm.director.statusmgr.common.IStatusEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the hardware statuses set on it, in order. */
public class HardwareStatusCategory {
	private final List<IStatusEvent> statuses = new CopyOnWriteArrayList<>();

	/** Records a status. */
	public void setStatus(IStatusEvent status) {
		statuses.add(status);
	}

	/** Returns the statuses set so far, in order. */
	public List<IStatusEvent> getStatuses() {
		return List.copyOf(statuses);
	}
}
