package com.ibm.dpsm.datamodel.api;

/**
 * <pre>
 * 
 * This interface represents a PropertiesCell, which is a piece of information
 *  of a single property. 
 * 
 * </pre>
 */
public interface DataModelPropertyCell {

	/**
	 * Returns if it is required for the transformation operation or not
	 */
	public boolean isRequired();

	/**
	 * Return name of first hand property 
	 */
	public String getPropName();

	/**
	 * Return name of second hand property, if not exists it is null
	 */
	public String getPropName1();

}
