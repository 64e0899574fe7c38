/*
 * Identifies a physical frame by its frame id; getID returns the physical-frame type value, a
 * slash and the frame id.
 */
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityType;

public class PhysicalFrameID extends PEntityIDImpl{

	private final String frameId;
	public PhysicalFrameID(String frameId){
		this.frameId = frameId;
		this.setType(PEntityType.TYPE_PHYSICAL_FRAME);
	}
	/*
	 *Start of <type value>/<frameId>
	 */
	public String getID() {
		return new StringBuilder().append(getType().getValue())
				.append("/").append(frameId).toString();

	}

}
