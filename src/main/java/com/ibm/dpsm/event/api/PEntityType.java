package com.ibm.dpsm.event.api;

import java.util.Vector;

/** 
 * This enum lists the types of Power Entities that
 * can be supported by the DPSM APIs.  
 * 
 */
public enum PEntityType {
    /**
     * Indicates a physical server
     */
    TYPE_PHYSICAL_SERVER("Type=Server;Virtual=false;HMCType=IBMHSC_ComputerSystem"),

    /**
     * Indicates a virtual server
     */
    TYPE_VIRTUAL_SERVER("Type=Server;Virtual=true;HMCType=IBMHSC_Partition"),
    
    /**
     * Indicates a backing frame that supports cages 
     */
    TYPE_SYSTEM_FRAME("Type=ComputerSystem;HMCType=IBMHSC_Frame"),
    
    /**
     * Indicates a physical frame
     */
    TYPE_PHYSICAL_FRAME("Type=PhysicalFrame;HMCType=IBMHSC_Frame"),
    
    /**
     * Indicates a power unit in a cage 
     */
    TYPE_POWERUNIT_FRAME("Type=PowerUnit;HMCType=IBMHSC_Frame"),
    
    /**
     * Indicates a power supply in a cage
     */
    TYPE_POWERSUPPLY_FRAME("Type=PowerSupply;HMCType=IBMHSC_Frame"),
    
    /**
     * Indicates a Rack in a cage
     */
    TYPE_RACK_FRAME("Type=Rack;HMCType=IBMHSC_Frame"),

    /**
     * Indicates a chassis in a cage
     */
    TYPE_CAGE("Type=Chassis;HMCType=IBMHSC_Cage"),
    
    /**
     * Indicates a connection to an ASMI management controller
     */
    TYPE_CONTROLLER_CONNECTION("Type=ManagementController;HMCType=IBMHSC_Connection"),
    
    /**
     * Indicates an connection proxy endpoint for an ASMI management controller connection
     */
    TYPE_ENDPOINT_CONNECTION("Type=IPEndPoint;HMCType=IBMHSC_Connection"),
    
    /**
     * Indicates a remote service access point for an ASMI management controller connection
     */
    TYPE_SERVICE_CONNECTION("Type=RemoteServiceAccessPoint;HMCType=IBMHSC_Connection"),
    
    
    /**
     * Indicates a virtual SCSI controller
     */
    TYPE_PARALLEL_VIRTUAL_SCSI("Type=ParallelController;ObjectType=VirtualSCSI;HMCType=IBMHSC_VirtualSCSI"),
    
    /**
     * Indicates a physical port for a virtual SCSI controller
     */
    TYPE_SPIPORT_VIRTUAL_SCSI("Type=SPIPort;HMCType=IBMHSC_VirtualSCSI"),
    
    /**
     * Indicates a virtual adapter that can be attached to a controller
     */
    TYPE_ENDPOINT_VIRTUAL_SCSI("Type=SCSIEndPoint;ConnectionType=Parallel SCSI;HMCType=IBMHSC_VirtualSCSI"),
    
    /**
     * Indicates an I/O drawer
     */
   TYPE_IO_DRAWER("Type=IODrawer;HMCType=IBMHSC_IODrawer"),
   
   /**
    * Indicates an I/O device pool
    */
   TYPE_IOP_GROUP("Type=ResourcePool;HMCType=IBMHSC_IOPGroup"),
   
   /**
    * Indicates a bus within an I/O pool
    */
   TYPE_PCI_BUS("Type=PCIBridge;HMCType=IBMHSC_PCIBus"),
   
   /**
    * Indicates a PCI slot within an I/O pool
    */
   TYPE_PCI_SLOT("Type=PCIDevice;HMCType=IBMHSC_PCISlot"),
   
   /**
    * Indicates a connection to an HMC management controller
    */
   TYPE_MANAGEMENT_CONTROLLER_CONNECTION("Type=ManagementController;HMCType=IBMHSC_Connection"),
   
