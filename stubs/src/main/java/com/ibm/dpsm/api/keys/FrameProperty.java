// Stand-in for the core runtime's client API: the names of frame properties.
package com.ibm.dpsm.api.keys;

/** Names of frame properties; a property is named by its constant's name. */
public enum FrameProperty {
	FRAME_DISPLAY_NAME,
	FRAME_NAME,
	FRAME_STATE
}
