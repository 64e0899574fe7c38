package com.ibm.dpsm.datamodel;

import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * The periodic resynch demon brings each CEC's state from the core runtime to its Server,
 * but leaves a CEC in a transient state (starting or stopping) for a later pass.
 */
class PeriodicResynchTest {

	@Test
	void periodicResynchLeavesStartingCecUntouched() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			ResourceInstance before = resource(h, "Server", SampleHardware.CEC_MTMS);
			// The CEC starts while the core runtime is down, so no event reports it.
			PropertySet<CECProperty> starting = new PropertySet<CECProperty>();
			starting.add(CECProperty.CEC_STATE, CECState.STATE_INITIALIZING);
			h.coreRuntime.stop();
			h.coreRuntime.changeElement(SampleHardware.CEC, starting);
			h.coreRuntime.start();

			// What the ResynchDemon runs on each pass.
			Class<?> util = h.plugin.loadClass("com.ibm.dpsm.datamodel.util.DPSMDataModelUtil");
			Object instance = util.getMethod("onlyInstance").invoke(null);
			util.getMethod("resynchCECsAndLPARs").invoke(instance);

			ResourceInstance after = resource(h, "Server", SampleHardware.CEC_MTMS);
			assertEquals("8", value(after, "OperatingState"));
			assertEquals(value(before, "DetailedState"), value(after, "DetailedState"));
		} finally {
			h.stop();
		}
	}
}
