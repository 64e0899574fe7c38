package com.ibm.dpsm.event.api;

/**
 * Each event exposes its path and a printable string form of itself.
 */
public interface PEvent {
	
    /**
     * <p>
     * Returns the event path.
     * </p>
     * 
     * @return Returns the event path.
     */
	public PEventPath getEventPath();

    /**
     * <p>dumpToString
     * </p>
     * 		Return a string representation of the event
     * @return String
     *            A string representation of the event.
     */
	public String dumpToString();
}
