package com.ibm.dpsm.event.api;

/**
This enum lists all the event type constants which can be used by the user of the DPSM 
to subscribe for their different types of events.
 * 
 */
public enum PEventType {
    /**
     * DPSM Event that indicates the addition of an object.
     */
    EVENT_ADD_OBJECT(0x1),
    /**
     * DPSM Event that indicates the deletion of an object.
     */
    EVENT_DELETE_OBJECT(0x2), 
    /**
     * DPSM Event that indicates the modification of an object.
     */
    EVENT_MODIFY_OBJECT(0x4), 
    /**
     * DPSM Event that indicates that a LED value has changed.
     */
    EVENT_LED_VALUE_CHANGE(0x8),
    /**
     * DPSM Event that indicates a rebuild event has finished. 
     */
    EVENT_REBUILD_FINISH(0x13c), 
    /**
     * DPSM Event that indicates that an operator panel display has changed. 
     * If an op panel value is active when the panel starts then that value is reported. 
     */
    EVENT_MSG_DISPLAY(0x20),
    /**
     * DPSM Event that indicates the End of Operator Panel value stream PHYP is sending
     */
    EVENT_COD_CODE_COMPLETE(0x80),     
        
    /**
     * <p>
     * PLF Event that indicates the platform has received a broadcast event.
     * </p>
     */
    EVENT_BROADCAST_EVENT(300),

    /**
     * PLF Event that indicates the platform event log has received an event.
     */
    EVENT_PLF_EVT_LOG_EVENT(301),

    /**
     * PLF Event that indicates the platform event log has received a dump event.
     */
    EVENT_PLF_DUMP_AVL_EVENT(302),

    /**
     * PLF Event that indicates system attention event
     */
    EVENT_SYSATTN_CHANGE(304),

    /**
     * PLF Event that indicates the ACDL has received a status update.
     */
    EVENT_ACDL_STATUS_EVENT(305),

    /**
     * <p>
     * CCM Event that indicates the FSP has changed state.
     * </p>
     */
    EVENT_FSP_CCM_SRC_EVENT(306),

    /**
     * <p>
     * CCM Event that indicates the APD operation has completed and will be
     * followed by a PHYP APD completion operation.
     * </p>
     */
    EVENT_FSP_CCM_APD_COMP_EVENT(307),
        
    /**
     * CCM Event that indicates that the DeAPD operation has completed and will
     * be followed by a PHYP DeAPD completion operation.
     */
    EVENT_FSP_CCM_DEAPD_COMP_EVENT(313),    

    /**
     * <p>
     * CCM Event that indicates all IO has been quiesced.
     * </p>
     */
    EVENT_PHYP_CCM_ALL_IO_ASYNC_FINISH(308),

    /**
     * <p>
     * CCM Event that indicates all IO has been varied on.
     * </p>
     */
    EVENT_PHYP_CCM_ALL_IO_VARYON_FINISH(309),

    /**
     * <p>
     * CCM Event that indicates PHYP has changed state.
     * </p>
     */
    EVENT_PHYP_CCM_PHYP_STATUS_CHG(310),

    /**
     * CCM Event that indicates that a client has disconnected.
     */
    EVENT_FSP_CLIENT_DISCONNECTED(311),

    /**
     * CCM Event that indicates that the FSP is ready to activate the backup FSP
     */
    EVENT_READY_TO_ACTIVATE_BACKUP_FSP_EVENT(312),

    /**
     * CCM Event that indicates that a service power save mode operation has
     * completed.
     */
    EVENT_BPA_SERVICE_POWER_SAVE_MODE_COMPLETE(314),

    /**
     * CCM Event that indicates that a fill drain tool event occurred.
     */
    EVENT_FILL_DRAIN_TOOL_EVENT(315),

    /**
     * <p>
     * RMC Event that indicates an RMC migration status update.
     * </p>
     */
    EVENT_RMC_MIG_STATUS(610),

    /**
     * RMC Event that indicates an event from the RMC subsystem.
     */
    EVENT_RMC_RTIME_MSG(620),
    
    /**
     * Internal Event whenever a new inventory snapshot is complete
     */
    EVENT_DISCOVERY_INVENTORY_COMPLETE(999999),

    /**
     * DPSM Manager FailOver Event
     */
    EVENT_MANAGER_FAILOVER(999998);
    


    /**
     * The numeric code is fixed per constant and all codes are distinct, so a value maps back to
     * exactly one constant. Codes do not follow declaration order (313 comes before 308, and
     * 999999 before 999998), so ordinal() and compareTo() do not follow them either.
     */
    private int val = 0;

    private PEventType(int val) {
        this.val = val;
    }

    /**
     * <p>value
     * </p>
     * 		Return the int event value.
     * @return int
     *            The event value for this instance of the PEventType.
     */
    public int value() {
        // Only some codes are single bits: 0x1, 0x2, 0x4, 0x8, 0x20 and 0x80 are.
        // EVENT_REBUILD_FINISH is 0x13c, which is 316 decimal and sits next to the decimal codes
        // 300 to 315. It has bits 0x4, 0x8 and 0x20 set among others, so OR-ing codes into a mask
        // cannot tell all types apart.
        return val;
    }
}
