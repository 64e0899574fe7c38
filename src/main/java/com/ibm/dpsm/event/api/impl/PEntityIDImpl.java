/*
 * Base for entity identifiers, holding an entity type that only subclasses can set; getType
 * returns null until they do.
 */
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;

public abstract class PEntityIDImpl implements PEntityID {
	
	private PEntityType type;

	public final PEntityType getType() {
		return type;
	}

	protected final void setType(PEntityType type) {
		this.type = type;
	}
	

}
