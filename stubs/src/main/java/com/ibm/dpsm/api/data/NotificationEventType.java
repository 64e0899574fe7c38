// Stand-in for the core runtime's client API: the type of a notification.
package com.ibm.dpsm.api.data;

/** A notification type, identified by its numeric code. */
public interface NotificationEventType {

	/** The numeric code of the notification type. */
	int value();
}
