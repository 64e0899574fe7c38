/*
 * Checked exception for event routing failures that carries a PEventRoutingExceptionReason next to
 * the usual message and cause, and puts that reason in front of the text from getMessage and
 * toString.
 */
package com.ibm.dpsm.event.core.routing.exception;

public class PEventRoutingException extends Exception {

	static final long serialVersionUID = -738368888392378466L;

	private PEventRoutingExceptionReason reason;

	public PEventRoutingException(PEventRoutingExceptionReason _reason) {
		super();
		this.reason = _reason;
	}

	public PEventRoutingException(Throwable t,
			PEventRoutingExceptionReason _reason) {
		super(t);
		this.reason = _reason;
	}

	public PEventRoutingException(String msg,
			PEventRoutingExceptionReason _reason) {
		super(msg);
		this.reason = _reason;
	}

	public PEventRoutingException(String msg, Throwable t,
			PEventRoutingExceptionReason _reason) {
		super(msg, t);
		this.reason = _reason;
	}

	public PEventRoutingExceptionReason getReason() {
		return reason;
	}

	@Override
	public String getMessage() {
		// The reason is followed directly by the inherited message, with no separator; with only
		// ROUTINGTREE_NOTEXIST given, the message is null and the result is
		// "Reason(ROUTINGTREE_NOTEXIST)null".
		return new StringBuilder("Reason(").append(reason).append(")")
				.append(super.getMessage()).toString();
	}

	@Override
	public String toString() {
		// Throwable.toString builds the class name plus getLocalizedMessage, which reaches the
		// overridden getMessage, so the reason text appears twice.
		return new StringBuilder("Reason(").append(reason).append(")")
				.append(super.toString()).toString();
	}
}
