/*
 * Breaks one String source property into several target properties by splitting it with a regular
 * expression and giving the pieces, in order, to toPropertyNames. For example "host:8080" split on
 * ":" with the names {"Host","Port"} yields Host="host" and Port="8080". A non-String source, or a
 * number of pieces that differs from the number of names, throws DataModelException.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;

import java.util.HashMap;
import java.util.Map;

public class DataModelTransformerCellSplit extends
		DataModelTransformerCellBase {

	private static final String NAME = "Split";
	private final DataModelPropertyCell fromProperty;
	private final String[] toPropertyNames;
	/**
	 * Used as a regex by String.split, so metacharacters such as "." or "|" must be escaped to
	 * split on them literally.
	 */
	private final String splitter;

	public DataModelTransformerCellSplit(boolean isRequired,
			String[] toPropertyNames, String splitterReg, DataModelPropertyCell fromProperty) {
		super(NAME, isRequired);
		super.addFromPropertyCell(fromProperty);
		this.fromProperty = fromProperty;
		this.toPropertyNames = toPropertyNames;
		this.splitter = splitterReg;
	}

	public Map<String, Object> transform(Map<String, Object> props)
			throws DataModelException {
		// A missing key yields null, which fails the instanceof test and reaches the type
		// exception at the end.
		Object fromPropObj = props.get(this.fromProperty.getPropName());
		if (fromPropObj instanceof String) {
			String fromProp = (String)fromPropObj;
			// String.split drops trailing empty strings, so "a:b:" gives two pieces, not three,
			// and fails the count check against three names.
			String[] toProps = fromProp.split(splitter);
			
			if (toProps.length != toPropertyNames.length) {
				throw new DataModelException(
					"The input property of " + fromProperty.getPropName() + " doesn't match the pre-defined pattern. It has " + toProps.length + " sub-items instead of " + toPropertyNames.length,
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
			}
			
			HashMap<String, Object> temp = new HashMap<String, Object>();
			for (int i = 0 ; i < toProps.length; i++) {
                    temp.put(toPropertyNames[i], toProps[i]);
			}
			return temp;
		} else {
			throw new DataModelException(
					"The input property of " + fromProperty.getPropName() + " should be of type String, not " + (fromPropObj == null ? null : fromPropObj.getClass()),
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
	}
	
}
