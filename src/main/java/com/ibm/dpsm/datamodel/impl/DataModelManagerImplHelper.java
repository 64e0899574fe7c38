/*
 * Builds three DataModelTransformer objects that turn frame, CEC and LPAR property sets into one
 * server data model, with keys such as Name, OperatingState and HealthState. One lazily created
 * instance, obtained through onlyInstance, fills twelve static HashMaps in its private
 * constructor: a state-to-integer table for each of operating, detailed and health state per
 * entity kind, plus three capability-name tables. Each getter then creates a fresh transformer and
 * adds cells to it: fixed values, values copied from a named property, pieces split from a name,
 * converted states, a health value looked up in the matching table, and a capability cell fed one
 * capability table. Because the constructor is private and fills the maps, any instance used to
 * call a getter has already filled them.
 */
package com.ibm.dpsm.datamodel.impl;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.datamodel.api.DataModelTransformer;
import com.ibm.dpsm.event.api.PEntityType;

import java.util.HashMap;

/**
 * Holds the key-name constants, the state and capability tables, and the three transformer
 * factories; callers reach the single instance through onlyInstance.
 */
public class DataModelManagerImplHelper {
    
    /**
     * Singleton pattern. 
     */
    private static DataModelManagerImplHelper self = null;
    
    
    /**
     * Destination key names written by the transformer cells below; the frame, CEC and LPAR
     * transformers share these names, so all three outputs use one key set for the fields they
     * have in common.
     */
    public static final String MANUFACTURER="Manufacturer";
    public static final String MODEL="Model";
    public static final String MACHINE_TYPE="MachineType";
    public static final String SERIAL_NUMBER="SerialNumber";
    public static final String VMID="VMID";
    public static final String DISPLAY_NAME="DisplayName";
    public static final String NAME="Name";
    public static final String DESCRIPTION="Description";
    public static final String OBJECT_TYPE="ObjectType";
    public static final String ARCHITECTURE="Architecture";
    /**
     * OperatingState and DetailedState are both derived from the entity's state property; the CEC
     * and LPAR detailed-state cells also read a second property.
     */
    public static final String OPERATING_STATE="OperatingState";
    public static final String DETAILED_STATE="DetailedState";
    /**
     * Written only by the LPAR transformer, from the REMOTE_RESTART_STATUS property.
     */
    public static final String REMOTE_RESTART_STATUS="RemoteRestartStatus";
    
    /**
     * Remote restart status values
     */
    public static final int DIRECTOR_RR_INVALID = 0;
    /** the source is in the middle of remote restarting */
    public static final int DIRECTOR_RR_SRC_REMOTE_RESTARTING       = 1;
    /** the destination is in the middle of remote restarting */
    public static final int DIRECTOR_RR_DEST_REMOTE_RESTARTING      = 2;
    /** the logical partition is remote restartable */
    public static final int DIRECTOR_RR_REMOTE_RESTARTABLE          = 3;
    /** the logical partition has been remote restarted */
    public static final int DIRECTOR_RR_REMOTE_RESTARTED            = 4;
    /** the paging device update failed */
    public static final int DIRECTOR_RR_PAG_DEV_UPD_FAILED          = 5;
    /** the source was forcibly restarted */
    public static final int DIRECTOR_RR_SRC_FORCED_RESTART          = 6;

    /** the partition profile was restored */
    public static final int DIRECTOR_RR_PROFILE_RESTORED            = 7;
    /** cleanup of remote restart resources failed */
    public static final int DIRECTOR_RR_CLEANUP_FAILED              = 8;
    
