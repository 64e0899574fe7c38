// Stand-in for the core runtime's client API: the state of a data-model resynchronisation.
package com.ibm.dpsm.api.data;

/** Whether a data-model resynchronisation of an element is running or complete. */
public enum ResyncDataModelState {
	RUNNING,
	COMPLETE
}
