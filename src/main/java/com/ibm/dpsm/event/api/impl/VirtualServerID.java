/*
 * Identifies a virtual server by the id of its host server plus its own vsId.
 */
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityType;

public class VirtualServerID extends PEntityIDImpl{

	private final PhysicalServerID physicalServerID;
	private final String vsId;
	
	public VirtualServerID(String serverId,String vsId){
		// The wrapper's own type is physical server, but getID reads only its server id, and this
		// object reports the virtual-server type.
		this.physicalServerID = new PhysicalServerID(serverId);
		this.vsId = vsId;
		this.setType(PEntityType.TYPE_VIRTUAL_SERVER);
	}
	
	/*
	 *Start of <type value>/<serverId>/<vsId> 
	 */
	public String getID() {
		return new StringBuilder().append(getType().getValue())
				.append("/").append(physicalServerID.getServerId()).append("/").append(vsId)
				.toString();
	}

}
