/*
 * Translates one source value into one target property by looking it up in a map supplied by the
 * caller. Partition, CEC and frame states and Integer values serve directly as lookup keys, while
 * a String is first parsed to an Integer, so the map must be keyed by those objects or by Integer.
 * When the value has another type, fails to parse, or has no entry, the configured default is
 * stored instead.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;

import java.util.HashMap;
import java.util.Map;

public class DataModelTransformerCellMapping extends
		DataModelTransformerCellBase {

	private static final String NAME = "Mapping";
	private final DataModelPropertyCell fromProperty;
	private final String toPropertyName;

	
	
	
	
	/**
	 * Raw map from source values to target values. It is held as passed in and is only read
	 * through get.
	 */
	private final Map propMap;
	private final Object defaultValue;

	public DataModelTransformerCellMapping(boolean isRequired,
			String toPropertyName, Map propMap,
			Object defaultValue, DataModelPropertyCell fromProperty
		) {
		super(NAME, isRequired);
		super.addFromPropertyCell(fromProperty);
		this.fromProperty = fromProperty;
		this.toPropertyName = toPropertyName;
		this.propMap=propMap;
		this.defaultValue = defaultValue;

	}



	/**
	 * Returns a one-entry map under toPropertyName. It throws DataModelException for null props or
	 * for a missing source value, so obj is never null below.
	 */
	public Map<String, Object> transform(Map<String, Object> props)
			throws DataModelException {
		if (props == null) {
			throw new DataModelException(
					"DataModelTransformerCellSimple: The input of transform method can not be null. ",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
		if (props.get(this.fromProperty.getPropName()) == null) {
			throw new DataModelException(
					"DataModelTransformerCellSimple: The input of transform doesn't have required property. "
							+ this.fromProperty.getPropName(),
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}

		Map<String, Object> returnMap = new HashMap<String, Object>();
		Object obj = props.get(this.fromProperty.getPropName());
	
		
		if (obj != null) {
			Object mappedValue=null;
			if(obj instanceof PartitionState)
			{
				PartitionState lparState = (PartitionState)obj;
				
				
				
				
				mappedValue=propMap.get(lparState);
				
			
			}
			else if(obj instanceof CECState )
			{
				CECState cecstate = (CECState)obj;
				mappedValue=propMap.get(cecstate);
			}
			else if(obj instanceof FrameState)
			{
				FrameState frameState = (FrameState)obj;
				mappedValue=propMap.get(frameState);
			}
			else if(obj instanceof String)
			{
				try
				{
					
				String s=(String)obj;
				// For example "3" looks up Integer 3, so a String key in propMap can never match
				// here. A non-numeric string such as "abc" throws NumberFormatException, which is
				// caught, and the default is used.
				mappedValue=propMap.get(new Integer(s));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if(obj instanceof Integer)
			{
				Integer i=(Integer)obj;
				mappedValue=propMap.get(i);
				
			}
			
			if(mappedValue==null)
			{
				returnMap.put(this.toPropertyName, this.defaultValue);
			}
			else
			{
				returnMap.put(this.toPropertyName,mappedValue);
			}

		}
		
		return returnMap;
	}
}
