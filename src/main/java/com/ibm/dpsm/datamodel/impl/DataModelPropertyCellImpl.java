package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;

/**
 * Implementation of {@link DataModelPropertyCell}, it has the PropertyName and
 * the isRequired. PropertyName can be either fromPropertyName or
 * toPropertyName, and they can be two actually.
 * 
 * 
 */
public class DataModelPropertyCellImpl implements DataModelPropertyCell {

	/**
	 * First hand property name
	 */
	private final String propName;
	private String propName1;

	private final boolean isRequired;

	/**
	 * This constructor leaves propName1 null. Without equals or hashCode, cells in a HashSet are
	 * told apart only by identity, so two cells with the same names are both kept.
	 */
	public DataModelPropertyCellImpl(String propName, boolean isRequired) {
		super();
		this.propName = propName;
		this.isRequired = isRequired;
	}

	public DataModelPropertyCellImpl(String propName, String propName1, boolean isRequired) {
		super();
		this.propName = propName;
		this.propName1 = propName1;
		this.isRequired = isRequired;
	}

	@Override
	public boolean isRequired() {
		return this.isRequired;
	}

	@Override
	public String getPropName() {
		return propName;
	}

	@Override
	public String getPropName1() {
		return propName1;
	}
}
