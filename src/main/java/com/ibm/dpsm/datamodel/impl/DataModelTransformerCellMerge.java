/*
 * Joins several String source properties into one target String, taking them in the order of the
 * fromProperties array and placing the concat separator between neighbours. For example the values
 * "a", "b" and "c" with concat "-" give "a-b-c". Every source must hold a String; otherwise
 * transform throws DataModelException and nothing is returned.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;

import java.util.HashMap;
import java.util.Map;

public class DataModelTransformerCellMerge extends
		DataModelTransformerCellBase {
	private static final String NAME = "Merge";
	private String toPropertyName;
	private String concat;
	private DataModelPropertyCell[] fromProperties;

	public DataModelTransformerCellMerge(boolean isRequired,
			String toPropertyName, String concat, DataModelPropertyCell[] fromProperties) {
		super(NAME, isRequired);
		// A null array registers no source cells with the base class.
		if (fromProperties != null){
			for(int i=0;i<fromProperties.length;i++){
				super.addFromPropertyCell(fromProperties[i]);
			}
		}
		this.toPropertyName = toPropertyName;
		this.concat = concat;
		this.fromProperties = fromProperties;
	}

	public Map<String, Object> transform(Map<String, Object> props)
			throws DataModelException {
		if (props == null ) {
			throw new DataModelException(
					"DataModelTransformerCellSimple: The input of transform method can not be null. ",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
		StringBuffer sb = new StringBuffer();
		// An empty array produces an empty string under toPropertyName. A missing key gives null,
		// which fails the instanceof test and throws.
		for(int i=0; i<fromProperties.length; i++){
			Object obj  = props.get(fromProperties[i].getPropName());
			if (!(obj instanceof String)) {
				throw new DataModelException(
						"DataModelTransformerCellSimple: The input of prop " + fromProperties[i].getPropName() + " should be String, not " + (obj == null ? null : obj.getClass()),
						DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
			}
			// The separator goes before each value except the first, so the result never starts or
			// ends with it.
			if(i != 0){
				sb.append(concat);
			}
			sb.append((String)obj);
		}
		
		
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put(this.toPropertyName, sb.toString());
		return returnMap;
	}
}
