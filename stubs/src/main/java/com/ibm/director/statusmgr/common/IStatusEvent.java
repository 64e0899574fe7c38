// Stand-in for the host server's status manager: a status derived from an event.
package com.ibm.director.statusmgr.common;

/** A hardware status: component type, condition type and whether it clears itself. */
public interface IStatusEvent {
	/** Returns the component type. */
	String getComponentType();

	/** Returns the condition type. */
	String getConditionType();

	/** Replaces the condition type. */
	void setConditionType(String conditionType);

	/** Sets whether the status clears itself. */
	void setAutoclear(boolean autoclear);
}
