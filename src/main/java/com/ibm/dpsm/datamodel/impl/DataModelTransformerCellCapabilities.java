package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.exception.DataModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Transforming capabilities format from:
 * 
 * 1- a property map holding one value per capability property
 * 
 * 2- String[]
 * Ex: {VR=on, 
 * 		...,
 * 		}
 *  
 * </pre>
 */
public class DataModelTransformerCellCapabilities extends DataModelTransformerCellBase {

	private static final String NAME = "Capability";

	/**
	 * Maps each capability property name to the capability tag written in
	 * the result as tag=value
	 */
	private final Map<String, Object> capabilityNameAndExptdValues;

	// The given property name to be set after completing the transforming
	private final String toPropertyName;

	/**
	 * @param capabilityNameAndExptdValues maps each property name to the
	 * capability tag used in the result
	 */
	public DataModelTransformerCellCapabilities(boolean isRequired, String toPropertyName, Map<String, Object> capabilityNameAndExptdValues) {
		super(NAME, isRequired);

		this.capabilityNameAndExptdValues = capabilityNameAndExptdValues;
		this.toPropertyName = toPropertyName;
	}

	@Override
	public Map<String, Object> transform(Map<String, Object> props) throws DataModelException {
		// Resulted updated properties
		Map<String, Object> returnMap = new HashMap<String, Object>();
		ArrayList<String> capabilityTags = new ArrayList<String>();

		// Tags are emitted in the key order of the map passed in, so a HashMap gives no fixed
		// order.
		for (String propertyName : capabilityNameAndExptdValues.keySet()) {
			// Map values must be Strings. Another type throws ClassCastException, and a null value
			// makes the StringBuffer constructor throw NullPointerException.
			StringBuffer     capability_val  = new StringBuffer((String) capabilityNameAndExptdValues.get(propertyName));
			Object obj= props.get(propertyName);

			// An absent property, or one with a null value, is skipped rather than written as
			// tag=null.
			if(obj != null)
			{
				// Convert from Capability prop Name into Capability tag=Value, Ex: WP=on
				StringBuffer val= capability_val.append("=").append(obj);
				capabilityTags.add(val.toString());
			}

		}
		// The target is always set, to an empty array when nothing matched. For example, props
		// {p=on} with mapping {p=VR} give ["VR=on"].
		String[] returnarray = new String[capabilityTags.size()];

		// "Capabilities", new String[]{"VR=on", "ASD=true", ...}
		returnMap.put(toPropertyName, capabilityTags.toArray(returnarray));

		return returnMap;
	}

}
