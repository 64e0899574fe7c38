/*
 * Shared string constants for event handling: property-set keys, resource and object type names,
 * property names, relationship names and relocation codes. The class has no behavior. Each value
 * is a compile-time constant, so it is copied into the code that uses it, and that code must be
 * recompiled when a value here changes.
 */
package com.ibm.dpsm.event.constants;

public class EventManagementConstants {

    public static final String OLD_PROPERTYSET = "old";
    public static final String NEW_PROPERTYSET = "new";
    public static final String CHANGED_PROPERTY_SET = "changed";
    /**
     * A type is named here by its fully qualified string, so this class needs no compile-time
     * dependency on that type.
     */
    public static final String MEP_TYPE_NAME = "com.ibm.usmi.services.manageableendpoint.IManageableEndpoint";
    /**
     * Keys are matched case-sensitively by String.equals, so USER_DEFINED_NAME and Name below are
     * unrelated keys despite similar meaning.
     */
    public static final String RESOURCE_USERDEFINEDNAME = "USER_DEFINED_NAME";
	public static final String RESOURCE_USERDEFINEDFRAMENUMBER = "FRAME_NUMBER";
	public static final String CONSUMER_DISCOVERY = "DISCOVERY";
	public static final String OBJECT_FRAME = "IBMHSC_Frame";
	/**
	 * State, OperationalState and OperatingState are three distinct keys; using one for another
	 * finds nothing.
	 */
	public static final String STATE = "State" ;
	public static final String OPERATIONAL_STATE = "OperationalState";
	public static final String INTERNAL_NAME = "INTERNAL_NAME";
	public static final String FRAME_MTMS = "FrameMTMS";
	
	//Property and Relationship set
	public static final String RESOURCE_NAME = "Name";
	public static final String RESOURCE_TYPE_SERVER = "Server";
	public static final String RESOURCE_TYPE_POWERUNIT = "PowerUnit";
	
	
	//VS management
		
	public static final String OBJECT_COMPUTERSYSTEM = "IBMHSC_ComputerSystem";
	public static final String OBJECT_PARTITION = "IBMHSC_Partition";
	/**
	 * Same text as RELATIONSHIP_TYPE_HOSTS, so a comparison with either constant matches the same
	 * value, but editing one does not change the other.
	 */
	public static final String HOSTS = "hosts";
	public static final String DISPLAY_NAME = "DisplayName";
	public static final String MODEL = "Model";
	public static final String MACHINE_TYPE = "MachineType";
	public static final String SERIAL_NUMBER = "SerialNumber";
	public static final String PERFORMS = "performs";
	
	public static final String SYSTEM_ROLE = "SystemRole";
	public static final String VIRTUAL_CONTAINER = "VirtualContainer";
	public static final String VIRTUAL = "Virtual";
	public static final String DETAILED_STATE = "DetailedState";
	public static final String VMID = "VMID";
	public static final String OPERATING_STATE = "OperatingState";
	
	public static final String RELATIONSHIP_TYPE_SLOT = "Slot";
	public static final String RELATIONSHIP_TYPE_ASSIGNED_TO = "assignedTo";
	public static final String RELATIONSHIP_TYPE_USES = "uses";
	public static final String RELATIONSHIP_TYPE_HOSTS = "hosts";
	/**
	 * Same text as DEFINED_USING below; the two must be kept equal by hand if either changes.
	 */
	public static final String RELATIONSHIP_TYPE_DEFINED_USING = "definedUsing";
	public static final String RELATIONSHIP_TYPE_CONTAINS = "contains";
	
	
	public static final String RESOURCE_TYPE_LOGICAL_DEVICE = "LogicalDevice";
	public static final String RESOURCE_TYPE_LOGICAL_VOLUME = "LogicalVolume";
	public static final String RESOURCE_TYPE_PORT_CONTROLLER = "PortController";
	public static final String RESOURCE_TYPE_FCPORT = "FCPort";
	public static final String RESOURCE_TYPE_PHYSICAL_ELEMENT = "PhysicalElement";
	public static final String RESOURCE_TYPE_STORAGE_EXTENT = "StorageExtent";
	/**
	 * Same text as VIRTUAL_SYSTEM_SETTINGS below, so either constant matches this resource type.
	 */
	public static final String RESOURCE_TYPE_VIRTUAL_SYSTEM_SETTINGS = "VirtualSystemSettings";
	public static final String RESOURCE_TYPE_LAN_END_POINT = "LANEndpoint";
	public static final String RESOURCE_TYPE_VLAN_END_POINT = "VLANEndpoint";
	public static final String RESOURCE_TYPE_SCSI_PROTOCOL_END_POINT = "SCSIProtocolEndpoint";
	
	
	
	/**
	 * Relocation codes are strings, not numbers: compare with equals, for example
	 * "1".equals(value) for a source, never by parsing.
	 */
	public static final String VIRTUAL_SERVER_RELOCATION_NONE = "0";
	public static final String VIRTUAL_SERVER_RELOCATION_SOURCE = "1";
	public static final String VIRTUAL_SERVER_RELOCATION_TARGET = "2";
	public static final String VIRTUAL_SERVER_RELOCATION = "VirtualServerRelocation";
	public static final String VIRTUAL_SERVER_UNIQUE_ID = "VirtualServerUniqueID";
	public static final String VIRTUAL_SYSTEM_TYPE = "VirtualSystemType";
	public static final String NAMING_RULES_CHANGED = "NamingRulesChanged";
	public static final String OID = "OID";
	/**
	 * Lower-case text that matches what Boolean.toString produces.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String MANUFACTURER = "Manufacturer";
	public static final String DEFINED_USING = "definedUsing";
	public static final String VIRTUAL_SYSTEM_SETTINGS = "VirtualSystemSettings";
}
