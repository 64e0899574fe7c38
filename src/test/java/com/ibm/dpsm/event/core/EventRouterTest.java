/*
 * Uses the router singleton from PEventRoutingManager directly, with no host. Recorder collects
 * delivered events in a blocking queue, so the tests wait for delivery with a timeout and treat a
 * one-second empty poll as no delivery. modify builds the events, and the entity type picks the ID
 * class. Consumers are unsubscribed at the end of each router test, because the router outlives
 * the test.
 */
package com.ibm.dpsm.event.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.api.impl.PhysicalServerID;
import com.ibm.dpsm.event.api.impl.VirtualServerID;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Job: the event router delivers an event to the consumers subscribed for its type and entity.
 */
class EventRouterTest {

	/** A consumer that keeps what it receives. */
	static class Recorder implements PEventConsumer {
		final String name;
		/**
		 * Filled on whichever thread the router delivers on and drained by the test's timed polls,
		 * hence a blocking, thread-safe queue.
		 */
		final BlockingQueue<PEvent> received = new LinkedBlockingQueue<PEvent>();

		Recorder(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void eventReceived(PEvent event) {
			received.add(event);
		}
	}

	static HMCNotificationPEventImpl modify(PEntityType entityType) {
		// A physical server gets a PhysicalServerID. Any other entity type gets a VirtualServerID
		// for partition 3 of the same server. All three property maps are empty.
		return new HMCNotificationPEventImpl(PEventType.EVENT_MODIFY_OBJECT, entityType,
				entityType == PEntityType.TYPE_PHYSICAL_SERVER ? new PhysicalServerID("8233-E8B*100ABCD")
						: new VirtualServerID("8233-E8B*100ABCD", "3"),
				new HashMap<String, Object>(), new HashMap<String, Object>(), new HashMap<String, Object>());
	}

	@Test
	void subscribedConsumerGetsItsEventsUntilItUnsubscribes() throws Exception {
		PEventRouter router = PEventRoutingManager.onlyInstance().getEventRouter();
		Recorder consumer = new Recorder("EventRouterTest");
		router.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null, consumer);

		HMCNotificationPEventImpl event = modify(PEntityType.TYPE_PHYSICAL_SERVER);
		router.sendEvent(event);
		// Waits up to 10 s. assertSame shows that the consumer receives the very object that was
		// sent.
		assertSame(event, consumer.received.poll(10, TimeUnit.SECONDS));

		router.sendEvent(modify(PEntityType.TYPE_VIRTUAL_SERVER));
		// A virtual-server event does not reach a physical-server subscription. One second with
		// nothing received counts as no delivery.
		assertNull(consumer.received.poll(1, TimeUnit.SECONDS));

		router.unsubscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null, consumer);
		router.sendEvent(modify(PEntityType.TYPE_PHYSICAL_SERVER));
		// Once the consumer is unsubscribed, even matching events stop arriving.
		assertNull(consumer.received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void consumerNamedWithSpacesKeepsOneQueueInOrder() throws Exception {
		PEventRouter router = PEventRoutingManager.onlyInstance().getEventRouter();
		Recorder consumer = new Recorder(" EventRouterTest spaced ");
		router.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null, consumer);
		try {
			HMCNotificationPEventImpl first = modify(PEntityType.TYPE_PHYSICAL_SERVER);
			HMCNotificationPEventImpl second = modify(PEntityType.TYPE_PHYSICAL_SERVER);
			router.sendEvent(first);
			router.sendEvent(second);
			assertSame(first, consumer.received.poll(10, TimeUnit.SECONDS));
			assertSame(second, consumer.received.poll(10, TimeUnit.SECONDS));
			// Reads the router utility's set of queues. Exactly one queue has a consumer name
			// containing "spaced", so two sends by a name with surrounding spaces did not create a
			// second queue.
			assertEquals(1, PEventRouterUtil.onlyInstance().set.stream()
					.filter(queue -> queue.getConsumerName().contains("spaced")).count());
		} finally {
			router.unsubscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null, consumer);
		}
	}

	@Test
	void hcaPhysicalPortIsFoundByTheHcaAdapterObjectType() {
		// Looks up the element types for the adapter object type string; the HCA physical port
		// must be among them.
		assertTrue(Arrays.asList(PEntityType.makeAllElementTypesFromObjectType("IBMHSC_HCAAdapter"))
				.contains(PEntityType.TYPE_HCA_PORT_PHYSICAL));
	}
}
