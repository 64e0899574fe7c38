package com.ibm.dpsm.datamodel.api;

import com.ibm.dpsm.datamodel.api.exception.DataModelException;

import java.util.Map;

/**
 * <pre>
 * Manages the information exchange across possible different data models. 
 * </pre>
 */
public interface DataModelManager {

	/**
	 * Transforms the given instances from data model data1 to data model data2. For example, from PhysicalFrame-1.0 to PowerUnit-1.0;
	 * given the mapping rules defined between data1 to data2
	 * 
	 * @param fromInstance
	 * @param toType
	 */
	public PInstance transformInstance(PInstance fromInstance, String toType) throws DataModelException;

	/**
	 * Transforms the given property map from data model data1 to data model data2. For example, from PhysicalFrame-1.0 to PowerUnit-1.0;
	 * given the mapping rules defined between data1 to data2
	 * 
	 * @param fromType
	 * @param fromProps
	 * @param toType
	 */
	public Map<String, Object> transformProps(String fromType, Map<String, Object> fromProps, String toType)
			throws DataModelException;

	/**
	 * gets the DataModelTransformer between FromDataModel--->ToDataModel
	 * 
	 * @param fromResourceType
	 * @param toResourceType
	 */
	public DataModelTransformer getDataModelTransformer(String fromResourceType, String toResourceType);

	/**
	 * Adds a new DataModelTransformer between fromDataModel--->toDataModel
	 * 
	 * @param fromResourceType
	 * @param toResourceType
	 * @param transformer
	 */
	public void setDataModelTransformer(String fromResourceType, String toResourceType, DataModelTransformer transformer);

}
