/*
 * Common base for transformer cells. It holds the cell's name, its required flag and a set of
 * property cells, and leaves transform to subclasses. The required property cells are filtered
 * from that set on each call, and both hasAllRequiredFromProperties and getDump work from that
 * filtered copy.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.datamodel.api.DataModelPropertyCell;
import com.ibm.dpsm.datamodel.api.DataModelTransformerCell;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class DataModelTransformerCellBase implements DataModelTransformerCell {

	private static final String PACKAGE_NAME = DataModelTransformerCellBase.class.getPackage().getName();

	private final static Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	// The Name of the cell
	private String name;
	private boolean isRequired = false;

	/**
	 * Holds all PropertiesCell that are used by this Data Model
	 * Transformation cell such as UnitsTransformer or
	 * CapabilityTransformer
	 */
	private final HashSet<DataModelPropertyCell> propertyCellSet = new HashSet<DataModelPropertyCell>();

	public DataModelTransformerCellBase(String name, boolean isRequired) {
		this.name = name;
		this.isRequired = isRequired;
	}

	public final boolean isRequired() {
		return isRequired;
	}

	public final void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final void addFromPropertyCell(DataModelPropertyCell propCell) {
		// Duplicates are decided by the property cell's equals and hashCode.
		// DataModelPropertyCellImpl defines neither, so two of its cells with the same names are
		// both kept.
		propertyCellSet.add(propCell);
	}

	@Override
	public final void addFromPropertyCells(Set<DataModelPropertyCell> propCells) {
		propertyCellSet.addAll(propCells);
	}

	@Override
	public final Set<DataModelPropertyCell> getAllRequiredFromPropertyCells() {
		// A new set is built on every call, so changing the result does not change the cell.
		// getAllFromPropertyCells, by contrast, returns the live internal set.
		HashSet<DataModelPropertyCell> returnSet = new HashSet<DataModelPropertyCell>();
		for (DataModelPropertyCell propCell : this.getAllFromPropertyCells()) {
			if (propCell.isRequired()) {
				returnSet.add(propCell);
			}
		}
		return returnSet;
	}

	@Override
	public final Set<DataModelPropertyCell> getAllFromPropertyCells() {
		return this.propertyCellSet;
	}

	@Override
	public final boolean hasAllRequiredFromProperties(Map<String, Object> props) {
		// A required property counts as missing when the map has no entry for it or maps it to
		// null. Only required cells are checked, so a cell without any returns true for any map.
		for (DataModelPropertyCell propertyCell : getAllRequiredFromPropertyCells()) {
			if(props.get(propertyCell.getPropName()) == null && 
					!propertyCell.getPropName().equals(LPARProperty.MAC_ADDR_BASE.toString()) && !propertyCell.getPropName().equals("RemoteRestartStatus") ){					
						// a missing MAC_ADDR_BASE or RemoteRestartStatus is tolerated
				
				return false;
			}
		}
		return true;
	}

	@Override
	public abstract Map<String, Object> transform(Map<String, Object> fromProperties) throws DataModelException;

	public String getDump() {
		String dump = "";
		Set<DataModelPropertyCell> propCellSet = getAllRequiredFromPropertyCells();
		
		// With no required property cells the dump is the empty string. Optional cells never
		// appear in it.
		if (propCellSet == null || propCellSet.isEmpty()) {
			return dump;
		}
		
		for (DataModelPropertyCell dataModelPropertyCell : propCellSet) {
			
			if (dataModelPropertyCell == null) {
				continue;
			}
			else
			{
				// The fields are joined with no separator, one line per required cell, e.g.
				// "propName=ApropName1=nullisRequired=true".
				dump += "propName=" + dataModelPropertyCell.getPropName() +
						"propName1=" + dataModelPropertyCell.getPropName1() +
						"isRequired=" + dataModelPropertyCell.isRequired() + "\n";
			}

		}
		return dump;
		
	}
}
