/*
 * Starts one host for both tests in BeforeAll and stops it in AfterAll. Each test calls
 * resyncDataModelAndRepository on the published DataModelManagement service and then reads
 * getDataModelResyncState. The frame test also checks the PowerUnit's operating and detailed
 * states after the resync.
 */
package com.ibm.dpsm.datamodel;

import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.service;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.ResyncDataModelState;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.ops.DataModelManagement;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Another plug-in asks the published DataModelManagement service to resync one element
 * from the core runtime and reads back the resync state.
 */
class ResyncOnRequestTest {

	/**
	 * These fields are static because BeforeAll and AfterAll run static methods. The tests share
	 * this host, so the frame change stays in place for any test that runs later.
	 */
	static Launcher.Handle h;
	static DataModelManagement dataModel;

	@BeforeAll
	static void start() throws Exception {
		h = HostFixture.start();
		dataModel = (DataModelManagement) service(h, DataModelManagement.class.getName());
	}

	@AfterAll
	static void stop() throws Exception {
		h.stop();
	}

	@Test
	void resyncOfCecIsReportedComplete() throws Exception {
		// The resync state is read right after the call returns, so COMPLETE is expected as soon
		// as resyncDataModelAndRepository finishes.
		dataModel.resyncDataModelAndRepository(SampleHardware.CEC);
		assertEquals(ResyncDataModelState.COMPLETE, dataModel.getDataModelResyncState(SampleHardware.CEC));
	}

	@Test
	void resyncOfFrameBringsItsCoreRuntimeStateToThePowerUnit() throws Exception {
		// The change is made while the core runtime is down, so no event carries it: only the
		// resync can bring it to the PowerUnit.
		PropertySet<FrameProperty> frame = new PropertySet<FrameProperty>();
		frame.add(FrameProperty.FRAME_STATE, FrameState.STATE_PENDING_AUTHENTICATION);
		// The core runtime is stopped before the change and started after it, so the change is
		// made while it is down.
		h.coreRuntime.stop();
		h.coreRuntime.changeElement(SampleHardware.FRAME, frame);
		h.coreRuntime.start();

		dataModel.resyncDataModelAndRepository(SampleHardware.FRAME);

		ResourceInstance powerUnit = resource(h, "PowerUnit", SampleHardware.FRAME_MTMS);
		// Expected values are the PrimaryState and DetailedState enum codes turned into strings,
		// because value() reads resource properties as strings.
		assertEquals(String.valueOf(PrimaryState.NEEDS_ATTENTION.getState()), value(powerUnit, "OperatingState"));
		assertEquals(String.valueOf(DetailedState.AUTHENTICATION_REQUIRED.getState()), value(powerUnit, "DetailedState"));
		assertEquals(ResyncDataModelState.COMPLETE, dataModel.getDataModelResyncState(SampleHardware.FRAME));
	}
}
