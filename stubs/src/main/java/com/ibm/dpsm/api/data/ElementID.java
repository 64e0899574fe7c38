// Stand-in for the core runtime's client API: the identifier of a managed element.
package com.ibm.dpsm.api.data;

import java.io.Serializable;

/**
 * Identifies an element by its type, its system ID (the MTMS {@code MT-MODEL*SN} of the CEC or
 * frame it belongs to) and an internal ID unique within the type. For a virtual server the internal
 * ID is {@code lparId*MT-MODEL*SN}; for a controller connection it is {@code objectId*MT-MODEL*SN}.
 * Two IDs are equal when their types and trimmed internal IDs are equal.
 */
public class ElementID implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String systemID;
	private final ElementType elementType;
	private final String internalID;
	private final String lparID;
	private final String objectID;

	/**
	 * An ID from one string. For a virtual server the string may be its internal ID
	 * {@code lparId*MT-MODEL*SN}, from which the LPAR ID is taken.
	 */
	public ElementID(String systemID, ElementType type) {
		this.systemID = systemID;
		this.elementType = type;
		this.internalID = systemID == null ? null : systemID.trim();
		this.objectID = null;
		String lpar = null;
		if (type == ElementType.TYPE_VIRTUAL_SERVER && internalID != null
				&& internalID.indexOf('*') != internalID.lastIndexOf('*')) {
			lpar = internalID.substring(0, internalID.indexOf('*'));
		}
		this.lparID = lpar;
	}

	/**
	 * An ID of an element inside a system: an LPAR (subID is the LPAR ID) of a virtual server, or
	 * the object ID (subID) of a controller connection to the system.
	 */
	public ElementID(String systemID, String subID, ElementType type) {
		this.systemID = systemID;
		this.elementType = type;
		this.internalID = subID.trim() + "*" + systemID.trim();
		this.lparID = type == ElementType.TYPE_VIRTUAL_SERVER ? subID.trim() : null;
		this.objectID = type == ElementType.TYPE_VIRTUAL_SERVER ? null : subID.trim();
	}

	/** The system ID, as given. */
	public String getSystemID() {
		return systemID;
	}

	/** The element type. */
	public ElementType getElementType() {
		return elementType;
	}

	/** The internal ID, unique within the element type. */
	public String getInternalID() {
		return internalID;
	}

	/** The LPAR ID of a virtual server; null for other elements. */
	public String getLparID() {
		return lparID;
	}

	/** The object ID of a controller connection; null for other elements. */
	public String getObjectID() {
		return objectID;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ElementID)) {
			return false;
		}
		ElementID other = (ElementID) o;
		return elementType == other.elementType
				&& (internalID == null ? other.internalID == null : internalID.equals(other.internalID));
	}

	@Override
	public int hashCode() {
		return (elementType == null ? 0 : elementType.hashCode()) * 31
				+ (internalID == null ? 0 : internalID.hashCode());
	}

	@Override
	public String toString() {
		return elementType + ":" + internalID;
	}
}
