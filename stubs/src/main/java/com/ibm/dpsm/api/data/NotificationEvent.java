// Stand-in for the core runtime's client API: a notification about an element.
package com.ibm.dpsm.api.data;

import java.io.Serializable;

/**
 * What happened to which element: the element as it is now (new), as it was before (previous),
 * and the properties that changed (changed). Previous and changed may be null.
 */
public class NotificationEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ElementType elementType;
	private final NotificationEventType eventType;
	private final Element newElement;
	private final Element previousElement;
	private final Element changedElement;

	/** A notification with the given parts. */
	public NotificationEvent(ElementType elementType, NotificationEventType eventType, Element newElement,
			Element previousElement, Element changedElement) {
		this.elementType = elementType;
		this.eventType = eventType;
		this.newElement = newElement;
		this.previousElement = previousElement;
		this.changedElement = changedElement;
	}

	/** The type of the element concerned. */
	public ElementType getElementType() {
		return elementType;
	}

	/** The notification type. */
	public NotificationEventType getEventType() {
		return eventType;
	}

	/** The element as it is now. */
	public Element getNewElement() {
		return newElement;
	}

	/** The element as it was before, or null. */
	public Element getPreviousElement() {
		return previousElement;
	}

	/** The changed properties only, or null. */
	public Element getChangedElement() {
		return changedElement;
	}

	@Override
	public String toString() {
		return "NotificationEvent[" + elementType + ", " + eventType + ", "
				+ (newElement == null ? null : newElement.getId()) + "]";
	}
}
