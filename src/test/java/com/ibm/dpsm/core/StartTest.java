/*
 * Starts the plug-in through HostFixture, checks that every name in SERVICES resolves to a
 * published service and that the first resynch has set the sample CEC's Server state, then stops
 * the plug-in and checks that the services are gone. A second test reads the event-type document
 * that the handle exposes after start.
 */
package com.ibm.dpsm.core;

import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.service;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.ops.DataModelManagement;
import com.ibm.dpsm.api.ops.EventNotificationManagement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Job: the host starts the plug-in; it publishes its services, resynchs the core runtime's state
 * into the host's resources, and withdraws the services when stopped.
 */
class StartTest {

	/**
	 * These names are checked once after start and again after stop. The router is named by a
	 * string, while the two API interfaces use their class names.
	 */
	static final String[] SERVICES = { "com.ibm.dpsm.event.core.PEventRouter",
			DataModelManagement.class.getName(), EventNotificationManagement.class.getName() };

	@Test
	void startPublishesServicesAndResynchsStopWithdrawsThem() throws Exception {
		Launcher.Handle handle = HostFixture.start();
		try {
			for (String name : SERVICES) {
				assertNotNull(service(handle, name), name);
			}
			// CEC_STATE STATE_OPERATING is primary state RUNNING (8).
			assertEquals("8", value(resource(handle, "Server", SampleHardware.CEC_MTMS), "OperatingState"));
			// Only the plug-in is stopped, so handle.context() can still be asked whether its
			// services remain. The finally block then stops the rest.
			handle.plugin.stop();
			for (String name : SERVICES) {
				assertNull(service(handle, name), name);
			}
		} finally {
			handle.stop();
		}
	}

	@Test
	void hostReadsEventTypeDocumentFromBundleFolder() throws Exception {
		Launcher.Handle handle = HostFixture.start();
		try {
			Element root = handle.eventTypeDocument.getDocumentElement();
			assertEquals("EventTypes", root.getTagName());
			assertNotNull(root.getElementsByTagName("EventType").item(0));
		} finally {
			handle.stop();
		}
	}
}
