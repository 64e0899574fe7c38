/*
 * A mutable record that pairs a resource type string with a property map, and is what transformers
 * take in and return. The two-argument constructor keeps the caller's map itself, so addProperty
 * and addProperties write into that same map; the one-argument constructor starts from an empty
 * HashMap.
 */
package com.ibm.dpsm.datamodel.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * represents an object instance
 * has a String resourceType and map of propertyName-propertyValue
 * 
 * </pre>
 */
public class PInstance {

	private String myType;
	private Map<String, Object> myProperties;

	public PInstance(String type, Map<String, Object> properties) {
		super();
		this.myType = type;
		this.myProperties = properties;
	}

	public PInstance(String type) {
		super();
		this.myType = type;
		this.myProperties = new HashMap<String, Object>();
	}

	public String getType() {
		return myType;
	}

	public void setType(String type) {
		this.myType = type;
	}

	public Map<String, Object> getProperties() {
		return myProperties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.myProperties = properties;
	}

	public void addProperty(String key, Object value) {
		myProperties.put(key, value);
	}

	public void addProperties(Map<String, Object> properties) {
		myProperties.putAll(properties);
	}

	public Object getProperty(String key) {
		if (myProperties == null) {
			return null;
		}
		// The key is trimmed before the lookup, so "Name " finds the entry stored under "Name".
		// getProperty returns null when the map is null, while addProperty and addProperties need
		// a non-null map.
		return myProperties.get(key.trim());
	}

	public String getDump() {
		StringBuffer sb = new StringBuffer();
		String displayName = myProperties.get("DisplayName") == null ? null : myProperties.get("DisplayName").toString();
		String name = myProperties.get("Name") == null ? null : myProperties.get("Name").toString();
		sb.append("Name=" + name + " DisplayName=" + displayName + "\n");
		sb.append("\t Type = " + myType + "\n");
		Set<String> keySet = myProperties.keySet();
		for (String key : keySet) {
			// String[] values are printed with Arrays.toString, so their elements show, e.g. [a,
			// b], instead of the array's identity string; other values use their own toString.
			if (myProperties.get(key) instanceof String[]) {
				sb.append("\t\t " + key + " --> " + Arrays.toString((String[]) myProperties.get(key)) + "\n");
			} else {
				sb.append("\t\t " + key + " --> " + myProperties.get(key) + "\n");
			}
		}
		return sb.toString();
	}

}
