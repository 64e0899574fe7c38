// Stand-in for the core runtime's client API: the names of service processor configuration properties.
package com.ibm.dpsm.api.keys;

/** Names of service processor configuration properties; a property is named by its constant's name. */
public enum FspConfigProperty {
	PROP_OFFICIAL_FIRMWARE_LEVEL
}
