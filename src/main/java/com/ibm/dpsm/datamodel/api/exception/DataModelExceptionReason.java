package com.ibm.dpsm.datamodel.api.exception;

/**
 * The reason of throwing a DataModelException
 * 
 *
 */
public enum DataModelExceptionReason {

	/**
	 * DATAMODEL_TRANSFORMER_NOT_AVAILABLE is thrown when no transformer is registered for the
	 * from/to pair.
	 */
	DATAMODEL_TRANSFORMER_NOT_AVAILABLE, DATAMODEL_TRANSFORM_NOT_SUFFICIENT_PROPS,

	// for any parameter ....
	DATAMODEL_TRANSFORM_INPUT_ERROR,

	// for any exception in the middle of the transformation
	DATAMODEL_TRANSFORM_ERROR,

}
