// Stand-in for the host server's resource collection API: a named, typed property value.
package com.ibm.sysmgmt.resource.collection;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named property of a resource: a raw value object, its string form and optional qualifiers.
 * The type code records what the creator said the value is (for example 1 string, 6 short,
 * 7 integer, 15 boolean, 20 string array); 0 means not given.
 */
public class Property {
	private final String name;
	private Object value;
	private final int type;
	private final Map<String, String> qualifiers = new LinkedHashMap<>();

	/** Creates a property; the name must not be empty. */
	public Property(String name, Object value) throws ResourceCollectionException {
		this(name, value, 0);
	}

	/** Creates a property with a type code; the name must not be empty. */
	public Property(String name, Object value, int type) throws ResourceCollectionException {
		if (name == null || name.isEmpty()) {
			throw new ResourceCollectionException("A property needs a name");
		}
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/** Returns the property name. */
	public String getName() {
		return name;
	}

	/** Returns the raw value object. */
	public Object getValueObject() {
		return value;
	}

	/** Returns the string form of the value (arrays as "[a, b]"), or null for no value. */
	public String getValue() {
		if (value instanceof Object[]) {
			return Arrays.toString((Object[]) value);
		}
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Sets the value from its string form, keeping the value's type: a numeric or boolean
	 * property parses the text and rejects text that does not fit.
	 */
	public void setValue(String text) throws ResourceCollectionException {
		Object old = value;
		try {
			if (text == null) {
				value = null;
			} else if (old instanceof Integer || (old == null && (type == 7 || type == 10))) {
				value = Integer.valueOf(text.trim());
			} else if (old instanceof Short || (old == null && type == 6)) {
				value = Short.valueOf(text.trim());
			} else if (old instanceof Long) {
				value = Long.valueOf(text.trim());
			} else if (old instanceof Boolean || (old == null && type == 15)) {
				String t = text.trim();
				if (!t.equalsIgnoreCase("true") && !t.equalsIgnoreCase("false")) {
					throw new ResourceCollectionException("Not a boolean for " + name + ": " + text);
				}
				value = Boolean.valueOf(t);
			} else {
				value = text;
			}
		} catch (NumberFormatException e) {
			throw new ResourceCollectionException("Not a number for " + name + ": " + text);
		}
	}

	/** Replaces the raw value object. */
	public void setValueObject(Object valueObject) throws ResourceCollectionException {
		value = valueObject;
	}

	/** Returns the name to display (the property name). */
	public String getDisplayName() {
		return name;
	}

	/** Returns the value to display (its string form). */
	public String getDisplayValue() {
		return getValue();
	}

	/** Sets a qualifier (a named attribute of the property, such as UPDATEABLE). */
	public void setQualifier(String qualifier, String qualifierValue) {
		qualifiers.put(qualifier, qualifierValue);
	}

	/** Returns a detached copy (array values are copied too); used by the in-memory cache. */
	public Property copy() {
		try {
			Property p = new Property(name, value instanceof Object[] ? ((Object[]) value).clone() : value, type);
			p.qualifiers.putAll(qualifiers);
			return p;
		} catch (ResourceCollectionException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name + "=" + getValue() + (qualifiers.isEmpty() ? "" : " " + qualifiers);
	}
}
