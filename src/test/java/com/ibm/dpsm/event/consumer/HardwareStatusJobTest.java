/*
 * Launches a host and queues one event of a non-DPSM family straight into the host's event log.
 * The core runtime then puts the sample CEC into standby and sends a CoD message. Statuses are
 * polled from the host's status category by matching a substring of their string form. The foreign
 * event is checked last, after the DPSM statuses have arrived, by scanning every status for its
 * text.
 */
package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.statusmgr.common.IStatusEvent;
import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventType;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Job: the hardware-status provider the host starts from the plug-in turns the DPSM events of the
 * host's event log into hardware statuses (a CoD message's condition time-stamped) and ignores
 * events of other families.
 */
class HardwareStatusJobTest {

	@Test
	void dpsmEventsBecomeStatusesOtherFamiliesDoNot() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// The foreign event uses the same Server and State path as a DPSM state event, so only
			// its family, "Other", tells them apart.
			h.host.eventLog().queueEvent(new USMSEvent(
					new USMSEventType("Other", new String[] { "Server", "State" }, Locale.ROOT, null), (short) 1, 0, 0,
					0L, 1L, "Other family", null, null));
			PropertySet<CECProperty> standby = new PropertySet<CECProperty>();
			standby.add(CECProperty.CEC_STATE, CECState.STATE_STANDBY);
			h.coreRuntime.changeElement(SampleHardware.CEC, standby);
			PropertySet<CECProperty> cod = new PropertySet<CECProperty>();
			cod.add(CECProperty.COD_ASYNCH_MSG_LIST, new String[] { EventLogJobTest.COD_MESSAGE });
			h.coreRuntime.sendNotification(ElementType.TYPE_PHYSICAL_SERVER, CRNotificationEventType.EVENT_MSG_DISPLAY,
					SampleHardware.CEC, cod);

			IStatusEvent state = status(h, "Server in standby.");
			assertEquals("Server", state.getComponentType());
			assertEquals("State", state.getConditionType());
			assertTrue(state.toString().contains("autoclear=true"), state.toString());
			IStatusEvent codStatus = status(h, "HSCD0003");
			// Only the fixed prefix of the condition type is compared; the time stamp that follows
			// it differs from run to run.
			assertTrue(codStatus.getConditionType().startsWith("CoD Message on "), codStatus.getConditionType());
			for (IStatusEvent status : h.statusCategory.getStatuses()) {
				assertFalse(status.toString().contains("Other family"), status.toString());
			}
		} finally {
			h.stop();
		}
	}

	/** Waits for the status made from the event whose description contains the text. */
	static IStatusEvent status(Launcher.Handle h, String text) throws InterruptedException {
		// As in EventLogJobTest.event, the array carries the first match out of the polling
		// lambda.
		IStatusEvent[] found = new IStatusEvent[1];
		await("status " + text, () -> {
			for (IStatusEvent s : h.statusCategory.getStatuses()) {
				if (s.toString().contains(text)) {
					found[0] = s;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
