/*
 * Pushes state changes for the sample CEC, LPAR and frame into the core runtime and waits until
 * each one reaches its resource's DetailedState. It then queries the DataModelManagement service
 * by those resources' GUIDs. The second half calls the overloads that take core-runtime state
 * constants directly and checks the converted values they return.
 */
package com.ibm.dpsm.datamodel;

import static com.ibm.dpsm.HostFixture.await;
import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.service;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.DataModelManagement;

import java.rmi.RemoteException;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Job: the published DataModelManagement service answers the operating and detailed states of
 * the host's Server, virtual Server and PowerUnit by GUID, and converts core-runtime states.
 */
class DataModelStateQueryTest {

	@Test
	void statesFollowTheHardwareAndCoreRuntimeStatesConvert() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// The service is looked up by interface name. service() returns null when nothing is
			// published under it, which would make every later call fail.
			DataModelManagement dmm = (DataModelManagement) service(h, DataModelManagement.class.getName());
			PropertySet<CECProperty> cec = new PropertySet<CECProperty>();
			cec.add(CECProperty.CEC_STATE, CECState.STATE_ERROR_DUMP_IN_PROGRESS);
			// Each change reaches the plug-in by event, so the resources update later. The
			// guidOnceDetailed calls below wait for that.
			h.coreRuntime.changeElement(SampleHardware.CEC, cec);
			PropertySet<LPARProperty> lpar = new PropertySet<LPARProperty>();
			lpar.add(LPARProperty.PARTITION_STATE, PartitionState.STATE_OPEN_FIRMWARE);
			h.coreRuntime.changeElement(SampleHardware.LPAR, lpar);
			PropertySet<FrameProperty> frame = new PropertySet<FrameProperty>();
			frame.add(FrameProperty.FRAME_STATE, FrameState.STATE_PENDING_AUTHENTICATION);
			h.coreRuntime.changeElement(SampleHardware.FRAME, frame);
			// Waiting on DetailedState before taking the Guid keeps the state assertions from
			// racing the event handling. Each wait gives up after 30 s.
			String cecGuid = guidOnceDetailed(h, "Server", SampleHardware.CEC_MTMS, "7");
			String lparGuid = guidOnceDetailed(h, "Server", SampleHardware.LPAR_MTMS, "10");
			String frameGuid = guidOnceDetailed(h, "PowerUnit", SampleHardware.FRAME_MTMS, "9");

			// Operating states come back as objects whose getValue is compared as a string. The
			// CEC is also asked through the generic getOperatingState below, which must give the
			// same value.
			assertEquals("22", dmm.getServerOperatingState(cecGuid).getValue());
			assertEquals("18", dmm.getVirtualServerOperatingState(lparGuid).getValue());
			assertEquals("18", dmm.getPowerUnitOperatingState(frameGuid).getValue());
			assertEquals("22", dmm.getOperatingState(cecGuid).getValue());
			assertEquals("7", dmm.getServerDetailedState(cecGuid));
			assertEquals("10", dmm.getVirtualServerDetailedState(lparGuid));
			assertEquals("9", dmm.getPowerUnitDetailedState(frameGuid));
			// The generic getDetailedState with a PowerUnit GUID gives the same value as the
			// PowerUnit-specific call.
			assertEquals("9", dmm.getDetailedState(frameGuid));
			// An unknown GUID is reported as a RemoteException, not as a null result.
			assertThrows(RemoteException.class, () -> dmm.getOperatingState("NO-SUCH-GUID"));

			// From here the state constants are passed directly, so these results do not depend on
			// the changes made above.
			assertEquals("5", dmm.getServerOperatingState(CECState.STATE_POWER_OFF).getValue());
			assertEquals("9", dmm.getVirtualServerOperatingState(PartitionState.STATE_MIGRATING_RUNNING).getValue());
			assertEquals("1", dmm.getPowerUnitOperatingState(FrameState.STATE_NO_CONNECTION).getValue());
			// Given constants, the detailed-state overloads return readable text instead of the
			// numeric strings returned by GUID. The CEC overload takes an extra short, here 0.
			assertEquals("Recovery required", dmm.getServerDetailedState(CECState.STATE_RECOVERY, (short) 0));
			assertEquals("Hardware discovery", dmm.getVirtualServerDetailedState(PartitionState.STATE_HARDWARE_DISCOVERY));
			assertEquals("Incomplete", dmm.getPowerUnitDetailedState(FrameState.STATE_INCOMPLETE));
		} finally {
			h.stop();
		}
	}

	/** Waits until the resource's DetailedState is the given one and returns its Guid. */
	static String guidOnceDetailed(Launcher.Handle h, String type, String name, String detailedState)
			throws InterruptedException {
		// The resource is read fresh on every poll. resource() returns null until exactly one
		// match exists, and value() then yields null, so the condition stays false instead of
		// throwing.
		await(name + " DetailedState " + detailedState,
				() -> detailedState.equals(value(resource(h, type, name), "DetailedState")));
		// The resource is read again here because the instance seen by the last poll is not kept.
		return value(resource(h, type, name), "Guid");
	}
}
