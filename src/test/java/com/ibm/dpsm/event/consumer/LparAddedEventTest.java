package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PartitionState;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * An LPAR added in the core runtime gets its virtual Server, and
 * once the host's resource cache reports that Server the "LPAR added" event is logged.
 */
class LparAddedEventTest {

	@Test
	void addedLparEndsWithLparAddedEventInEventLog() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER,
					new ElementID(SampleHardware.CEC_MTMS, "4", ElementType.TYPE_VIRTUAL_SERVER),
					SampleHardware.lpar("4", "lpar4", PartitionState.STATE_RUNNING));
			await("LPAR added event", () -> h.host.eventLog().getEvents().stream()
					.anyMatch(e -> "DPSM.VirtualServer.Lifecycle.Added".equals(e.getEventDescriptor().toString())));
		} finally {
			h.stop();
		}
	}
}
