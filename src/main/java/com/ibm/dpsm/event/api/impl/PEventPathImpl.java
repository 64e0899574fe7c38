package com.ibm.dpsm.event.api.impl;

import com.ibm.dpsm.event.api.PEventPath;

import java.util.StringTokenizer;

public class PEventPathImpl implements PEventPath {

    private String[] myPath;
    
    /**
     * public constructor for the PEventPathImpl
     * 
     * @param path path component of the event
     */
    public PEventPathImpl(String[] path) {
        // The array is kept by reference, so later changes by the caller alter this path.
        setPath(path);
    }

    /**
     * retrieve the path for the event.
     * 
     * @see PEventPath#getPath()
     */
    public String[] getPath() {
        return myPath;
    }

    /**
     * method to set the path for the event.
     * 
     * @param path
     *            Valid event path.
     */
    public void setPath(String[] path) {
        this.myPath = path;
    }

    /**
     * method to construct event path from a string and set it into the event
     * path object.
     * 
     * @param pathString
     * @param splitter
     */
    public void setPath(String pathString, String splitter) {
        // Each splitter character is a separate delimiter and empty tokens are dropped: "a//b"
        // with "/" gives {"a","b"}.
        StringTokenizer st = new StringTokenizer(pathString, splitter);
        myPath = new String[st.countTokens()];
        for (int i = 0; i < myPath.length; i++) {
            myPath[i] = st.nextToken();
        }
    }
}
