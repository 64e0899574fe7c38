package com.ibm.dpsm.datamodel.api;

import com.ibm.dpsm.datamodel.api.exception.DataModelException;

import java.util.Map;
import java.util.Set;

/**
 * This interface presents an element/block that does a part of the transformation between 2 data models.
 * 
 * Those cells scuh as below
 * <li> A CellA can modifies the value of property X of a DataObject (S)
 * </br> <li> CellB can modifies the value of property Y of a DataObject (S)
 * </br> <li> CellC can adds the value of two properties A and B and puts the result in a property C
 * </br> 
 * </br> CellC is superior to A and B as it performs different operations and uses the results of CellA and CellB
 * </br> DataTransformer can be built out of CellA,B,C/others
 * 
 * 
 */
public interface DataModelTransformerCell {

	/**
	 * Returns if it is required for the transformation operation or not
	 */
	public boolean isRequired();
	/**
	 * This flag belongs to the cell itself. Property cells carry their own required flag, which
	 * hasAllRequiredFromProperties checks separately.
	 */
	public void setRequired(boolean isRequired);
	
	/**
	 * Returns the name of a cell
	 */
	public String getName ();
	public void setName(String name);
	
	/**
	 * gets all the properties that are required for this cell to do transformation as a Set of 
	 * DataTransformerProperty. To be even more understandable, when this cell is performed it will 
	 * use this property, and set the corresponding value 
	 * @return
	 */
	public Set<DataModelPropertyCell> getAllRequiredFromPropertyCells ();
	
	/**
	 * gets all the properties that used and being picked by this cell as a Set of 
	 * DataModelPropertyCell. To be even more understandable, when this cell is performed it will 
	 * use this property, and set the corresponding value 
	 * @return
	 */
	public Set<DataModelPropertyCell> getAllFromPropertyCells ();
	
	
	/**
	 * To be compatible with below two methods
	 * addFromPropertyCells/addFromPropertyCell
	 * @param propCell
	 */
	public void addFromPropertyCell (DataModelPropertyCell propCell);
	
	
	/**
	 * add DataModelPropertyCell to the set of DataModelTransformerCell
	 * @param propCells
	 */
	public void addFromPropertyCells (Set<DataModelPropertyCell> propCells);
	
	/**
	 * Returns true if the given DataObject has all required properties to transform
	 * otherwise false
	 * @return
	 */
	public boolean hasAllRequiredFromProperties (Map<String, Object> properties);
	
	/**
	 * The shown cells return a new map holding only the properties they write, not the input map
	 * with changes applied.
	 */
	public Map<String, Object> transform (Map<String, Object> fromProperties) throws DataModelException ; 
	
	/**
	 * In the base class this lists only the required property cells, and gives an empty string
	 * when there are none.
	 */
	public String getDump();
}