    /**
     * Each transformer writes this key through a mapping cell that looks up the entity's state
     * property in that entity's health table.
     */
    public static final String HEALTH_STATE="HealthState";
    /**
     * Key of the capabilities cell, which each transformer feeds with its own capability table.
     */
    public static final String HYPERVISOR_PLATFORM_TAGS="HypervisorPlatformTags";
    public static final String PLATFORM_MANAGER_TYPE="PlatformManagerType";
    /**
     * Written only by the LPAR transformer, from the OS_VERSION property.
     */
    public static final String OS_VERSION="OSVersion";
    /**
     * The CEC transformer writes HostPlatform here and the LPAR transformer writes
     * VirtualContainer; the frame transformer does not set it.
     */
    public static final String HYPERVISOR_PLATFORM_ROLE="HypervisorPlatformRole";
    public static final String HYPERVISOR_PLATFORM_TYPE="HypervisorPlatformType";
    /**
     * The frame transformer sets a constant here, the CEC transformer reads a firmware property,
     * and the LPAR transformer leaves it unset.
     */
    public static final String HYPERVISOR_PLATFORM_VERSION="HypervisorPlatformVersion";
    /**
     * Copied by the LPAR transformer from PARTITION_TYPE.
     */
    public static final String VIRTUAL_SYSTEM_TYPE="VirtualSystemType";
    
    /**
     * Filled by the LPAR transformer from MAC_ADDR_BASE through a converter cell that gets no
     * extra value.
     */
    public static final String VIRTUAL_SERVER_UNIQUE_ID="VirtualServerUniqueID";
    
    /**
     * Frame state tables. They are static, yet they stay empty until the private constructor runs.
     * The health table is the one the frame transformer hands to its mapping cell.
     */
    private static HashMap<FrameState, Integer> frameOperatingStateMapping=new HashMap<FrameState, Integer>();
    private static HashMap<FrameState, Integer> frameDetailedStateMapping=new HashMap<FrameState, Integer>();
    private static HashMap<FrameState, Integer> frameHealthStateMapping=new HashMap<FrameState, Integer>();
    
    /**
     * CEC state tables keyed by CECState; the health table is the one the CEC transformer passes
     * to its mapping cell.
     */
    private static HashMap<CECState, Integer> cecOperatingStateMapping=new HashMap<CECState, Integer>();
    private static HashMap<CECState, Integer> cecDetailedStateMapping=new HashMap<CECState, Integer>();
    private static HashMap<CECState, Integer> cecHealthStateMapping=new HashMap<CECState, Integer>();
    
    /**
     * Partition state tables keyed by PartitionState; the health table is the one the LPAR
     * transformer passes to its mapping cell.
     */
    private static HashMap<PartitionState, Integer> lparOperatingStateMapping = new HashMap<PartitionState, Integer>();
    private static HashMap<PartitionState, Integer> lparDetailedStateMapping = new HashMap<PartitionState, Integer>();
    private static HashMap<PartitionState, Integer> lparHealthStateMapping = new HashMap<PartitionState, Integer>();


