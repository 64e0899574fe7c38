/*
 * Carries one change notification as an event: its event type, entity type, entity id, and old,
 * new and changed property maps. The constructor sets all six fields, and only the new map can be
 * replaced later, through setNewPropertyMap. The event path is not stored: getEventPath asks the
 * shared router utility for it on each call, passing the event type, entity type and id.
 * dumpToString writes every field into one comma-separated line.
 */
package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventPath;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.core.PEventRouterUtil;

import java.util.Map;

public class HMCNotificationPEventImpl implements PEvent {
	
    private PEventType pEventType;
    private PEntityType pEntityType;
    private PEntityID pEntityID;
    private Map<String, Object> oldPropertiesMap;
    private Map<String, Object> newPropertiesMap;
    private Map<String, Object> changedPropertiesMap;
    
    public HMCNotificationPEventImpl(PEventType pEventType,
                                      PEntityType pEntityType,
                                      PEntityID pEntityID,
                                      Map<String, Object> oldPropertiesMap,
                                      Map<String, Object> newPropertiesMap,
                                      Map<String, Object> changedPropertiesMap) 
    {
        this.pEventType = pEventType;
        this.pEntityType = pEntityType;
        this.pEntityID = pEntityID;
        this.oldPropertiesMap = oldPropertiesMap;
        this.newPropertiesMap = newPropertiesMap;
        this.changedPropertiesMap = changedPropertiesMap;
    }
    
	public PEventPath getEventPath() {
		// Nothing is cached here, so each call looks the path up again from the three stored
		// values.
		return PEventRouterUtil.onlyInstance().getEventPath(pEventType, pEntityType, pEntityID);        
	}

    public PEntityID getEntityId() {
        return pEntityID;
    }

    public PEntityType getEntityType() {
        return pEntityType;
    }

    public PEventType getEventType() {
        return pEventType;
    }

    public Object getObject(String key) {
        // Returns null for every key; property values are reachable only through the three maps.
        return null;
    }
    
	/**
	 * The stored map is returned itself, not a copy, so changes a caller makes to it show in this
	 * event too.
	 */
	public Map getNewPropertyMap() {
		return newPropertiesMap;
	}
	public void setNewPropertyMap(Map newpropertyMap) {
		this.newPropertiesMap  = newpropertyMap;
	}
	public Map getOldPropertyMap() {
		return this.oldPropertiesMap;
	}

	public Map getChangedPropertiesMap() {
		return this.changedPropertiesMap;
	}
	
	public String dumpToString(){
		StringBuffer sb = new StringBuffer();
		// A null field or map is appended as the text null, so the dump works even when some maps
		// were never supplied.
		sb.append(new StringBuilder().append("PEventType=").append(pEventType)
				.append(",PEntityType=").append(pEntityType)
				.append(",PEntityID=").append(pEntityID)
				.append(",oldMap=").append(oldPropertiesMap)
				.append(",newMap=").append(newPropertiesMap)
				.append(",changedMap=").append(changedPropertiesMap)
				.toString());
		return sb.toString();
	}
}
