package com.ibm.dpsm.event.consumer;

/**
 * Class used to represent Revoke Access State values for Start-Completed events.
 */

public enum RevokeAccessState
{
    /**
     * Revoke Access Started
     */
    REVOKE_ACCESS_STARTED,

    /**
     * Revoke Access Completed
     */
    REVOKE_ACCESS_COMPLETED;
}
