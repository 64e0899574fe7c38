/*
 * Feeds hand-built core-runtime property maps through the singleton DataModelManagerImpl's
 * transformInstance and checks the host-side properties produced, including the fixed ones shared
 * by every result. Failures are checked by DataModelException reason, once for an unregistered
 * pair of source and target types and once for a CEC map missing properties. The last test builds
 * one capability-hex cell directly to check how set bits map to names.
 */
package com.ibm.dpsm.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.RemoteRestartStatus;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.api.exception.DataModelExceptionReason;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Job: data-model transformation (DataModelManagerImpl.transformInstance) of core-runtime CEC,
 * LPAR and frame properties into the host's Server and PowerUnit properties, through the three
 * registered transformers and their cells.
 */
class DataModelTransformationTest {

	/**
	 * Wraps the map in a PInstance of the source type. No host or core runtime is started, so
	 * these tests use the singleton alone.
	 */
	static PInstance transform(String fromType, Map<String, Object> from, String toType) throws DataModelException {
		return DataModelManagerImpl.onlyInstance().transformInstance(new PInstance(fromType, from), toType);
	}

	/**
	 * The tag array's order is not asserted, so it is copied into a TreeSet and compared with
	 * Set.of regardless of order. A missing property would make Arrays.asList throw.
	 */
	static Set<Object> tags(PInstance instance) {
		return new TreeSet<Object>(Arrays.asList((Object[]) instance.getProperty("HypervisorPlatformTags")));
	}

	/**
	 * These properties are checked on every result whatever the source. ObjectType need not equal
	 * the requested target type: PhysicalFrame gives PowerUnit.
	 */
	static void assertCommon(PInstance to, String objectType, String name) {
		assertEquals(objectType, to.getProperty("ObjectType"));
		assertEquals("ppc64", to.getProperty("Architecture"));
		assertEquals("IBM", to.getProperty("Manufacturer"));
		assertEquals("DPSM", to.getProperty("PlatformManagerType"));
		assertEquals(8, to.getProperty("HypervisorPlatformType"));
		assertEquals(name, to.getProperty("Name"));
	}

	@Test
	void cecBecomesServer() throws Exception {
		Map<String, Object> cec = new HashMap<String, Object>();
		// The name is split into MachineType, Model and SerialNumber: 8233-E8B*100ABCD gives 8233,
		// E8B and 100ABCD.
		cec.put(CECProperty.CEC_NAME.name(), "8233-E8B*100ABCD");
		cec.put(CECProperty.CEC_DISPLAY_NAME.name(), "Server-8233-E8B-SN100ABCD");
		cec.put(CECProperty.CEC_STATE.name(), CECState.STATE_ERROR_DUMP_IN_PROGRESS);
		cec.put(CECProperty.DEFRAG_STATE.name(), Short.valueOf((short) 0));
		cec.put(CECProperty.FSP_FIRMWARE_VERISON.name(), "01AL740_100");
		// Boolean capability flags become tags of the form PHYP>NAME=value. A false flag still
		// yields a tag, as the assertion below shows.
		cec.put(CECProperty.PHYP_ACTIVE_LPAR_MIGRATION_SUPPORTED.name(), Boolean.TRUE);
		cec.put(CECProperty.PHYP_REMOTE_RESTART_CAPABLE.name(), Boolean.FALSE);

		PInstance server = transform("IBMHSC_ComputerSystem", cec, "Server");

		assertEquals("Server", server.getType());
		assertCommon(server, "Server", "8233-E8B*100ABCD");
		assertEquals("Server-8233-E8B-SN100ABCD", server.getProperty("DisplayName"));
		assertEquals("8233", server.getProperty("MachineType"));
		assertEquals("E8B", server.getProperty("Model"));
		assertEquals("100ABCD", server.getProperty("SerialNumber"));
		// State codes are compared as Integer here, while the service tests read the same codes as
		// strings from resources.
		assertEquals(22, server.getProperty("OperatingState"));
		assertEquals(7, server.getProperty("DetailedState"));
		assertEquals(5, server.getProperty("HealthState"));
		assertEquals("HostPlatform", server.getProperty("HypervisorPlatformRole"));
		assertEquals("01AL740_100", server.getProperty("HypervisorPlatformVersion"));
		assertEquals(Set.of("PHYP>ACTIVE_LPAR_MIGRATION_SUPPORTED=true", "PHYP>PHYP_REMOTE_RESTART_CAPABLE=false"),
				tags(server));
	}

