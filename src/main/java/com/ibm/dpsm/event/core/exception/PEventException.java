/*
 * Checked exception that carries a PEventExceptionReason alongside the usual message and cause.
 * Each constructor stores the reason, and getMessage and toString prefix their text with it.
 */
package com.ibm.dpsm.event.core.exception;

/**
 * Plugin Event Exception
 * 
 * 
 */
public class PEventException extends Exception {

	static final long serialVersionUID = -738368392378466L;

	private PEventExceptionReason reason;

	public PEventException(PEventExceptionReason _reason) {
		super();

		this.reason = _reason;
	}

	public PEventException(Throwable t, PEventExceptionReason _reason) {
		super(t);

		this.reason = _reason;
	}

	public PEventException(String msg, PEventExceptionReason _reason) {
		super(msg);

		this.reason = _reason;
	}

	public PEventException(String msg, Throwable t, PEventExceptionReason _reason) {
		super(msg, t);

		this.reason = _reason;
	}

	public PEventExceptionReason getReason() {
		return reason;
	}

	@Override
	public String getMessage() {
		// The prefix is joined with no separator, so SUBSCRIBE_ERROR with message "x" yields
		// "Reason(SUBSCRIBE_ERROR)x". A null message or reason appears as "null".
		return (new StringBuilder("Reason(")).append(reason).append(")").append(super.getMessage()).toString();
	}

	@Override
	public String toString() {
		return (new StringBuilder("Reason(")).append(reason).append(")").append(super.toString()).toString();
	}
}
