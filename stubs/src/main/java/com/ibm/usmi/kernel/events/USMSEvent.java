// Stand-in for the host server's event kernel: an event for the host's event log.
package com.ibm.usmi.kernel.events;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventType;
import java.util.List;

/** An event about one object: its type, severity, category, flags, text and details. */
public class USMSEvent implements IEvent {
	private final USMSEventType type;
	private final short severity;
	private final int category;
	private final int flags;
	private final long groupId;
	private final long objectId;
	private final String text;
	private final List<USMSEventDetail> details;

	/** Creates an event; the eighth argument is not used by this stand-in. */
	public USMSEvent(USMSEventType type, short severity, int category, int flags, long groupId, long objectId,
			String text, Object unused, List<USMSEventDetail> details) {
		this.type = type;
		this.severity = severity;
		this.category = category;
		this.flags = flags;
		this.groupId = groupId;
		this.objectId = objectId;
		this.text = text;
		this.details = details == null ? List.of() : List.copyOf(details);
	}

	@Override
	public IEventType getEventDescriptor() {
		return type;
	}

	@Override
	public String getComponentType() {
		return type.qualifier(0);
	}

	@Override
	public String getConditionType() {
		return type.qualifier(1);
	}

	/** Describes the event with all its fields. */
	@Override
	public String toString() {
		return "USMSEvent[type=" + type + ", severity=" + severity + ", category=" + category + ", flags=" + flags
				+ ", groupId=" + groupId + ", objectId=" + objectId + ", text=" + text + ", details=" + details + "]";
	}
}