   /**
    * Indicates a connection proxy endpoint for an HMC management controller connection
    */
   TYPE_IPENDPOINT_CONNECTION("Type=IPEndPoint;HMCType=IBMHSC_Connection"),
   
   /**
    * Indicates a remote service access point for an HMC management controller connection
    */
   TYPE_REMOTESERVICE_ACCESSPOINT_CONNECTION("Type=RemoteServiceAccessPoint;HMCType=IBMHSC_Connection"),
   
   /**
    * Indicates a system profile
    */
   TYPE_SYSTEM_PROFILE("Type=SystemProfile;HMCType=IBMHSC_SystemProfile"),
   
   /**
    * Indicates a virtual server profile
    */
   TYPE_VIRTUAL_SERVER_PROFILE("Type=VirtualSystemSetting;HMCType=IBMHSC_LparProfile"),
   
   /**
    * Indicates allocation settings for a virtual server profile
    */
   TYPE_RESOURCE_ALLOCATION_SETTING("Type=ResourceAllocationSetting;HMCType=IBMHSC_LparProfile"),

    /**
     * Indicates a virtual fibre channel controller
     */
    TYPE_PARALLEL_VIRTUAL_FC("Type=ParallelController;ObjectType=VirtualFC;HMCType=IBMHSC_VirtualFC"),
    
    /**
     * Indicates a physical port for a virtual fibre channel controller
     */
    TYPE_SPIPORT_VIRTUAL_FC("Type=SPIPort;HMCType=IBMHSC_VirtualFC"),
    
    /**
     * Indicates a virtual fibre channel adapter that can be attached to a controller
     */
    TYPE_ENDPOINT_VIRTUAL_FC("Type=SCSIEndPoint;ConnectionType=FibreChannel;HMCType=IBMHSC_VirtualFC"),

    /**
     * Indicates a virtual VASI controller
     */
    TYPE_VIRTUAL_VASI("Type=Controller;ObjectType=VirtualVASI;HMCType=IBMHSC_VirtualVASI"),

    /**
     * Indicates a virtual serial controller
     */
    TYPE_VIRTUAL_SERIAL_CONTROLLER("Type=SerialController;ObjectType=VirtualSerial;HMCType=IBMHSC_VirtualSerial"),
    
    /**
     * Indicates a virtual serial logical port
     */
    TYPE_VIRTUAL_SERIAL_LOGICAL_PORT("Type=LogicalPort;HMCType=IBMHSC_VirtualSerial"),
    
    /**
     * Indicates a virtual serial protocol endpoint
     */
    TYPE_VIRTUAL_SERIAL_PROTOCOL_ENDPOINT("Type=ProtocolEndpoint;HMCType=IBMHSC_VirtualSerial"),
    
    /**
     * Indicates a virtual SMCA
     */
    TYPE_VIRTUAL_SMCA("Type=Controller;ObjectType=VirtualSMCA;HMCType=IBMHSC_VirtualSMCA"),

    /**
     * Indicates an SNI adapter
     */
    TYPE_SNI_ADAPTER("Type=Controller;ObjectType=SNIAdapter;HMCType=IBMHSC_SNIAdapter"),

    /**
     * Indicates a virtual switch
     */
    TYPE_VSWITCH("Type=Switch;HMCType=IBMHSC_Switch"),

    /**
     * Indicates a VLAN
     */
    TYPE_VLAN("Type=NetworkVLAN;HMCType=IBMHSC_VLAN"),
    
    /**
     * Indicates a virtual ethernet port
     */
    TYPE_VIRTUAL_ETHERNET_PORT("Type=EthernetPort;HMCType=IBMHSC_VirtualEthernet"),

    /**
     * Indicates a virtual ethernet LAN endpoint
     */
    TYPE_VIRTUAL_ETHERNET_LAN_ENDPOINT("Type=LANEndpoint;HMCType=IBMHSC_VirtualEthernet"),

    /**
     * Indicates a virtual ethernet VLAN endpoint
     */
    TYPE_VIRTUAL_ETHERNET_VLAN_ENDPOINT("Type=VLANEndPoint;HMCType=IBMHSC_VirtualEthernet"),

