// Stand-in for the host server's standard properties: the detailed state of an element.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import java.util.Locale;

/** The "DetailedState" property: an Integer state code. */
public class DetailedStateProperty extends Property {
	/** Creates the property; the locale is not used by this stand-in. */
	public DetailedStateProperty(Integer state, Locale locale) throws ResourceCollectionException {
		super("DetailedState", state, 7);
	}
}
