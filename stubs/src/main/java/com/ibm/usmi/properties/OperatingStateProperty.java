// Stand-in for the host server's standard properties: the operating state of an element.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import java.util.Locale;

/** The "OperatingState" property: an Integer state code. */
public class OperatingStateProperty extends Property {
	/** Creates the property; the locale is not used by this stand-in. */
	public OperatingStateProperty(Integer state, Locale locale) throws ResourceCollectionException {
		super("OperatingState", state, 10);
	}

	/** Creates the property; the locale and the last argument are not used by this stand-in. */
	public OperatingStateProperty(Integer state, Locale locale, Object unused) throws ResourceCollectionException {
		this(state, locale);
	}
}
