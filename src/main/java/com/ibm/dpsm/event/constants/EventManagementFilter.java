/*
 * Builds a default property filter once, at class load. It holds two fixed lists of LPAR and CEC
 * property constants, the name of each, and a PropertySet keyed by each property type's class name
 * that holds those names. Static initializers run in text order, so the name arrays are filled
 * before the second static block passes them to the filter. The getters hand out the shared static
 * arrays and filter themselves, not copies, so a write into one is seen by every later caller of
 * that getter.
 */
package com.ibm.dpsm.event.constants;

import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.LPARProperty;

public class EventManagementFilter {

    /**
     * 23 entries; this order fixes the order of filteredLPARPropertyNames, index for index.
     */
    private static final LPARProperty[] filteredLPARProperties = {
    		// LPAR default user filter 
        LPARProperty.NAME,
        LPARProperty.INTERNAL_NAME,
        LPARProperty.PARTITION_ID,
        LPARProperty.PARTITION_STATE,
        LPARProperty.PARTITION_TYPE,
        LPARProperty.CUR_ALLOC_PROC_UNITS,
        LPARProperty.CUR_ALLOC_PROCS,
        LPARProperty.OS_VERSION,
        LPARProperty.CUR_ALLOC_MEM,
        LPARProperty.ACTIVE_PROFILE,
        LPARProperty.SRC,
        LPARProperty.MEM_MODE,
        LPARProperty.CUR_SHARING_MODE,
        LPARProperty.IPL_SOURCE,
        LPARProperty.MAC_ADDR_BASE,
        LPARProperty.OP_PANEL_VALUE,
        LPARProperty.CUR_PROC_TYPE,
                
        // LPAR complex properties
        LPARProperty.REMOTE_RESTART_STATUS,
        LPARProperty.PARTITION_PRIMARY_STATE,
        LPARProperty.PARTITION_DETAILED_STATE,
        LPARProperty.MIGRATION_STATE,
        LPARProperty.HIBERNATION_CAPABLE,
        LPARProperty.REMOTE_RESTART_CAPABLE
      };

    /**
     * 21 entries; the trailing comma is legal and adds no element.
     */
    private static final CECProperty[] filteredCECProperties = {
            CECProperty.CEC_DISPLAY_NAME,
            CECProperty.CEC_NAME,
            CECProperty.CEC_STATE,
            CECProperty.DEFRAG_STATE,
            CECProperty.MAX_IVM_VIOS_RESERVED_SLOT,        
            CECProperty.COD_ASYNCH_MSG_LIST,
            
            CECProperty.PHYP_CURRENT_AVAILABLE_MEMORY,
            CECProperty.FSP_POWER_SAVING_CAPABLE,

            // for migration support
            CECProperty.PHYP_INACTIVE_LPAR_MIGRATION_SUPPORTED,
            CECProperty.PHYP_ACTIVE_LPAR_MIGRATION_SUPPORTED,
            CECProperty.PHYP_MEMORY_POOL_CAPABLE,
            
            // Hibernation support
            CECProperty.PHYP_HIBERNATION_CAPABLE,
            // LPAR Power Management
            CECProperty.LPAR_POWER_MGMT_CAPABLE,
            // Remote Restart support
            CECProperty.PHYP_REMOTE_RESTART_CAPABLE,
            
            CECProperty.OP_PANEL_VALUE,
            
            // CEC capable of dynamic lpar
            CECProperty.PHYP_CURRENT_AVAILABLE_PROCESSORS,
            CECProperty.CEC_CONFIGURABLE_PROCESSORS,
            CECProperty.CEC_CONFIGURABLE_MEMORY,            
            CECProperty.PHYP_SHARED_PROCESSOR_POOL_SUPPORTED,
            
            CECProperty.FSP_FIRMWARE_VERISON,
            
            CECProperty.CEC_INSTALLED_PROCESSORS,
    };

    /**
     * Sized from the property arrays, which are declared earlier and so are already set when these
     * lines run.
     */
    private static final String filteredLPARPropertyNames[] = new String[filteredLPARProperties.length];
    private static final String filteredCECPropertyNames[] = new String[filteredCECProperties.length];
    
    static {
    	for(int i = 0; i < filteredLPARProperties.length; i++){
    		// Index i holds the name of entry i: index 0 gets the name of LPARProperty.NAME, index
    		// 22 that of REMOTE_RESTART_CAPABLE.
    		filteredLPARPropertyNames[i] = filteredLPARProperties[i].name();
    	}
    	for(int i = 0; i < filteredCECProperties.length; i++){
    		filteredCECPropertyNames[i] = filteredCECProperties[i].name();
    	}
    }
    
    /**
     * Created after the name arrays are filled; the block below must stay after the filling loops
     * so add receives complete arrays.
     */
    private static final PropertySet filter = new PropertySet();
    
    static {
    	// Keyed by the fully qualified class name, so a lookup must use Class.getName(), not the
    	// simple class name.
    	filter.add(LPARProperty.class.getName(), filteredLPARPropertyNames);
    	filter.add(CECProperty.class.getName(), filteredCECPropertyNames);
    }

    /**
     * The returned array is the shared static one; writing into it alters the list for all later
     * callers.
     */
    public static LPARProperty[] getFilteredLPARProperties() {
        return filteredLPARProperties;
    }

    public static CECProperty[] getFilteredCECProperties() {
        return filteredCECProperties;
    }
    
    public static PropertySet getDefaultFilter(){
    	return filter;
    }

    public static String[] getFilteredLPARPropertyNames() {
        return filteredLPARPropertyNames;
    }

    public static String[] getFilteredCECPropertyNames() {
        return filteredCECPropertyNames;
    }

}
