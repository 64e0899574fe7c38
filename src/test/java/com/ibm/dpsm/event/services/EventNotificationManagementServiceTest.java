/*
 * Starts a host and fetches the published EventNotificationManagement through HostFixture.service.
 * It checks that the service recognizes listeners by object and throws SystemException for every
 * notification-ID call. The host is stopped in finally.
 */
package com.ibm.dpsm.event.services;

import static com.ibm.dpsm.HostFixture.service;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.NotificationEventType;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.api.ops.EventNotificationManagement;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;

/**
 * Job: the published EventNotificationManagement service reaches the core runtime's event
 * manager (it knows the subscribed DPSMProvider) and refuses the notification-ID variants.
 */
class EventNotificationManagementServiceTest {

	@Test
	void serviceKnowsSubscribedProviderAndRefusesNotificationIds() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			EventNotificationManagement ens = (EventNotificationManagement) service(h,
					EventNotificationManagement.class.getName());
			// The core runtime's first listener is taken to be the provider that the plug-in
			// subscribed at startup.
			EventNotificationListener provider = h.coreRuntime.listeners().get(0);
			assertTrue(ens.isListenerRegistered(provider));
			// A fresh, empty lambda listener was never subscribed, so it must read false.
			assertFalse(ens.isListenerRegistered(event -> {
			}));

			ElementType[] elements = { ElementType.TYPE_PHYSICAL_SERVER };
			NotificationEventType[] events = { CRNotificationEventType.EVENT_ADD_OBJECT };
			// Each ID-based call, including the four-argument add with a null last argument, is
			// expected to throw SystemException for the same id "n1".
			assertThrows(SystemException.class, () -> ens.addEventNotification("n1", elements, events));
			assertThrows(SystemException.class, () -> ens.addEventNotification("n1", elements, events, null));
			assertThrows(SystemException.class, () -> ens.removeEventNotification("n1"));
			assertThrows(SystemException.class, () -> ens.getQueuedNotifications("n1"));
			assertThrows(SystemException.class, () -> ens.isListenerRegistered("n1"));
		} finally {
			h.stop();
		}
	}
}
