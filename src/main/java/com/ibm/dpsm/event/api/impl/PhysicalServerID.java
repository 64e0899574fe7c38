/*
 * Identifies a physical server by its id; getID joins the physical-server type value and the id
 * with a slash, and getServerId returns the bare id.
 */
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityType;

public class PhysicalServerID extends PEntityIDImpl{
	
	private final String serverId;
	
	public PhysicalServerID(String serverId){
		this.serverId = serverId;
		this.setType(PEntityType.TYPE_PHYSICAL_SERVER);
	}
	/*
	 *Start of <type value>/<serverId>
	 */
	
	public String getID() {
		return new StringBuilder().append(getType().getValue())
				.append("/").append(serverId).toString();
	}
	
	public String getServerId(){
		return serverId;
	}

}
