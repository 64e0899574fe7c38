// Stand-in for the core runtime's client API: the notification types the core runtime sends.
package com.ibm.dpsm.api.runtime;

import com.ibm.dpsm.api.data.NotificationEventType;

/** The notification types the core runtime sends, with their codes. */
public enum CRNotificationEventType implements NotificationEventType {
	EVENT_ADD_OBJECT(1),
	EVENT_DELETE_OBJECT(2),
	EVENT_MODIFY_OBJECT(4),
	EVENT_LED_VALUE_CHANGE(8),
	EVENT_MSG_DISPLAY(32),
	EVENT_COD_CODE_COMPLETE(128),
	EVENT_REBUILD_FINISH(316),
	EVENT_RMC_MIG_STATUS(610);

	private final int value;

	CRNotificationEventType(int value) {
		this.value = value;
	}

	@Override
	public int value() {
		return value;
	}
}
