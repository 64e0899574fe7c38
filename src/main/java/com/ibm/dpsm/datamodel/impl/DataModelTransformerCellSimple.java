/*
 * Copies one source property unchanged into the result under a new name. transform requires props
 * and a non-null source value, and it stores the very object reference it reads.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;

import java.util.HashMap;
import java.util.Map;

public class DataModelTransformerCellSimple extends
		DataModelTransformerCellBase {

	private static final String NAME = "Simple";
	private  DataModelPropertyCell fromProperty;
	private  String toPropertyName;

	public DataModelTransformerCellSimple(boolean isRequired,
			String toPropertyName, DataModelPropertyCell fromProperty) {
		super(NAME, isRequired);
		super.addFromPropertyCell(fromProperty);
		this.fromProperty = fromProperty;
		this.toPropertyName = toPropertyName;
	}

	/**
	 * A missing or null source value throws DataModelException instead of producing an entry, so a
	 * returned map always holds exactly one entry.
	 */
	public Map<String, Object> transform(Map<String, Object> props)
			throws DataModelException {
		if (props == null ) {
			throw new DataModelException(
					"DataModelTransformerCellSimple: The input of transform method can not be null. ",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
		if (props.get(this.fromProperty.getPropName()) == null){
			throw new DataModelException(
					"DataModelTransformerCellSimple: The input of transform doesn't have required property. " + this.fromProperty.getPropName(),
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
		
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put(this.toPropertyName, props.get(this.fromProperty.getPropName()));
		return returnMap;
	}
}