    /**
     * Indicates a virtual ethernet VLAN endpoint setting
     */
    TYPE_VIRTUAL_ETHERNET_VLAN_ENDPOINT_SETTING("Type=VLANEndPointSetting;HMCType=IBMHSC_VirtualEthernet"),

    /**
     * Indicates an HCA port controller
     */
    TYPE_HCA_PORT_CONTROLLER("Type=PortController;HMCType=IBMHSC_HCAAdapter"),

    /**
     * Indicates a physical port for an HCA
     */
    TYPE_HCA_PORT_PHYSICAL("Type=EthernetPort;PortType=HCAPhysicalPort;HMCType=IBMHSC_HCAAdapter"),

    /**
     * Indicates the GUID for an HCA
     */
    TYPE_HCA_GUID("Type=EthernetPort;PortType=IBMHSC_HCAGUID") ,

    /**
     * Indicates an HEA port controller
     */
    TYPE_HEA_PORT_CONTROLLER("Type=PortController;HMCType=IBMHSC_HEA"),

    /**
     * Indicates an HEA port group
     */
    TYPE_HEA_PORT_GROUP("Type=PortGroup;HMCType=IBMHSC_HEA"),

    /**
     * Indicates a physical port for an HEA
     */
    TYPE_HEA_PORT_PHYSICAL("Type=EthernetPort;PortType=HEAPhysicalPort;HMCType=IBMHSC_HEA"),

    /**
     * Indicates an adapter port for an HEA
     */
    TYPE_LOGICAL_PORT("Type=EthernetPort;PortType=HEALogicalPort;HMCType=IBMHSC_LogicalPort"),

    /**
     * Indicates LHEA resource allocation setting
     */
    TYPE_LHEA("Type=ResourceAllocationSetting;HMCType=IBMHSC_LHEA"),

    /**
     * Indicates a IOFailoverPool
     */
    TYPE_IOFAILOVERPOOL("Type=ResourcePool;ResourceType=I/O Device;HMCType=IBMHSC_IOFailOverPool"),

    /**
     * Indicates a failover pool for a PCI slot
     */
    TYPE_PCI_IOFAILOVERPOOL("Type=PCIDevice;HMCType=IBMHSC_IOFailOverPool"),

    /**
     * Indicates a serial optiConnect cluster
     */
    TYPE_HSL_OPTI_CONNECT("Type=Cluster;ObjectType=IBMHSC_HSLOptiConnect"),
    
    /**
     * Indicates a WLM cluster
     */
    TYPE_WLM_CLUSTER("Type=Cluster;ObjectType=WLMCluster;HMCType=IBMHSC_WLMCluster"),
    
    /**
     * Indicates a virtual optiConnect cluster
     */
    TYPE_VIRTUAL_OPTI_CONNECT("Type=Cluster;ObjectType=VirtualOptiConnect;HMCType=IBMHSC_VirtualOptiConnect"),

    /**
     * Indicates system memory for a server
     */
    TYPE_COMPUTER_SYSTEM_MEMORY("Type=Memory;HMCType=IBMHSC_ComputerSystem"),

    /**
     * Indicates system memory pool
     */
    TYPE_MEM_POOL("Type=ResourcePool;ResourceType=Memory;HMCType=IBMHSC_MemPool"),
    
    /**
     * Indicates virtual server memory settings
     */
    TYPE_MEM_POOL_SETTING("Type=ResourceAllocationSetting;HMCType=IBMHSC_MemPool"),

    /**
     * Indicates system processor pool
     */
    TYPE_PROC_SHARED_POOL("Type=ResourcePool;ResourceType=Processor;HMCType=IBMHSC_SharedProcPool"),
    
    /**
     * Indicates virtual server processor settings
     */
    TYPE_PROC_SHARED_POOL_SETTING("Type=ResourceAllocationSetting;HMCType=IBMHSC_SharedProcPool"),

    /**
     * Indicates an undefined type
     */
    TYPE_UNDEFINED("Type=Undefined;HMCType=IBMHSC_Undefined");

