// Stand-in for the host server's status manager: a status built from an event.
package com.ibm.director.statusmgr.common;

import com.ibm.usmi.services.events.IEvent;

/** A status whose component and condition types come from an event. */
public class StatusEvent implements IStatusEvent {
	private final IEvent event;
	private final String componentType;
	private String conditionType;
	private boolean autoclear;

	/** Creates the status from an event. */
	public StatusEvent(IEvent event) {
		this.event = event;
		this.componentType = event.getComponentType();
		this.conditionType = event.getConditionType();
	}

	@Override
	public String getComponentType() {
		return componentType;
	}

	@Override
	public String getConditionType() {
		return conditionType;
	}

	@Override
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	@Override
	public void setAutoclear(boolean autoclear) {
		this.autoclear = autoclear;
	}

	@Override
	public String toString() {
		return "StatusEvent[" + componentType + ", " + conditionType + ", autoclear=" + autoclear + ", " + event + "]";
	}
}
