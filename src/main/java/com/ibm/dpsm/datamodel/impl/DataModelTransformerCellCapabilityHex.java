package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Transforming capabilities format from an int[] of bit sets into a list of capability names,
 * using a lookup table (String[][]) where row i names the bits of the i-th int.
 * </pre>
 */
public class DataModelTransformerCellCapabilityHex extends DataModelTransformerCellBase {

	private static final String NAME = "CapabilityHex";

	// The property holding the int[] bit sets
	private final DataModelPropertyCell fromProperty;	

	// A 2D array, each row maps the bits of one int to a list of capability Strings
	private final String[][] hexToStringMapping;
	
	// the given property name to be set after completing the transforming
	private final String toPropertyName;
	
	
	/**
	 * This transformation is to convert capability bit sets into a list of enabled capability names
	 * 
	 * @param hexToStringListofList, each row lists the capability names of the bits of one int
	 *
	 */
	public DataModelTransformerCellCapabilityHex(boolean isRequired, String toPropertyName, String[][] hexToStringListofList, DataModelPropertyCell fromProperty) {
		super(NAME, isRequired);
		this.fromProperty = fromProperty;
		this.toPropertyName = toPropertyName;
		this.hexToStringMapping = hexToStringListofList;
	}

	@Override
	public Map<String, Object> transform(Map<String, Object> props) throws DataModelException {
		//Resulted updated properties
		Map<String, Object> returnMap = new HashMap<String, Object>();
		// The result is a List, unlike the String[] written by the Capabilities cell.
		ArrayList<String> returnResult = new ArrayList<String>();
		
		// Only propName of the property cell is read.
		Object obj = props.get(fromProperty.getPropName());
		
		if(obj != null)
		{
			 if(obj instanceof int[] )
			 {
				 int[] temp=(int[]) obj;
	
				 //lookup them all; rows without an int in the input have no bits set
				 for(int i = 0; i< hexToStringMapping.length && i < temp.length; i++) {
					 
					 String[] hexToStringList= hexToStringMapping[i];
					 
						 //Do the lookup, and add the capability of every set bit
						for (int j = 0; j < hexToStringList.length; j++) {
							String cap = hexToStringList[j];
							//bit j set means the capability is TRUE
							if((temp[i] & (1 << j)) != 0) {
								
								// now properly map return the String capability in the lookup
								returnResult.add(cap);
							}
			
						}
				 }
			 }
			 
			 else {
				 // Any value other than int[], including Integer or long[], is rejected with
				 // DATAMODEL_TRANSFORM_INPUT_ERROR.
				 throw new DataModelException("The expected value should be of type int[], not" + obj.getClass(), DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);					 			 
			 }		
		}
		//Either null or with actual data, either way set and return toPropertyName
		returnMap.put(toPropertyName, returnResult);
		return returnMap;		
	}

}
