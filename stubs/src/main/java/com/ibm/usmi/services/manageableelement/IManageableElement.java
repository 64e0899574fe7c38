// Stand-in for the host server's manageable element API: one managed resource.
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;
import java.util.List;
import java.util.Locale;

/** A live view of one managed resource (a Server, PowerUnit or User). */
public interface IManageableElement {
	/** Returns a copy of the property, or null; "OperatingState" comes as an OperatingStateProperty. */
	Property getProperty(String name, Locale locale);

	/** Returns the named properties that exist, in the order asked. */
	List<Property> getProperties(List<String> names, Locale locale);

	/** Writes the property to the backing resource. */
	void setProperty(Property property);

	/** Returns the element's Guid. */
	String getGUID();

	/** Returns the element's object id (its OID). */
	long getObjectID();

	/** Returns the resource type, e.g. "Server". */
	String getResourceType();
}
