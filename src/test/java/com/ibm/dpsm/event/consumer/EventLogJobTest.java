/*
 * Launches a host and makes three changes in the core runtime: the sample CEC goes to standby, the
 * controller connection reports an error code, and the CEC sends a Capacity on Demand message
 * list. It then polls the host's event log until an entry with each expected text appears and
 * checks that entry's descriptor. Texts are cut from each event's string form, between its text
 * and details markers.
 */
package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launcher.SampleHardware.CEC_MTMS;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;
import com.ibm.usmi.services.events.IEvent;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Job: the plug-in writes event-log entries for a CEC state change, a controller connection error
 * and a Capacity on Demand message, typed from hsc.map and worded from the message bundles.
 */
class EventLogJobTest {

	/**
	 * Fields are separated by the argument delimiters inside a begin and an end delimiter; the
	 * text expected below uses the number 0003, the count 4 and the server name taken from it.
	 */
	static final String COD_MESSAGE = "HSC_SERVER_BEG_DELIMETERCoDMsgBundleHSC_SERVER_ARG_DELIMETER0003"
			+ "HSC_SERVER_ARG_DELIMETERProcessors activatedHSC_SERVER_ARG_DELIMETER2HSC_SERVER_ARG_DELIMETER4"
			+ "HSC_SERVER_ARG_DELIMETERServer-9119-MHE-SN1234567HSC_SERVER_ARG_DELIMETERHSC_SERVER_END_DELIMETER";

	@Test
	void stateChangeConnectionErrorAndCodMessageAreLogged() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			PropertySet<CECProperty> standby = new PropertySet<CECProperty>();
			standby.add(CECProperty.CEC_STATE, CECState.STATE_STANDBY);
			h.coreRuntime.changeElement(SampleHardware.CEC, standby);
			PropertySet<ConnectionProperty> error = new PropertySet<ConnectionProperty>();
			error.add(ConnectionProperty.STATE, "[1]");
			// 4133 is hexadecimal 1025, the code printed in the expected text "connection timed
			// out (code 1025).".
			error.add(ConnectionProperty.CONNECTION_ERROR_CODE, "[4133]");
			h.coreRuntime.changeElement(SampleHardware.CONNECTION, error);
			PropertySet<CECProperty> cod = new PropertySet<CECProperty>();
			cod.add(CECProperty.COD_ASYNCH_MSG_LIST, new String[] { COD_MESSAGE });
			h.coreRuntime.sendNotification(ElementType.TYPE_PHYSICAL_SERVER, CRNotificationEventType.EVENT_MSG_DISPLAY,
					SampleHardware.CEC, cod);

			assertEquals("DPSM.Server.State", event(h, "Server in standby.").getEventDescriptor().toString());
			IEvent connection = event(h, "connection timed out (code 1025).");
			assertEquals("DPSM.ManagementController.State", connection.getEventDescriptor().toString());
			assertTrue(text(connection).contains(CEC_MTMS), connection.toString());
			assertEquals("DPSM.Server.CoD Message",
					event(h, "HSCD0003 4 processors were activated on server Server-9119-MHE-SN1234567.")
							.getEventDescriptor().toString());
		} finally {
			h.stop();
		}
	}

	/** Waits for the logged event whose text ends with the given text. */
	static IEvent event(Launcher.Handle h, String ending) throws InterruptedException {
		// A one-element array carries the match out of the lambda, which can only read effectively
		// final locals.
		IEvent[] found = new IEvent[1];
		await("event " + ending, () -> {
			for (IEvent e : h.host.eventLog().getEvents()) {
				// The first entry in log order whose text ends with the wanted text wins.
				if (text(e).endsWith(ending)) {
					found[0] = e;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The text of a logged event, read from its description. */
	static String text(IEvent event) {
		String s = event.toString();
		// Both markers must be present: without ", details=" lastIndexOf gives -1 and substring
		// throws.
		return s.substring(s.indexOf(", text=") + ", text=".length(), s.lastIndexOf(", details="));
	}
}
