package com.ibm.dpsm.datamodel.api.exception;

/**
 * <pre>
 * Exception throws when an error occur regarding the DataModelManager or other related constructs of the Data model layer
 * 
 * Set the reason as shown in {@link DataModelExceptionReason}
 * </pre>
 */
public class DataModelException extends Exception {

	static final long serialVersionUID = -738368392378466L;

	private DataModelExceptionReason reason;

	public DataModelException(DataModelExceptionReason _reason) {
		super();
		this.reason = _reason;
	}

	public DataModelException(Throwable t, DataModelExceptionReason _reason) {
		super(t);
		this.reason = _reason;
	}

	public DataModelException(String msg, DataModelExceptionReason _reason) {
		super(msg);
		this.reason = _reason;
	}

	public DataModelException(String msg, Throwable t, DataModelExceptionReason _reason) {
		super(msg, t);
		this.reason = _reason;
	}

	public DataModelExceptionReason getReason() {
		return this.reason;
	}

	/**
	 * The reason is put before the message, e.g. Reason(DATAMODEL_TRANSFORM_ERROR)bad input. With
	 * no message the text ends in null.
	 */
	@Override
	public String getMessage() {
		return "Reason(" + reason + ")" + super.getMessage();
	}

	@Override
	public String toString() {
		// Throwable.toString calls the overridden getMessage, so the reason text appears twice.
		return "Reason(" + reason + ")" + super.toString();
	}

}
