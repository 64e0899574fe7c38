/*
 * Builds the identifier of a controller connection from a server id and a side; getID joins the
 * connection type's value, the server id and the side with slashes.
 */
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityType;

public class ConnectionID extends PEntityIDImpl{

	private final String serverId;
	private final String side;
	
	public ConnectionID(String serverId,String side){
		this.serverId = serverId;
		this.side = side;
		this.setType(PEntityType.TYPE_CONTROLLER_CONNECTION);
	}
	/*
	 *Start of <type value>/<serverId>/<side>
	 */
	public String getID() {
		return new StringBuilder().append(getType().getValue())
				.append("/").append(serverId).append("/").append(side)
				.toString();
	}

}