    /**
     * Descriptor of semicolon-separated Key=Value pairs, set once per constant. Descriptors need
     * not be unique. TYPE_CONTROLLER_CONNECTION and TYPE_MANAGEMENT_CONTROLLER_CONNECTION hold the
     * same string, as do TYPE_ENDPOINT_CONNECTION with TYPE_IPENDPOINT_CONNECTION and
     * TYPE_SERVICE_CONNECTION with TYPE_REMOTESERVICE_ACCESSPOINT_CONNECTION, so the string alone
     * cannot be mapped back to one constant.
     */
    private String value = null;
    
    private PEntityType(String v){
        value = v;
    }
    
    public String getValue() {
    	return value;
    }
    
    /**
     * Returns the text after the first "Type=" up to the next ";" or the end, e.g. "Server" for
     * TYPE_PHYSICAL_SERVER. Only the first match is used, so every descriptor must begin with
     * "Type="; otherwise the search would land inside a later key such as "HMCType=" or
     * "ObjectType=". With no "Type=" at all the result is "Undefined", which TYPE_UNDEFINED also
     * yields.
     */
    public String makeResourceType() {
    	String val = this.getValue();
    	String type = "Undefined";
    	int i = val.indexOf("Type=");
    	if (i >= 0) {
    		// Step past the key itself so the substring starts at the value; j then marks where
    		// the value ends.
    		i += "Type=".length();
    		int j = val.indexOf(";",i);
    		if (j >= 0) {
    			type = val.substring(i,j);
    		} else {
    			type = val.substring(i);
    		}
    	}   	
    	return type;
    }
    
    
    /**
     * Same scan for "HMCType=", e.g. "IBMHSC_Cage" for TYPE_CAGE. TYPE_HCA_GUID and
     * TYPE_HSL_OPTI_CONNECT carry no HMCType key and return "Undefined", while TYPE_UNDEFINED
     * returns "IBMHSC_Undefined".
     */
    public String makeObjectType() {
    	String val = this.getValue();
    	String type = "Undefined";
    	int i = val.indexOf("HMCType=");
    	if (i >= 0) {
    		i += "HMCType=".length();
    		int j = val.indexOf(";",i);
    		if (j >= 0) {
    			type = val.substring(i,j);
    		} else {
    			type = val.substring(i);
    		}
    	}   	
    	return type;
    }
    
