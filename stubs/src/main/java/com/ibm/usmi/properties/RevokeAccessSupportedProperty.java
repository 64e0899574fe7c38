// Stand-in for the host server's standard properties: whether access to an element can be revoked.
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import java.util.Locale;

/** The "RevokeAccessSupported" property: an Integer code. */
public class RevokeAccessSupportedProperty extends Property {
	/** Creates the property; the locale is not used by this stand-in. */
	public RevokeAccessSupportedProperty(int value, Locale locale) throws ResourceCollectionException {
		super("RevokeAccessSupported", Integer.valueOf(value), 7);
	}
}
