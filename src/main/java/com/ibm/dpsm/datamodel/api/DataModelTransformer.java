package com.ibm.dpsm.datamodel.api;

import com.ibm.dpsm.datamodel.api.exception.DataModelException;

import java.util.List;

/**
 * A transformer is registered and looked up by the pair its two type getters return, which
 * DataModelManagerImpl joins into one key as from-->to.
 */
public interface DataModelTransformer {

	/**
	 * Returns the Name of the from-type this DataModelTransformer transforms from
	 * 
	 * @return
	 */
	public String getFromResourceType();

	/**
	 * Returns the Name of the to-type this Data Model Transformer transforms to
	 * 
	 * @return
	 */
	public String getToResourceType();

	/**
	 * Does transform
	 * 
	 * @param fromInstance
	 * @return
	 */

	public PInstance transform(PInstance fromInstance) throws DataModelException;

	public List<DataModelTransformerCell> getTransformerCells();

	public void addTransformerCells(List<DataModelTransformerCell> cells);

	public void addTransformerCell(DataModelTransformerCell cell);

	/**
	 * add and remove individual cells
	 */

	public void deleteTransformerCell(DataModelTransformerCell cell);

}
