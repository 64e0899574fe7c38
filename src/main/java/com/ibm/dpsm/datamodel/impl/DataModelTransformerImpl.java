/*
 * Builds a PInstance of the target resource type from a source PInstance. Each registered
 * transformer cell runs, in list order, over the source's properties, and each cell's result map
 * is added to the new instance. Before a cell runs it is asked whether the source holds all its
 * inputs. A cell lacking them is skipped with a warning unless it is marked required, in which
 * case the whole transformation fails. The add and delete methods change the same list that
 * transform iterates.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.datamodel.api.DataModelTransformer;
import com.ibm.dpsm.datamodel.api.DataModelTransformerCell;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataModelTransformerImpl implements DataModelTransformer {

	private static final String CLASS_NAME = DataModelTransformerImpl.class
			.getName();

	private static final Loggable logger = IDPSMService.LogService
			.getLogger(CLASS_NAME);

	private final String fromResourceType;

	private final String toResourceType;

	/**
	 * Cells in the order they were added, which is the order transform applies them. Null entries
	 * are tolerated and skipped.
	 */
	private final ArrayList<DataModelTransformerCell> transformerCellList = new ArrayList<DataModelTransformerCell>();

	public DataModelTransformerImpl(String fromResourceType,
			String toResourceType) {

		this.fromResourceType = fromResourceType;
		this.toResourceType = toResourceType;
	}

	public String getFromResourceType() {
		return fromResourceType;
	}

	public String getToResourceType() {
		return toResourceType;
	}

	public PInstance transform(PInstance instance) throws DataModelException {
		if (instance == null) {
			throw new DataModelException(
					"Input instance:PInstance of transform method Can not be null. DataModel Transforming failed. ",
					DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
		}
		if (logger.isLoggable(Loggable.Level.FINEST)) {
			logger.log(Loggable.Level.FINEST,
					"getToResourceType()::" + this.getToResourceType());
		}

		PInstance toInstance = new PInstance(this.getToResourceType());
		// Set by each cell's input check. The handler reads it to tell a missing-input failure
		// apart from a failure inside the cell's own transform.
		boolean hasAllRequiredProps = true;
		for (DataModelTransformerCell transformerCell : this
				.getTransformerCells()) {
			try {
				// A null cell is logged only at FINEST and skipped; hasAllRequiredProps keeps the
				// value from the previous cell.
				if(transformerCell == null)
				{
					logger.log(Loggable.Level.FINEST,
							"Transformer cell is null for PInstance = "
									+ instance.getDump());
					continue;
				}
				hasAllRequiredProps = transformerCell
						.hasAllRequiredFromProperties(instance
								.getProperties());
				if (hasAllRequiredProps) {
					Map<String, Object> transformedProperties = transformerCell
							.transform(instance.getProperties());
					toInstance.addProperties(transformedProperties);
				} else {
					logger.log(Loggable.Level.WARNING,
							"does not have all required properties..."
									+ transformerCell.toString());
					// The handler below logs this exception and throws it on, so the transformation
					// fails instead of returning a partial instance.
					if (transformerCell.isRequired()) {
						throw new DataModelException(
								"Required TransformerCell: "
										+ transformerCell
										+ " is not satisfied. DataModel Transforming failed. ",
								DataModelExceptionReason.DATAMODEL_TRANSFORM_INPUT_ERROR);
					}
				}
			} catch (Exception ex) {
				// Every failure is logged. A required cell that lacked its properties fails the
				// whole transformation; a cell whose transform failed is skipped.
				logger.log(
						Loggable.Level.FINEST,
						" Transformation Failed for attribute= "
								+ transformerCell.getDump(), ex);
				if (!hasAllRequiredProps && ex instanceof DataModelException) {
					throw (DataModelException) ex;
				}
			}
		}

		return toInstance;
	}

	/**
	 * Returns the live internal list, so a caller who changes it changes which cells later
	 * transforms run.
	 */
	public List<DataModelTransformerCell> getTransformerCells() {
		return transformerCellList;
	}

	/**
	 * Appends the given cells after any already present, keeping their order.
	 */
	public void addTransformerCells(List<DataModelTransformerCell> transformerCells) {
		transformerCellList.addAll(transformerCells);
	}

	public void addTransformerCell(DataModelTransformerCell transformerCell) {
		transformerCellList.add(transformerCell);
	}

	/**
	 * Removes only the first equal occurrence; a cell not in the list leaves it unchanged.
	 */
	public void deleteTransformerCell(DataModelTransformerCell transformerCell) {
		transformerCellList.remove(transformerCell);
	}

}
