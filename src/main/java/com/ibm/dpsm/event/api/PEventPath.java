package com.ibm.dpsm.event.api;

/**
 *  This interface is used to represent an ordered path of source and target information for a Power Entity event.
 *  The implementation class will implement a mechanism for fully specifying a path of event source and target information
 *  The path describes the relationship of a publisher of an events to the subscriber(s) to those events.  
 */

public interface PEventPath {

    /**
     * <p>getPath
     * </p>
     * 		Return the path information
     * @return String
     *            Array of path objects that describe the path of
     *            source and target information for an event.
     */
	public String[] getPath();

    /**
     * <p>setPath
     * </p>
     * 
     * @param path
     *            Array of path objects that describe the path of
     *            source and target information for an event.
     */
	public void setPath(String[] path);

    /**
     * <p>setPath
     * </p>
     * 		Set a path object for this path
     * @param key a key for the path item
     * @param value a value for the path item
     *       
     */

	public void setPath(String key, String value);
}