    /**
     * Every constant, in declaration order. The lookups below scan only this array, so a new
     * constant must be added here too, and their results come back in this order.
     */
    private static PEntityType[] typelist = new PEntityType[] {
        TYPE_PHYSICAL_SERVER,
        TYPE_VIRTUAL_SERVER,
        TYPE_SYSTEM_FRAME,
        TYPE_PHYSICAL_FRAME,
        TYPE_POWERUNIT_FRAME,
        TYPE_POWERSUPPLY_FRAME,
        TYPE_RACK_FRAME,
        TYPE_CAGE, 
        TYPE_CONTROLLER_CONNECTION,
        TYPE_ENDPOINT_CONNECTION,
        TYPE_SERVICE_CONNECTION,
        TYPE_PARALLEL_VIRTUAL_SCSI,
        TYPE_SPIPORT_VIRTUAL_SCSI,
        TYPE_ENDPOINT_VIRTUAL_SCSI, 
        TYPE_IO_DRAWER, 
        TYPE_IOP_GROUP, 
        TYPE_PCI_BUS,
        TYPE_PCI_SLOT,
        TYPE_MANAGEMENT_CONTROLLER_CONNECTION,
        TYPE_IPENDPOINT_CONNECTION,
        TYPE_REMOTESERVICE_ACCESSPOINT_CONNECTION,
        TYPE_SYSTEM_PROFILE,
        TYPE_VIRTUAL_SERVER_PROFILE,
        TYPE_RESOURCE_ALLOCATION_SETTING,
        TYPE_PARALLEL_VIRTUAL_FC,
        TYPE_SPIPORT_VIRTUAL_FC,
        TYPE_ENDPOINT_VIRTUAL_FC,
        TYPE_VIRTUAL_VASI,
        TYPE_VIRTUAL_SERIAL_CONTROLLER,
        TYPE_VIRTUAL_SERIAL_LOGICAL_PORT,
        TYPE_VIRTUAL_SERIAL_PROTOCOL_ENDPOINT,
        TYPE_VIRTUAL_SMCA,
        TYPE_SNI_ADAPTER,
        TYPE_VSWITCH,
        TYPE_VLAN,
        TYPE_VIRTUAL_ETHERNET_PORT,
        TYPE_VIRTUAL_ETHERNET_LAN_ENDPOINT,
        TYPE_VIRTUAL_ETHERNET_VLAN_ENDPOINT,
        TYPE_VIRTUAL_ETHERNET_VLAN_ENDPOINT_SETTING,
        TYPE_HCA_PORT_CONTROLLER,
        TYPE_HCA_PORT_PHYSICAL,
        TYPE_HCA_GUID,
        TYPE_HEA_PORT_CONTROLLER,
        TYPE_HEA_PORT_GROUP,
        TYPE_HEA_PORT_PHYSICAL,
        TYPE_LOGICAL_PORT,
        TYPE_LHEA,
        TYPE_IOFAILOVERPOOL,
        TYPE_PCI_IOFAILOVERPOOL,
        TYPE_HSL_OPTI_CONNECT,
        TYPE_WLM_CLUSTER,
        TYPE_VIRTUAL_OPTI_CONNECT,
        TYPE_COMPUTER_SYSTEM_MEMORY,
        TYPE_MEM_POOL,
        TYPE_MEM_POOL_SETTING,
        TYPE_PROC_SHARED_POOL,
        TYPE_PROC_SHARED_POOL_SETTING,
        TYPE_UNDEFINED
    };
    
    /**
     * Return an array of all the Power Entity types that can be associated with Power Entities.
     * @return
     * 			PEntityType[]  
     */
    public static PEntityType[] makeAllTypesList() {
    	// Returns the shared array itself, not a copy; callers must not write to it, since every
    	// later lookup reads the same array.
    	return typelist;
    }
    
    /**
     * Returns every type whose resource type equals the argument exactly, case included. Several
     * types can match: "ManagementController" gives TYPE_CONTROLLER_CONNECTION, then
     * TYPE_MANAGEMENT_CONTROLLER_CONNECTION. An unknown or null argument gives an empty array,
     * never null.
     */
    public static PEntityType[] makeAllElementTypesFromResourceType(String resourceType) {
    	Vector<PEntityType> v = new Vector<PEntityType>();
    	PEntityType[] all = makeAllTypesList();
    	for (int i=0; i<all.length; i++) {
    		if (all[i].makeResourceType().equals(resourceType)) {
    			v.addElement(all[i]);
    		}
    	}
    	// Sized to the match count, so the array has length 0 when nothing matched.
    	PEntityType[] result = new PEntityType[v.size()];
    	for (int i=0; i<result.length; i++) {
    		result[i] = v.elementAt(i);
    	}
    	return result;   		
    }
    
    /**
     * Matches on the HMCType value instead. "IBMHSC_Frame" yields the five frame types, from
     * TYPE_SYSTEM_FRAME to TYPE_RACK_FRAME. "Undefined" yields TYPE_HCA_GUID and
     * TYPE_HSL_OPTI_CONNECT rather than TYPE_UNDEFINED.
     */
    public static PEntityType[] makeAllElementTypesFromObjectType(String objectType) {
    	Vector<PEntityType> v = new Vector<PEntityType>();
    	PEntityType[] all = makeAllTypesList();
    	for (int i=0; i<all.length; i++) {
    		if (all[i].makeObjectType().equals(objectType)) {
    			v.addElement(all[i]);
    		}
    	}
    	PEntityType[] result = new PEntityType[v.size()];
    	for (int i=0; i<result.length; i++) {
    		result[i] = v.elementAt(i);
    	}
    	return result;
    }    
}
