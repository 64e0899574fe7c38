// Stand-in for the host server's status manager: helpers for status categories.
package com.ibm.director.statusmgr.common;

/** Helpers for statuses. */
public final class StatusCategoryHelperMethods {
	private StatusCategoryHelperMethods() {
	}

	/** Returns the key of a status: {@code component.condition}. */
	public static String getComponentConditionValue(IStatusEvent status) {
		return status.getComponentType() + "." + status.getConditionType();
	}
}
