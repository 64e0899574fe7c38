// Stand-in for the core runtime's client API: the names of the redundant service processor properties of a CEC.
package com.ibm.dpsm.api.keys;

/** Names of the redundant service processor properties of a CEC; a property is named by its constant's name. */
public enum FspRedundantFspProperty {
	PROP_FSP_CONFIG_DATA
}
