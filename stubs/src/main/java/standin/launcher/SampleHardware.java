// Stand-in for the hardware and for the host's discovery of it: a frame, a CEC with one LPAR and its controller connection.
package standin.launcher;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;

/**
 * Puts one frame, one CEC with one LPAR and the CEC's controller connection into the core
 * runtime, and the CEC's Server, the frame's PowerUnit and the connection's access point into the
 * host's resource cache, as the host's discovery would have found them.
 */
public final class SampleHardware {

	public static final String CEC_MTMS = "8233-E8B*100ABCD";
	public static final String FRAME_MTMS = "9458-100*BPC0001";
	public static final String LPAR_ID = "3";
	public static final String LPAR_MTMS = LPAR_ID + "*" + CEC_MTMS;
	public static final String FSP_ADDRESS = "127.0.0.1";
	public static final String BPC_ADDRESS = "127.0.0.2";

	public static final ElementID CEC = new ElementID(CEC_MTMS, ElementType.TYPE_PHYSICAL_SERVER);
	public static final ElementID FRAME = new ElementID(FRAME_MTMS, ElementType.TYPE_PHYSICAL_FRAME);
	public static final ElementID LPAR = new ElementID(CEC_MTMS, LPAR_ID, ElementType.TYPE_VIRTUAL_SERVER);
	public static final ElementID CONNECTION = new ElementID(CEC_MTMS, "1", ElementType.TYPE_CONTROLLER_CONNECTION);
	public static final ElementID FRAME_CONNECTION = new ElementID(FRAME_MTMS, "1", ElementType.TYPE_CONTROLLER_CONNECTION);

	private SampleHardware() {
	}

	/** Fills the host's resource cache and the core runtime (before either is started). */
	public static void fill(Host host, CoreRuntime coreRuntime) throws Exception {
		host.resourceCache().store(system("Server", CEC_MTMS, "Server-8233-E8B-SN100ABCD",
				new Property("IPv4Address", new String[] { FSP_ADDRESS })));
		host.resourceCache().store(system("PowerUnit", FRAME_MTMS, "Frame-9458-100-SNBPC0001"));
		for (String address : new String[] { FSP_ADDRESS, BPC_ADDRESS }) {
			ResourceInstance accessPoint = new ResourceInstance("Access point " + address, null, "RemoteServiceAccessPoint");
			accessPoint.setProperty(new Property("AccessInfo", "netc://" + address));
			accessPoint.setProperty(new Property("AccessState", "Locked"));
			host.resourceCache().store(accessPoint);
		}

		PropertySet<FrameProperty> frame = new PropertySet<FrameProperty>();
		frame.add(FrameProperty.FRAME_NAME, FRAME_MTMS);
		frame.add(FrameProperty.FRAME_DISPLAY_NAME, "Frame-9458-100-SNBPC0001");
		frame.add(FrameProperty.FRAME_STATE, FrameState.STATE_STANDBY__STANDBY);
		coreRuntime.addElement(ElementType.TYPE_PHYSICAL_FRAME, FRAME, frame);
		coreRuntime.addElement(ElementType.TYPE_PHYSICAL_SERVER, CEC, cec(CEC_MTMS, CECState.STATE_OPERATING));
		coreRuntime.addElement(ElementType.TYPE_CONTROLLER_CONNECTION, CONNECTION, connection(CEC_MTMS, FSP_ADDRESS, "0"));
		coreRuntime.addElement(ElementType.TYPE_CONTROLLER_CONNECTION, FRAME_CONNECTION,
				connection(FRAME_MTMS, BPC_ADDRESS, "0"));
		coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, LPAR, lpar(LPAR_ID, "lpar3", PartitionState.STATE_RUNNING));
	}

	/** The core runtime's properties of a controller connection; its MTMS and state come wrapped in brackets. */
	public static PropertySet<ConnectionProperty> connection(String mtms, String address, String state) {
		PropertySet<ConnectionProperty> connection = new PropertySet<ConnectionProperty>();
		connection.add(ConnectionProperty.MTMS, "[" + mtms + "]");
		connection.add(ConnectionProperty.STATE, "[" + state + "]");
		connection.add(ConnectionProperty.CONNECTION_ERROR_CODE, "[0]");
		connection.add(ConnectionProperty.IPADDRESS, address);
		return connection;
	}

	/** The core runtime's properties of a CEC. */
	public static PropertySet<CECProperty> cec(String mtms, CECState state) {
		PropertySet<CECProperty> cec = new PropertySet<CECProperty>();
		cec.add(CECProperty.CEC_NAME, mtms);
		cec.add(CECProperty.CEC_DISPLAY_NAME, "Server-" + mtms.replace('*', '-'));
		cec.add(CECProperty.CEC_STATE, state);
		cec.add(CECProperty.DEFRAG_STATE, Short.valueOf((short) 0));
		cec.add(CECProperty.FSP_FIRMWARE_VERISON, "01AL740_100");
		cec.add(CECProperty.CEC_INSTALLED_PROCESSORS, Long.valueOf(16));
		cec.add(CECProperty.CEC_CONFIGURABLE_PROCESSORS, Long.valueOf(8));
		return cec;
	}

	/** The core runtime's properties of an LPAR of the sample CEC. */
	public static PropertySet<LPARProperty> lpar(String lparId, String name, PartitionState state) {
		PropertySet<LPARProperty> lpar = new PropertySet<LPARProperty>();
		lpar.add(LPARProperty.NAME, name);
		lpar.add(LPARProperty.INTERNAL_NAME, lparId + "*" + CEC_MTMS);
		lpar.add(LPARProperty.PARTITION_ID, Integer.valueOf(lparId));
		lpar.add(LPARProperty.PARTITION_STATE, state);
		lpar.add(LPARProperty.PARTITION_TYPE, "AIX/Linux");
		lpar.add(LPARProperty.OS_VERSION, "AIX 7.1");
		return lpar;
	}

	/** A CEC Server or a frame's PowerUnit as the host's discovery stores it. */
	private static ResourceInstance system(String type, String mtms, String displayName, Property... more)
			throws Exception {
		ResourceInstance system = new ResourceInstance(mtms, null, type);
		String[] fields = mtms.split("[-*]");
		system.setProperty(new Property("Name", mtms));
		system.setProperty(new Property("DisplayName", displayName));
		system.setProperty(new Property("MachineType", fields[0]));
		system.setProperty(new Property("Model", fields[1]));
		system.setProperty(new Property("SerialNumber", fields[2]));
		system.setProperty(new Property("Manufacturer", "IBM"));
		system.setProperty(new Property("Virtual", Boolean.FALSE));
		system.setProperty(new Property("PlatformManagerType", "DPSM"));
		system.setProperty(new Property("AccessState", "Unknown"));
		for (Property property : more) {
			system.setProperty(property);
		}
		return system;
	}
}
