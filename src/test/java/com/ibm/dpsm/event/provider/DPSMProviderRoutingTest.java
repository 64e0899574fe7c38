/*
 * Wires the Activator's static services to a bare Host and one shared CoreRuntime once for the
 * class. It then subscribes DPSMProvider in the Activator's order: callback registered under
 * "/eventlistener", service handed to the provider, then subscribe. The test adds two CECs and
 * inspects what the router delivers to a temporary consumer. It finally asks CoreRuntimeAPIWrapper
 * for the core runtime's CEC names, which still include the dummy CEC even though no event reached
 * the consumer for it.
 */
package com.ibm.dpsm.event.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.datamodel.util.CoreRuntimeAPIWrapper;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.event.services.EventNotificationService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;
import standin.launcher.SampleHardware;

/**
 * Rule test of the core-runtime notification ingest: DPSMProvider, subscribed through
 * EventNotificationService as the Activator subscribes it, turns a CEC added in the core runtime
 * into a PEvent for the router's consumers, drops CECs with a dummy name, and the core runtime's
 * CECs are listed by CoreRuntimeAPIWrapper.
 */
class DPSMProviderRoutingTest {

	/** One core runtime for the JVM: EventNotificationService keeps the event manager it first saw. */
	static final CoreRuntime CORE_RUNTIME = new CoreRuntime();

	static final String CEC = "9179-MHD*WARO001";
	/**
	 * The CEC that the provider is expected to drop because of its dummy name.
	 */
	static final String DUMMY_CEC = "0-0*WARO002";

	@BeforeAll
	static void subscribeAsTheActivatorDoes() {
		Host host = Host.create();
		Activator.setResourceCachingService(host.resourceCache());
		Activator.setIManageableElementService(host.manageableElements());
		Activator.setEventRouterService(host.eventLog());
		// The core runtime is set on the Activator and started before the service instance is
		// fetched, so the event manager that the service keeps belongs to this core runtime.
		Activator.setCoreRuntimeservice(CORE_RUNTIME);
		CORE_RUNTIME.start();
		EventNotificationService service = EventNotificationService.getInstance();
		DPSMProvider provider = DPSMProvider.getInstance();
		// The order matters: callback registration, then setService, then subscribe. The assertion
		// confirms that the provider is among the core runtime's listeners.
		service.addCallback("/eventlistener", provider, EventNotificationListener.class.getName());
		provider.setService(service);
		provider.subscribe();
		assertTrue(CORE_RUNTIME.listeners().contains(provider), "DPSMProvider subscribed in this core runtime");
	}

	@Test
	void addedCecReachesRouterConsumersUnlessItsNameIsDummy() throws Exception {
		BlockingQueue<PEvent> received = new LinkedBlockingQueue<PEvent>();
		PEventConsumer consumer = new PEventConsumer() {
			public String getName() {
				return "DPSMProviderRoutingTest";
			}

			public void eventReceived(PEvent event) {
				received.add(event);
			}
		};
		PEventRouter router = PEventRoutingManager.onlyInstance().getEventRouter();
		router.subscribe(PEventType.EVENT_ADD_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null, consumer);
		try {
			// The dummy CEC is added first and the real one second, so a first delivered event for
			// the real CEC means nothing was sent for the dummy.
			CORE_RUNTIME.addElement(ElementType.TYPE_PHYSICAL_SERVER,
					new ElementID(DUMMY_CEC, ElementType.TYPE_PHYSICAL_SERVER),
					SampleHardware.cec(DUMMY_CEC, CECState.STATE_OPERATING));
			CORE_RUNTIME.addElement(ElementType.TYPE_PHYSICAL_SERVER, new ElementID(CEC, ElementType.TYPE_PHYSICAL_SERVER),
					SampleHardware.cec(CEC, CECState.STATE_STANDBY));

			// Events reach the consumer in order, so the first one shows the dummy CEC was dropped.
			HMCNotificationPEventImpl event = (HMCNotificationPEventImpl) received.poll(10, TimeUnit.SECONDS);
			assertNotNull(event, "ADD event of the CEC");
			assertEquals(PEventType.EVENT_ADD_OBJECT, event.getEventType());
			assertEquals(PEntityType.TYPE_PHYSICAL_SERVER, event.getEntityType());
			Map<?, ?> properties = event.getNewPropertyMap();
			assertEquals(CEC, properties.get(CECProperty.CEC_NAME.name()));
			// The expected display name is Server- followed by the element name with * replaced by
			// -. For example, 9179-MHD*WARO001 gives Server-9179-MHD-WARO001.
			assertEquals("Server-9179-MHD-WARO001", properties.get(CECProperty.CEC_DISPLAY_NAME.name()));
			assertEquals(CECState.STATE_STANDBY, properties.get(CECProperty.CEC_STATE.name()));
			// The firmware version is not set in this test; it comes from the properties that
			// SampleHardware.cec builds.
			assertEquals("01AL740_100", properties.get(CECProperty.FSP_FIRMWARE_VERISON.name()));
		} finally {
			// Unsubscribing in finally stops this consumer from receiving the shared router's
			// events after the test.
			router.unsubscribe(PEventType.EVENT_ADD_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null, consumer);
		}
		// The list comes from the core runtime itself, in the order the CECs were added. The dummy
		// CEC is still listed even though the provider sent no event for it.
		assertEquals(List.of(DUMMY_CEC, CEC), CoreRuntimeAPIWrapper.onlyInstance().getCECNamesFromCoreRuntime());
	}
}
