// Stand-in for the core runtime's client API: the names of the partition-name properties of a CEC, one set per LPAR.
package com.ibm.dpsm.api.keys;

/** Names of the partition-name properties of a CEC, one set per LPAR; a property is named by its constant's name. */
public enum CECPartitionNameProperty {
	LPAR_INTERNAL_NAME
}