    /**
     * Capability tables keyed by capability name, whose values here are Strings with a PHYP>
     * prefix. Each transformer passes the map object itself to its capabilities cell.
     */
    private static HashMap<String, Object> cecCapNameAndExpectedValues = new HashMap<String, Object>();
    private static HashMap<String, Object> frameCapNameAndExpectedValues = new HashMap<String, Object>();
    private static HashMap<String, Object> lparCapNameAndExpectedValues = new HashMap<String, Object>();

    
    /**
     * Constructs the helper and fills the state and capability mappings
     */
    private DataModelManagerImplHelper()
    {
        // Every table is filled here rather than in a static initializer, so the maps hold entries
        // only once the first instance exists. The getters pass these map objects straight to
        // cells.
        initFrameOperatingStateMap();
        initFrameDetailedStateMap();
        initFrameHealthStateMap();

        initCECOperatingStateMap();
        initCECDetailedStateMap();
        initCECHealthStateMap();
        
        initLparOperatingStateMap();
        initLparDetailedStateMap();
        initLparHealthStateMap();

        
        // Capability tables are filled after the state tables. The order has no effect, since no
        // init method reads another map; each one only puts entries.
        initCECCapNameAndExpectedValueMap();
        initFrameCapNameAndExpectedValueMap();
        initLPARCapNameAndExpectedValueMap();
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Being static synchronized, it locks on the class, so two threads calling at the same moment
     * cannot each build an instance and refill the shared static maps.
     */
    protected synchronized static DataModelManagerImplHelper onlyInstance() {
        // self is null only before the first call; after that this branch is skipped.
        if (self == null) {
            self = new DataModelManagerImplHelper();
        }
        return self;
    }

    /**
     * Maps frame state to the OperatingState integer for ten states. The four standby or starting
     * states and the pending frame number change share 19; failed authentication and no connection
     * share 1; incomplete and version mismatch share 0.
     */
    private void initFrameOperatingStateMap()
    {
        frameOperatingStateMapping.put(FrameState.STATE_STANDBY__NOT_AVAILABLE, new Integer(19));
        frameOperatingStateMapping.put(FrameState.STATE_STARTING__UNKNOWN, new Integer(19));
        frameOperatingStateMapping.put(FrameState.STATE_STANDBY__STARTING, new Integer(19));
        frameOperatingStateMapping.put(FrameState.STATE_STANDBY__STANDBY, new Integer(19));
        frameOperatingStateMapping.put(FrameState.STATE_PENDING_FRAME_NUMBER_CHANGE, new Integer(19));
        frameOperatingStateMapping.put(FrameState.STATE_FAILED_AUTHENTICATION, new Integer(1));
        frameOperatingStateMapping.put(FrameState.STATE_PENDING_AUTHENTICATION, new Integer(18));
        frameOperatingStateMapping.put(FrameState.STATE_NO_CONNECTION, new Integer(1));
        frameOperatingStateMapping.put(FrameState.STATE_INCOMPLETE, new Integer(0));
        frameOperatingStateMapping.put(FrameState.STATE_VERSION_MISMATCH, new Integer(0));
    }
    
    /**
     * Only five frame states get a DetailedState entry; standby, starting and pending frame number
     * change states have no key here.
     */
    private void initFrameDetailedStateMap()
    {
        frameDetailedStateMapping.put(FrameState.STATE_FAILED_AUTHENTICATION, new Integer(0));
        frameDetailedStateMapping.put(FrameState.STATE_PENDING_AUTHENTICATION, new Integer(9));
        frameDetailedStateMapping.put(FrameState.STATE_NO_CONNECTION, new Integer(0));
        frameDetailedStateMapping.put(FrameState.STATE_INCOMPLETE, new Integer(14));
        frameDetailedStateMapping.put(FrameState.STATE_VERSION_MISMATCH, new Integer(6));
    }
    
    /**
     * Frame health table, looked up by the frame transformer. All ten states of the operating
     * table appear here. For example, STATE_STANDBY__STANDBY maps to 1,
     * STATE_STANDBY__NOT_AVAILABLE to 2 and STATE_NO_CONNECTION to 0.
     */
    private void initFrameHealthStateMap()
    {
        frameHealthStateMapping.put(FrameState.STATE_STANDBY__NOT_AVAILABLE, new Integer(2));
        frameHealthStateMapping.put(FrameState.STATE_STARTING__UNKNOWN, new Integer(2));
        frameHealthStateMapping.put(FrameState.STATE_STANDBY__STARTING, new Integer(1));
        frameHealthStateMapping.put(FrameState.STATE_STANDBY__STANDBY, new Integer(1));
        frameHealthStateMapping.put(FrameState.STATE_PENDING_FRAME_NUMBER_CHANGE, new Integer(2));
        frameHealthStateMapping.put(FrameState.STATE_FAILED_AUTHENTICATION, new Integer(0));
        frameHealthStateMapping.put(FrameState.STATE_PENDING_AUTHENTICATION, new Integer(2));
        frameHealthStateMapping.put(FrameState.STATE_NO_CONNECTION, new Integer(0));
        frameHealthStateMapping.put(FrameState.STATE_INCOMPLETE, new Integer(5));
        frameHealthStateMapping.put(FrameState.STATE_VERSION_MISMATCH, new Integer(4));
    }


    /**
     * Builds a new frame transformer on each call, with the fixed ObjectType PowerUnit. Two calls
     * give two separate transformers that share the same static health and capability maps.
     */
    protected DataModelTransformer getPhysicalFrameToPowerUnitTransformer() {
        // Both the object type and the resource type come from TYPE_PHYSICAL_FRAME, while the
        // ObjectType key says PowerUnit.
        DataModelTransformer transformer = new DataModelTransformerImpl(PEntityType.TYPE_PHYSICAL_FRAME.makeObjectType(), PEntityType.TYPE_PHYSICAL_FRAME.makeResourceType());

        // add fixed values
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, OBJECT_TYPE, "PowerUnit", "String", null));      
        // Architecture, Manufacturer and PlatformManagerType get the same constant Strings in all
        // three transformers.
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, ARCHITECTURE, "ppc64", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, MANUFACTURER, "IBM", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, PLATFORM_MANAGER_TYPE, "DPSM", "String", null));

        // global list destined keys
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, DISPLAY_NAME, new DataModelPropertyCellImpl(FrameProperty.FRAME_DISPLAY_NAME.name(), true)));
        // The Name cell and the split cell below both read FRAME_NAME.
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, NAME, new DataModelPropertyCellImpl(FrameProperty.FRAME_NAME.name(), true)));
        // As a Java regex, the pattern matches a single hyphen or a single asterisk, so splitting
        // A-B*C on it gives A, B and C. The three keys are listed in that order: MachineType,
        // Model, SerialNumber. A name with neither separator gives a single piece.
        transformer.addTransformerCell(new DataModelTransformerCellSplit(true, new String[]{MACHINE_TYPE, MODEL, SERIAL_NUMBER}, "\\-|\\*", new DataModelPropertyCellImpl(FrameProperty.FRAME_NAME.name(), true)));
        // The converter receives FRAME_STATE and an Integer 1, and no table from this class.
        transformer.addTransformerCell(new DataModelTransformerCellConverter(true, OPERATING_STATE, new Integer("1"), new DataModelPropertyCellImpl(FrameProperty.FRAME_STATE.name(), true)));
        // Reads the same FRAME_STATE property, with null passed where the operating-state cell
        // passes its Integer.
        transformer.addTransformerCell(new DataModelTransformerCellConverter(true, DETAILED_STATE, null, new DataModelPropertyCellImpl(FrameProperty.FRAME_STATE.name(), true)));
        // Health is looked up in frameHealthStateMapping by FRAME_STATE, with an Integer 0 passed
        // beside the table. For example, a frame in STATE_VERSION_MISMATCH is listed in that table
        // as 4.
        transformer.addTransformerCell(new DataModelTransformerCellMapping(true, HEALTH_STATE, frameHealthStateMapping, new Integer("0"), new DataModelPropertyCellImpl(FrameProperty.FRAME_STATE.name(), true)));
        
        // global list hidden keys
        transformer.addTransformerCell(new DataModelTransformerCellCapabilities(true, HYPERVISOR_PLATFORM_TAGS, frameCapNameAndExpectedValues));

        // more fixed items
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, HYPERVISOR_PLATFORM_TYPE, "8", "Integer", null));
        // Frames get a constant version string here, where the CEC transformer reads a firmware
        // property. The platform type above is given as the string 8 with type name Integer.
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, HYPERVISOR_PLATFORM_VERSION, "00000000", "String", null));

        // The returned transformer holds thirteen cells.
        return transformer;
    }
    
    /**
     * Maps CEC state to OperatingState for fifteen states. STATE_OPERATING and
     * STATE_SERVICE_PROCESSOR_FAILOVER share 8. Incomplete, version mismatch, error terminated,
     * error dump in progress, recovery and STATE_ERROR all share 22.
     */
    private void initCECOperatingStateMap()
    {
        cecOperatingStateMapping.put(CECState.STATE_OPERATING, new Integer(8));
        cecOperatingStateMapping.put(CECState.STATE_STANDBY, new Integer(19));
        cecOperatingStateMapping.put(CECState.STATE_POWER_OFF, new Integer(5));
        cecOperatingStateMapping.put(CECState.STATE_SERVICE_PROCESSOR_FAILOVER, new Integer(8));
        cecOperatingStateMapping.put(CECState.STATE_POWER_OFF_IN_PROGRESS, new Integer(4)); 
        cecOperatingStateMapping.put(CECState.STATE_INITIALIZING, new Integer(3));
        cecOperatingStateMapping.put(CECState.STATE_NO_CONNECTION, new Integer(1));
        cecOperatingStateMapping.put(CECState.STATE_FAILED_AUTHENTICATION, new Integer(1));
        cecOperatingStateMapping.put(CECState.STATE_INCOMPLETE, new Integer(22));
        cecOperatingStateMapping.put(CECState.STATE_VERSION_MISMATCH, new Integer(22));
        cecOperatingStateMapping.put(CECState.STATE_ERROR_TERMINATED,new Integer(22));
        cecOperatingStateMapping.put(CECState.STATE_ERROR_DUMP_IN_PROGRESS,new Integer(22));
        cecOperatingStateMapping.put(CECState.STATE_RECOVERY,new Integer(22));
        
        cecOperatingStateMapping.put(CECState.STATE_PASSWORD_UPDATES_REQUIRES, new Integer(18));
        cecOperatingStateMapping.put(CECState.STATE_ERROR,new Integer(22));
        
    }
    
    /**
     * Ten CEC states have DetailedState entries. Operating, standby, power off, power off in
     * progress and initializing have none. Error terminated and recovery share 12.
     */
    private void initCECDetailedStateMap()
    {
        cecDetailedStateMapping.put(CECState.STATE_SERVICE_PROCESSOR_FAILOVER, new Integer(8));
        cecDetailedStateMapping.put(CECState.STATE_NO_CONNECTION, new Integer(0));
        cecDetailedStateMapping.put(CECState.STATE_FAILED_AUTHENTICATION, new Integer(0));
        cecDetailedStateMapping.put(CECState.STATE_ERROR_TERMINATED,new Integer(12));   
        cecDetailedStateMapping.put(CECState.STATE_ERROR_DUMP_IN_PROGRESS,new Integer(7)); 
        cecDetailedStateMapping.put(CECState.STATE_RECOVERY,new Integer(12));
        cecDetailedStateMapping.put(CECState.STATE_VERSION_MISMATCH, new Integer(6));
        cecDetailedStateMapping.put(CECState.STATE_INCOMPLETE, new Integer(14));
        
        cecDetailedStateMapping.put(CECState.STATE_PASSWORD_UPDATES_REQUIRES, new Integer(9));
        cecDetailedStateMapping.put(CECState.STATE_ERROR, new Integer(0));
    }
    
    /**
     * CEC health table, covering all fifteen states of the operating table. The normal power
     * states map to 1; failover and password updates map to 2; no connection and failed
     * authentication map to 0; version mismatch maps to 4; the remaining error states map to 5.
     */
    private void initCECHealthStateMap()
    {
        cecHealthStateMapping.put(CECState.STATE_OPERATING, new Integer(1));
        cecHealthStateMapping.put(CECState.STATE_STANDBY, new Integer(1));
        cecHealthStateMapping.put(CECState.STATE_POWER_OFF, new Integer(1));
        cecHealthStateMapping.put(CECState.STATE_SERVICE_PROCESSOR_FAILOVER, new Integer(2));
        cecHealthStateMapping.put(CECState.STATE_POWER_OFF_IN_PROGRESS, new Integer(1));
        cecHealthStateMapping.put(CECState.STATE_INITIALIZING, new Integer(1));
        cecHealthStateMapping.put(CECState.STATE_NO_CONNECTION, new Integer(0));
        cecHealthStateMapping.put(CECState.STATE_FAILED_AUTHENTICATION, new Integer(0));
        cecHealthStateMapping.put(CECState.STATE_INCOMPLETE, new Integer(5));
        cecHealthStateMapping.put(CECState.STATE_VERSION_MISMATCH, new Integer(4));
        cecHealthStateMapping.put(CECState.STATE_ERROR_TERMINATED,new Integer(5));
        cecHealthStateMapping.put(CECState.STATE_ERROR_DUMP_IN_PROGRESS,new Integer(5));
        cecHealthStateMapping.put(CECState.STATE_RECOVERY,new Integer(5));
        
        cecHealthStateMapping.put(CECState.STATE_ERROR, new Integer(5));
        
        cecHealthStateMapping.put(CECState.STATE_PASSWORD_UPDATES_REQUIRES, new Integer(2));
        
    }

    /**
     * Builds a new CEC transformer typed as TYPE_PHYSICAL_SERVER, with ObjectType Server. Its
     * cells mirror the frame transformer but read CECProperty names, and it adds a platform role
     * and a version taken from firmware.
     */
    protected DataModelTransformer getCECToServerTransformer() {
        DataModelTransformer transformer = new DataModelTransformerImpl(PEntityType.TYPE_PHYSICAL_SERVER.makeObjectType(), PEntityType.TYPE_PHYSICAL_SERVER.makeResourceType());

        // add fixed values
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, OBJECT_TYPE, "Server", "String", null));      
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, ARCHITECTURE, "ppc64", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, MANUFACTURER, "IBM", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, PLATFORM_MANAGER_TYPE, "DPSM", "String", null));

        // global list destined keys
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, DISPLAY_NAME, new DataModelPropertyCellImpl(CECProperty.CEC_DISPLAY_NAME.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, NAME, new DataModelPropertyCellImpl(CECProperty.CEC_NAME.name(), true)));
        // Uses the same hyphen-or-asterisk pattern on CEC_NAME, with the three keys in the same
        // order as the frame split.
        transformer.addTransformerCell(new DataModelTransformerCellSplit(true, new String[]{MACHINE_TYPE, MODEL, SERIAL_NUMBER}, "\\-|\\*", new DataModelPropertyCellImpl(CECProperty.CEC_NAME.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellConverter(true, OPERATING_STATE, new Integer("1"), new DataModelPropertyCellImpl(CECProperty.CEC_STATE.name(), true)));
        // Unlike the frame cell, this detailed-state cell is given two property names, CEC_STATE
        // and DEFRAG_STATE.
        transformer.addTransformerCell(new DataModelTransformerCellConverter(true, DETAILED_STATE, null, new DataModelPropertyCellImpl(CECProperty.CEC_STATE.name(), CECProperty.DEFRAG_STATE.name(), true)));
        // For example, a CEC in STATE_RECOVERY is listed in the health table as 5, and one in
        // STATE_NO_CONNECTION as 0.
        transformer.addTransformerCell(new DataModelTransformerCellMapping(true, HEALTH_STATE, cecHealthStateMapping, new Integer("0"), new DataModelPropertyCellImpl(CECProperty.CEC_STATE.name(), true)));
        
        // global list hidden keys
        transformer.addTransformerCell(new DataModelTransformerCellCapabilities(true, HYPERVISOR_PLATFORM_TAGS, cecCapNameAndExpectedValues));
        // Marks the CEC as HostPlatform; the LPAR transformer writes VirtualContainer under the
        // same key.
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, HYPERVISOR_PLATFORM_ROLE, "HostPlatform", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, HYPERVISOR_PLATFORM_TYPE, "8", "Integer", null));
        // The version is read from the FSP_FIRMWARE_VERISON property instead of a constant.
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, HYPERVISOR_PLATFORM_VERSION, new DataModelPropertyCellImpl(CECProperty.FSP_FIRMWARE_VERISON.name(), true)));
        
        // The returned transformer holds fourteen cells.
        return transformer;
    }
    
    /**
     * Nine partition states. The two migrating states share 9, and STATE_RUNNING and
     * STATE_HARDWARE_DISCOVERY share 8.
     */
    private void initLparOperatingStateMap() {
        lparOperatingStateMapping.put(PartitionState.STATE_RUNNING, new Integer(8));
        lparOperatingStateMapping.put(PartitionState.STATE_NOT_ACTIVATED, new Integer(5));
        lparOperatingStateMapping.put(PartitionState.STATE_MIGRATING_NOT_ACTIVE, new Integer(9));
        lparOperatingStateMapping.put(PartitionState.STATE_MIGRATING_RUNNING, new Integer(9));
        lparOperatingStateMapping.put(PartitionState.STATE_SHUTTING_DOWN, new Integer(13));
        lparOperatingStateMapping.put(PartitionState.STATE_OPEN_FIRMWARE, new Integer(18));
        lparOperatingStateMapping.put(PartitionState.STATE_HARDWARE_DISCOVERY, new Integer(8));
        lparOperatingStateMapping.put(PartitionState.STATE_ERROR, new Integer(22));
        lparOperatingStateMapping.put(PartitionState.STATE_NOT_AVAILABLE, new Integer(1));
    }

    /**
     * Only four partition states have DetailedState entries: open firmware 10, hardware discovery
     * 11, and error and not available both 0.
     */
    private void initLparDetailedStateMap() {
        lparDetailedStateMapping.put(PartitionState.STATE_OPEN_FIRMWARE, new Integer(10));
        lparDetailedStateMapping.put(PartitionState.STATE_HARDWARE_DISCOVERY, new Integer(11));
        lparDetailedStateMapping.put(PartitionState.STATE_ERROR, new Integer(0));
        lparDetailedStateMapping.put(PartitionState.STATE_NOT_AVAILABLE, new Integer(0));
    }

    /**
     * Partition health table, looked up by the LPAR transformer. Not activated and not available
     * map to 0, error maps to 4, and the other six states map to 1.
     */
    private void initLparHealthStateMap() {
        lparHealthStateMapping.put(PartitionState.STATE_RUNNING, new Integer(1));
        lparHealthStateMapping.put(PartitionState.STATE_NOT_ACTIVATED, new Integer(0));
        lparHealthStateMapping.put(PartitionState.STATE_MIGRATING_NOT_ACTIVE, new Integer(1));
        lparHealthStateMapping.put(PartitionState.STATE_MIGRATING_RUNNING, new Integer(1));
        lparHealthStateMapping.put(PartitionState.STATE_SHUTTING_DOWN, new Integer(1));
        lparHealthStateMapping.put(PartitionState.STATE_OPEN_FIRMWARE, new Integer(1));
        lparHealthStateMapping.put(PartitionState.STATE_HARDWARE_DISCOVERY, new Integer(1));
        lparHealthStateMapping.put(PartitionState.STATE_ERROR, new Integer(4));
        lparHealthStateMapping.put(PartitionState.STATE_NOT_AVAILABLE, new Integer(0));
    }
    
    /**
     * Eight CEC capability names, each mapped to a PHYP>-prefixed string. The part after the
     * prefix does not always match the key. For example, FSP_POWER_SAVING_CAPABLE maps to
     * PHYP>POWER_SAVING_CAPABLE, while PHYP_REMOTE_RESTART_CAPABLE keeps PHYP_ in its value.
     */
    private void initCECCapNameAndExpectedValueMap() {
        cecCapNameAndExpectedValues.put("FSP_POWER_SAVING_CAPABLE", "PHYP>POWER_SAVING_CAPABLE");
        cecCapNameAndExpectedValues.put("PHYP_INACTIVE_LPAR_MIGRATION_SUPPORTED", "PHYP>INACTIVE_LPAR_MIGRATION_SUPPORTED");
        cecCapNameAndExpectedValues.put("PHYP_ACTIVE_LPAR_MIGRATION_SUPPORTED", "PHYP>ACTIVE_LPAR_MIGRATION_SUPPORTED");
        cecCapNameAndExpectedValues.put("PHYP_SHARED_PROCESSOR_POOL_SUPPORTED", "PHYP>SHARED_PROCESSOR_POOL_SUPPORTED");
        cecCapNameAndExpectedValues.put("PHYP_MEMORY_POOL_CAPABLE", "PHYP>MEMORY_POOL_CAPABLE");
        cecCapNameAndExpectedValues.put("PHYP_HIBERNATION_CAPABLE", "PHYP>HIBERNATION_CAPABLE");
        cecCapNameAndExpectedValues.put("LPAR_POWER_MGMT_CAPABLE", "PHYP>LPAR_POWER_MGMT_CAPABLE");
        cecCapNameAndExpectedValues.put("PHYP_REMOTE_RESTART_CAPABLE", "PHYP>PHYP_REMOTE_RESTART_CAPABLE");
        
    } 
    
    /**
     * Two partition capabilities, both with PHYP>-prefixed values.
     */
    private void initLPARCapNameAndExpectedValueMap() {
        lparCapNameAndExpectedValues.put("HIBERNATION_CAPABLE", "PHYP>HIBERNATION_CAPABLE");
        lparCapNameAndExpectedValues.put("REMOTE_RESTART_CAPABLE", "PHYP>REMOTE_RESTART_CAPABLE");
    }
    
    
    private void initFrameCapNameAndExpectedValueMap() {
    } 
    

    /**
     * Builds a new partition transformer typed as TYPE_VIRTUAL_SERVER. It uses ObjectType Server
     * just as the CEC does, so the object and resource types, not ObjectType, tell a partition
     * apart from a physical server.
     */
    protected DataModelTransformer getLparToVirtualServerTransformer() {
        DataModelTransformer transformer = new DataModelTransformerImpl(PEntityType.TYPE_VIRTUAL_SERVER.makeObjectType(), PEntityType.TYPE_VIRTUAL_SERVER.makeResourceType());

        // add fixed values
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, OBJECT_TYPE, "Server", "String", null));      
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, ARCHITECTURE, "ppc64", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, MANUFACTURER, "IBM", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, PLATFORM_MANAGER_TYPE, "DPSM", "String", null));
        
        // global list destined keys
        transformer.addTransformerCell(new DataModelTransformerCellMapping(true, HEALTH_STATE, lparHealthStateMapping, new Integer("0"), new DataModelPropertyCellImpl(LPARProperty.PARTITION_STATE.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, HYPERVISOR_PLATFORM_ROLE, "VirtualContainer", "String", null));
        transformer.addTransformerCell(new DataModelTransformerCellAdd(true, HYPERVISOR_PLATFORM_TYPE, "8", "Integer", null));
        // DisplayName comes from the NAME property, while Name and the split below both come from
        // INTERNAL_NAME.
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, DISPLAY_NAME, new DataModelPropertyCellImpl(LPARProperty.NAME.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, VIRTUAL_SYSTEM_TYPE, new DataModelPropertyCellImpl(LPARProperty.PARTITION_TYPE.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, OS_VERSION, new DataModelPropertyCellImpl(LPARProperty.OS_VERSION.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellSimple(true, NAME, new DataModelPropertyCellImpl(LPARProperty.INTERNAL_NAME.name(), true)));
        // Four keys this time, with VMID first. Under the same hyphen-or-asterisk pattern, an
        // INTERNAL_NAME of A-B-C*D splits into the four pieces A, B, C and D.
        transformer.addTransformerCell(new DataModelTransformerCellSplit(true, new String[]{VMID, MACHINE_TYPE, MODEL, SERIAL_NUMBER}, "\\-|\\*", new DataModelPropertyCellImpl(LPARProperty.INTERNAL_NAME.name(), true)));
        transformer.addTransformerCell(new DataModelTransformerCellConverter(true, OPERATING_STATE, new Integer("1"), new DataModelPropertyCellImpl(LPARProperty.PARTITION_STATE.name(), true)));
        // Produces VirtualServerUniqueID from MAC_ADDR_BASE, with null passed where the
        // operating-state cell passes its Integer.
        transformer.addTransformerCell(new DataModelTransformerCellConverter(true, VIRTUAL_SERVER_UNIQUE_ID, null, new DataModelPropertyCellImpl(LPARProperty.MAC_ADDR_BASE.name(), true)));
        // This cell and the next pass false both as the first argument and as the property cell's
        // last argument; every other cell in this class passes true in both places. DetailedState
        // here reads PARTITION_STATE together with REMOTE_RESTART_STATUS.
        transformer.addTransformerCell(new DataModelTransformerCellConverter(false, DETAILED_STATE, null, new DataModelPropertyCellImpl(LPARProperty.PARTITION_STATE.name(), 
                                                                        LPARProperty.REMOTE_RESTART_STATUS.name(), false)));
        // Reads REMOTE_RESTART_STATUS on its own, the same property the detailed-state cell above
        // uses as its second input.
        transformer.addTransformerCell(new DataModelTransformerCellConverter(false, REMOTE_RESTART_STATUS, null, 
                                                                            new DataModelPropertyCellImpl(LPARProperty.REMOTE_RESTART_STATUS.name(), false)));
        
        // global list hidden keys
        transformer.addTransformerCell(new DataModelTransformerCellCapabilities(true, HYPERVISOR_PLATFORM_TAGS, lparCapNameAndExpectedValues));

        // The returned transformer holds seventeen cells, the last being the capabilities cell
        // with the two-entry partition table.
        return transformer;
    }
    
    
    /**
     * Running the class directly does nothing: the body is empty, so it neither creates the
     * instance nor fills any map.
     */
    public static void main(String[] args) {
    }
}