	@Test
	void lparBecomesVirtualServer() throws Exception {
		Map<String, Object> lpar = new HashMap<String, Object>();
		lpar.put(LPARProperty.NAME.name(), "lpar5");
		// The internal name holds the VMID before the first asterisk and the CEC name after it, so
		// 5*8233-E8B*100ABCD yields VMID 5, type 8233, model E8B and serial 100ABCD.
		lpar.put(LPARProperty.INTERNAL_NAME.name(), "5*8233-E8B*100ABCD");
		lpar.put(LPARProperty.PARTITION_STATE.name(), PartitionState.STATE_OPEN_FIRMWARE);
		lpar.put(LPARProperty.PARTITION_TYPE.name(), "AIX/Linux");
		lpar.put(LPARProperty.OS_VERSION.name(), "AIX 7.1");
		// MAC_ADDR_BASE is given as a BigInteger parsed from hex, not as a string. The transformer
		// derives the expected VirtualServerUniqueID from it.
		lpar.put(LPARProperty.MAC_ADDR_BASE.name(), new BigInteger("0A1B2C3D4E5F", 16));
		lpar.put(LPARProperty.REMOTE_RESTART_STATUS.name(), RemoteRestartStatus.RR_REMOTE_RESTARTED);
		// This key is a plain string rather than an LPARProperty name, yet it still appears as a
		// tag below.
		lpar.put("HIBERNATION_CAPABLE", Boolean.TRUE);

		PInstance server = transform("IBMHSC_Partition", lpar, "Server");

		assertCommon(server, "Server", "5*8233-E8B*100ABCD");
		assertEquals("lpar5", server.getProperty("DisplayName"));
		assertEquals("5", server.getProperty("VMID"));
		assertEquals("8233", server.getProperty("MachineType"));
		assertEquals("E8B", server.getProperty("Model"));
		assertEquals("100ABCD", server.getProperty("SerialNumber"));
		assertEquals("AIX/Linux", server.getProperty("VirtualSystemType"));
		assertEquals("AIX 7.1", server.getProperty("OSVersion"));
		assertEquals("VirtualContainer", server.getProperty("HypervisorPlatformRole"));
		assertEquals(18, server.getProperty("OperatingState"));
		assertEquals(10, server.getProperty("DetailedState"));
		assertEquals(1, server.getProperty("HealthState"));
		assertEquals(4, server.getProperty("RemoteRestartStatus"));
		assertEquals("01a1b2c3d4e5f", server.getProperty("VirtualServerUniqueID"));
		assertEquals(Set.of("PHYP>HIBERNATION_CAPABLE=true"), tags(server));
	}

	@Test
	void frameBecomesPowerUnitAndUnregisteredPairsFail() throws Exception {
		Map<String, Object> frame = new HashMap<String, Object>();
		frame.put(FrameProperty.FRAME_NAME.name(), "9458-100*BPC0001");
		frame.put(FrameProperty.FRAME_DISPLAY_NAME.name(), "Frame-9458-100-SNBPC0001");
		frame.put(FrameProperty.FRAME_STATE.name(), FrameState.STATE_VERSION_MISMATCH);

		// The requested target is PhysicalFrame, yet assertCommon expects ObjectType PowerUnit.
		PInstance powerUnit = transform("IBMHSC_Frame", frame, "PhysicalFrame");

		assertCommon(powerUnit, "PowerUnit", "9458-100*BPC0001");
		assertEquals("Frame-9458-100-SNBPC0001", powerUnit.getProperty("DisplayName"));
		assertEquals("9458", powerUnit.getProperty("MachineType"));
		assertEquals("100", powerUnit.getProperty("Model"));
		assertEquals("BPC0001", powerUnit.getProperty("SerialNumber"));
		assertEquals(0, powerUnit.getProperty("OperatingState"));
		assertEquals(6, powerUnit.getProperty("DetailedState"));
		assertEquals(4, powerUnit.getProperty("HealthState"));
		// With no version or flags in the map, the result still carries this version string and an
		// empty, non-null tag array.
		assertEquals("00000000", powerUnit.getProperty("HypervisorPlatformVersion"));
		assertArrayEquals(new String[0], (Object[]) powerUnit.getProperty("HypervisorPlatformTags"));

		// No transformer is registered for the source IBMHSC_Partition with the target
		// PhysicalFrame. The frame map only supplies some input.
		DataModelException e = assertThrows(DataModelException.class,
				() -> transform("IBMHSC_Partition", frame, "PhysicalFrame"));
		assertEquals(DataModelExceptionReason.DATAMODEL_TRANSFORMER_NOT_AVAILABLE, e.getReason());
	}

	@Test
	void cecWithoutItsRequiredPropertiesFailsToTransform() {
		// Only the name and state are given, without the display name, firmware version and flags
		// the full CEC test supplies. The failure comes as TRANSFORM_ERROR instead of a partial
		// Server.
		Map<String, Object> cec = new HashMap<String, Object>();
		cec.put(CECProperty.CEC_NAME.name(), "8233-E8B*100ABCD");
		cec.put(CECProperty.CEC_STATE.name(), CECState.STATE_OPERATING);

		DataModelException e = assertThrows(DataModelException.class,
				() -> transform("IBMHSC_ComputerSystem", cec, "Server"));
		assertEquals(DataModelExceptionReason.DATAMODEL_TRANSFORM_ERROR, e.getReason());
	}

	@Test
	void capabilityBitsMapOnlyTheIntsGiven() throws Exception {
		// The cell reads BITS from the input and writes Capabilities. Each inner array names the
		// bits of one int: two names for the first int and one for the second.
		DataModelTransformerCellCapabilityHex cell = new DataModelTransformerCellCapabilityHex(false, "Capabilities",
				new String[][] { { "A", "B" }, { "C" } }, new DataModelPropertyCellImpl("BITS", true));

		// Only one int is given, so only the first group is used. The value 2 has its second bit
		// set, which gives B, and the absent second int adds nothing.
		assertEquals(List.of("B"), cell.transform(Map.of("BITS", new int[] { 2 })).get("Capabilities"));
	}
}
