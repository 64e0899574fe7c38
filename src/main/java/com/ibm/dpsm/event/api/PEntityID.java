package com.ibm.dpsm.event.api;

/**  This interface represents the ID of a Power Entity.
 * Each Power Entity contains a PEntityID object as an identifier.
 * 
 */

public interface PEntityID {
	
    /** Return the type of component this represents
     * 
     * @return PEntityType
     *            The Power Entity type corresponding 
     *            to this PEntityID object.
     * 
     */
    public PEntityType getType();

    /**
     * Return a unique identifier for this Power Entity.
     * 
     * @return String 
     *            The identifier string.
     * 
     */
    public String getID();
}
