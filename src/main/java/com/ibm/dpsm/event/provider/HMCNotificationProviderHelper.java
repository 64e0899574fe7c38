/*
 * Helper that turns notification Elements into PEntityID objects and PropertySets into name-keyed
 * collections for DPSMProvider. onlyInstance creates one shared instance lazily under a
 * class-level lock. The conversion methods keep no state between calls.
 */
package com.ibm.dpsm.event.provider;

import com.ibm.dpsm.api.data.Element;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.impl.ConnectionID;
import com.ibm.dpsm.event.api.impl.PhysicalFrameID;
import com.ibm.dpsm.event.api.impl.PhysicalServerID;
import com.ibm.dpsm.event.api.impl.VirtualServerID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper that converts notification elements into entity IDs and property
 * maps.
 * 
 */


public class HMCNotificationProviderHelper {
	private static HMCNotificationProviderHelper self=null;
	/**
	 * Synchronized so that concurrent first calls cannot create two instances; later calls just
	 * return self.
	 */
	protected static synchronized HMCNotificationProviderHelper onlyInstance(){			
		if(self==null){
			self=new HMCNotificationProviderHelper();
		}
		return self;
	}
		

	/**
	 * Each ID wraps the system ID, plus the LPAR ID for virtual servers and the object ID for
	 * connections. A null element, ID or type, or any other type, yields null.
	 */
	protected PEntityID getPEntityID(Element element) {

		if (element != null && element.getId() != null
				&& element.getId().getElementType() != null) {
			if (element.getId().getElementType()
					.equals(ElementType.TYPE_PHYSICAL_SERVER)) {
				return new PhysicalServerID(element.getId().getSystemID());
			} else if (element.getId().getElementType()
					.equals(ElementType.TYPE_VIRTUAL_SERVER)) {
				return new VirtualServerID(element.getId().getSystemID(),
						element.getId().getLparID());
			} else if (element.getId().getElementType()
					.equals(ElementType.TYPE_PHYSICAL_FRAME)) {
				return new PhysicalFrameID(element.getId().getSystemID());
			} else if (element.getId().getElementType()
					.equals(ElementType.TYPE_CONTROLLER_CONNECTION)) {
				return new ConnectionID(element.getId().getSystemID(),
						element.getId().getObjectID());
			} else {
				return null;
			}
		} // end if
		else {
			return null;
		}
	}// end of method

	protected Map<String, Object> getProperties(PropertySet propertySet) {

		if (propertySet == null) {
			return null;
		}
		HashMap<String, Object> properties = new HashMap<String, Object>();

		PropertyPair[] propertyPairs = propertySet.getProperties();
		for (int i = 0; i < propertyPairs.length; i++) {

			PropertyPair propertyPair = propertyPairs[i];

			// Names are trimmed, so "State" and then "State " collapse into one "State" key that
			// holds the second value.
			properties.put(propertyPair.getName().trim(),
					propertyPair.getValue());

		}

		return properties;
	}
	
	protected Set<String> getPropertyNames(PropertySet propertySet) {

		if (propertySet == null) {
			return null;
		}
		HashSet<String> set = new HashSet<String>();

		PropertyPair[] propertyPairs = propertySet.getProperties();
		for (int i = 0; i < propertyPairs.length; i++) {

			PropertyPair propertyPair = propertyPairs[i];			

			// Names are added untrimmed, unlike the keys in getProperties, so the two collections
			// can differ.
			set.add(propertyPair.getName());

		}

		return set;
	}

}
