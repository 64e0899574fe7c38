/*
 * A cell that ignores its input map and returns a one-entry map, setting a fixed property name to
 * a constant. The constant is either the raw string or that string parsed as String, Integer,
 * Float or Boolean.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.exception.DataModelException;

import java.util.HashMap;
import java.util.Map;

public class DataModelTransformerCellAdd extends DataModelTransformerCellBase {

	private static final String NAME = "Add";
	private final String name;
	private final String value;
	private final String type;
	private final String converterClass;

	public DataModelTransformerCellAdd(boolean isRequired, String name, String value, String type, String converterClass) {
		super(NAME, isRequired);
		this.name = name;
		this.value = value;
		this.type = type;
		this.converterClass = converterClass;
	}

	@Override
	public Map<String, Object> transform(Map<String, Object> props) throws DataModelException {
		HashMap<String, Object> temp = new HashMap<String, Object>();
		Object obj = null;
		// The string is passed through unparsed only when both type and converterClass are null.
		// Otherwise type picks the parse: type "Integer" with value "42" gives Integer 42, and a
		// non-numeric value makes valueOf throw NumberFormatException.
		if (type == null && converterClass == null) {
			obj = value;
		} else {
			obj = getObject(value, type, converterClass);
		}
		temp.put(name, obj);
		return temp;
	}

	private Object getObject(String value, String type, String converterClass) {
		if (type.equals("String")) {
			return value;
		}

		else if (type.equals("Integer")) {
			return Integer.valueOf(value);
		}

		else if (type.equals("Float")) {
			return Float.valueOf(value);
		}

		else if (type.equals("Boolean")) {
			return Boolean.valueOf(value);
		} else {
			// converterClass is not used; unknown types yield null
			return null;
		}
	}
}
