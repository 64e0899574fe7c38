package com.ibm.dpsm.event.consumer;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.ConnectionID;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.events.IEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/**
 * Rules of the event-log job for a controller connection's state change: how the connection
 * error code picks the message (a location part fills a masked text; an unknown code gets the
 * default text), which codes are no error, and which state logs nothing.
 */
class ConnectionStatusMessageTest {

	static final String MTMS = "9179-MHB*RULE0C1";
	static final String ADDRESS = "10.0.0.41";
	static Host host;
	static DPSMIEventConsumerImpl consumer;

	@BeforeAll
	static void setUp() throws Exception {
		host = Host.create();
		ResourceInstance server = new ResourceInstance(MTMS, null, "Server");
		server.setProperty(new Property("Name", MTMS));
		server.setProperty(new Property("Virtual", Boolean.FALSE));
		server.setProperty(new Property("PlatformManagerType", "DPSM"));
		server.setProperty(new Property("IPv4Address", new String[] { ADDRESS }));
		host.resourceCache().store(server);
		Activator.setResourceCachingService(host.resourceCache());
		Activator.setIManageableElementService(host.manageableElements());
		Activator.setEventRouterService(host.eventLog());
		consumer = new DPSMIEventConsumerImpl();
	}

	/** Logs a connection's change from state 0 to the given state and code; returns the new event or null. */
	static String log(String state, int code) {
		Map<String, Object> before = connection("0", 0);
		Map<String, Object> after = connection(state, code);
		List<IEvent> logged = host.eventLog().getEvents();
		consumer.eventReceived(new HMCNotificationPEventImpl(PEventType.EVENT_MODIFY_OBJECT,
				PEntityType.TYPE_CONTROLLER_CONNECTION, new ConnectionID(MTMS, "1"), before, after, after));
		List<IEvent> now = host.eventLog().getEvents();
		return now.size() == logged.size() ? null : now.get(now.size() - 1).toString();
	}

	static Map<String, Object> connection(String state, int code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(ConnectionProperty.MTMS.name(), "[" + MTMS + "]");
		map.put(ConnectionProperty.STATE.name(), "[" + state + "]");
		map.put(ConnectionProperty.CONNECTION_ERROR_CODE.name(), "[" + code + "]");
		map.put(ConnectionProperty.IPADDRESS.name(), ADDRESS);
		return map;
	}

	@Test
	void errorCodeChoosesMessageAndSeverity() {
		// 0x8006: location 0x8000 fills the masked text of message 6.
		String masked = log("1", 0x8006);
		assertTrue(masked.contains(", severity=3, "), masked);
		assertTrue(masked.contains(", text=Forcibly disconnected by the user: "
				+ "LDAP authentication failed at the chassis management module., "), masked);

		// 0x1234 has no entry: the default text with the code's hexadecimal digits.
		String unknown = log("1", 0x1234);
		assertTrue(unknown.contains(", severity=3, "), unknown);
		assertTrue(unknown.contains(MTMS + "]: connection status code 1234., "), unknown);

		// 255 (hex FF, no location part) is found by its value.
		String connecting = log("1", 255);
		assertTrue(connecting.contains(MTMS + "]: connecting (code FF)., "), connecting);

		// 3 (reset by the user) is no error.
		String reset = log("1", 3);
		assertTrue(reset.contains(", severity=4, category=1, "), reset);
		assertTrue(reset.contains(MTMS + "]: connection reset by the user (code 3)., "), reset);

		assertNull(log("32770", 4133));
	}
}
