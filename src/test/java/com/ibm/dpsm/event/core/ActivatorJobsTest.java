/*
 * Launches a host for each test and drives the Activator's jobs from outside. demonMutex reaches
 * the ResynchDemon's lock by reflection, so a test can hold the lock while it arranges state or
 * notify it to force a pass. State and access-point lookups read the resource cache through
 * HostFixture. Every test stops its handle in finally.
 */
package com.ibm.dpsm.event.core;

import static com.ibm.dpsm.HostFixture.await;
import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.resources;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.CoreRuntimeService;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.plugin.westbound.services.AbstractRestService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;
import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * The jobs of the core runtime removed and back (its bridge up only after the plug-in), the
 * periodic resynch by the ResynchDemon, host shutdown and the manageable-element listener, each
 * through a launched host.
 */
class ActivatorJobsTest {

	static final String LPAR3 = SampleHardware.LPAR_MTMS;

	/**
	 * The ResynchDemon's mutex: holding it keeps the demon from starting a pass (its first pass
	 * comes up to 15 s after start); notifying it wakes the demon for a pass.
	 */
	static Object demonMutex(Launcher.Handle h) throws Exception {
		// The field is looked up on the Activator as the plug-in's class loader loads it. The
		// mutex read here is therefore the one the running demon uses, not a static of the test's
		// own copy of the class.
		Field field = h.plugin.loadClass(Activator.class.getName()).getDeclaredField("_resynchDemonMutex");
		field.setAccessible(true);
		// The target is null because the field is static.
		return field.get(null);
	}

	static String state(Launcher.Handle h, String name) {
		return value(resource(h, "Server", name), "OperatingState");
	}

	/** The access point of an address, found by its exact AccessInfo. */
	static ResourceInstance accessPoint(Launcher.Handle h, String address) {
		return resources(h, "RemoteServiceAccessPoint", "AccessInfo='netc://" + address + "'")[0];
	}

	@Test
	void coreRuntimeRemovedMarksDpsmServersNotAvailableAndItsReturnResynchs() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// While this lock is held the demon cannot start a pass. Everything checked inside the
			// block therefore reflects the handling of the unregister alone, not a resynch.
			synchronized (demonMutex(h)) {
				// Another access point whose address starts with the CEC's: the CEC's is still found.
				ResourceInstance longer = new ResourceInstance("Access point 127.0.0.11", null, "RemoteServiceAccessPoint");
				longer.setProperty(new Property("AccessInfo", "netc://127.0.0.11"));
				h.host.resourceCache().store(longer);
				// A resource with a null name and the existing access point's id identifies that
				// access point and carries only AccessState.
				ResourceInstance locked = new ResourceInstance(null,
						accessPoint(h, SampleHardware.FSP_ADDRESS).getResourceId(), "RemoteServiceAccessPoint");
				locked.setProperty(new Property("AccessState", "Locked"));
				h.host.resourceCache().changeResource(locked);
				// The checks after the unregister run at once, without await. They rely on the
				// plug-in finishing its reaction to the core runtime's removal before unregister
				// returns.
				h.coreRuntimeRegistration.unregister();
				ResourceInstance[] servers = resources(h, "Server", "PlatformManagerType='DPSM'");
				// Exactly two servers have PlatformManagerType DPSM. Each must read "1", and the
				// frame's power unit must read "19".
				assertEquals(2, servers.length);
				for (ResourceInstance server : servers) {
					assertEquals("1", value(server, "OperatingState"), server.getResourceName());
				}
				assertEquals("19", value(resource(h, "PowerUnit", SampleHardware.FRAME_MTMS), "OperatingState"));
			}
			// The return is the same core runtime registered again through the plug-in's context.
			// The test then waits on HostFixture.resynchDone rather than sleeping for a fixed
			// time.
			h.context().registerService(CoreRuntimeService.class.getName(), h.coreRuntime, null);
			await("resynch after return", () -> HostFixture.resynchDone(h));
			assertEquals("8", state(h, SampleHardware.CEC_MTMS));
			assertEquals("8", state(h, LPAR3));
			// The access point was Locked before the removal and must read Unlocked after the
			// resynch.
			assertEquals("Unlocked", value(accessPoint(h, SampleHardware.FSP_ADDRESS), "AccessState"));
		} finally {
			h.stop();
		}
	}

	@Test
	void coreRuntimeBridgeUpAfterPluginStartStillSubscribes() throws Exception {
		Host host = Host.create();
		// This core runtime clears AbstractRestService's factory at the end of start, so the
		// bridge is down when the plug-in first sees the core runtime. The test sets the factory
		// only after Launcher.start.
		CoreRuntime coreRuntime = new CoreRuntime() {
			@Override
			public synchronized void start() {
				super.start();
				AbstractRestService.setFactory(null);
			}
		};
		SampleHardware.fill(host, coreRuntime);
		// Launched from target/classes with the customized core runtime instead of through
		// HostFixture.start.
		Launcher.Handle h = Launcher.start(new File("target/classes"), host, coreRuntime);
		try {
			// The bridge comes up before the subscription, which waits 2 s after the core runtime's arrival.
			AbstractRestService.setFactory(coreRuntime);
			await("DPSMProvider subscribed", () -> !coreRuntime.listeners().isEmpty());
		} finally {
			h.stop();
		}
	}

	@Test
	void resynchDemonCatchesUpWithWhatItsListenerMissed() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// Cache names of LPARs 5 and 7: the partition id, an asterisk, then CEC_MTMS.
			String lpar5 = "5*" + SampleHardware.CEC_MTMS;
			String lpar7 = "7*" + SampleHardware.CEC_MTMS;
			ElementID id7 = new ElementID(SampleHardware.CEC_MTMS, "7", ElementType.TYPE_VIRTUAL_SERVER);
			h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, id7,
					SampleHardware.lpar("7", "lpar7", PartitionState.STATE_RUNNING));
			// LPAR 7 is added while the listener is still connected, so its Server exists and its
			// later deletion can only come from the demon.
			await("LPAR 7 created by its event", () -> resource(h, "Server", lpar7) != null);

			Object mutex = demonMutex(h);
			synchronized (mutex) {
				// The core runtime changes while nothing listens: no event reaches the plug-in.
				for (EventNotificationListener listener : h.coreRuntime.listeners()) {
					h.coreRuntime.getEventManager().removeEventNotificationListener(listener);
				}
				h.coreRuntime.removeElement(id7);
				h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER,
						new ElementID(SampleHardware.CEC_MTMS, "5", ElementType.TYPE_VIRTUAL_SERVER),
						SampleHardware.lpar("5", "lpar5", PartitionState.STATE_RUNNING));
				PropertySet<CECProperty> standby = new PropertySet<CECProperty>();
				standby.add(CECProperty.CEC_STATE, CECState.STATE_STANDBY);
				h.coreRuntime.changeElement(SampleHardware.CEC, standby);
				// The CEC still reads "8", which shows that the standby change has not reached the
				// cache before the demon runs.
				assertEquals("8", state(h, SampleHardware.CEC_MTMS));
				// Java requires notifyAll to be called while holding the monitor. It wakes the
				// demon, which can begin its pass only once this block releases the lock.
				mutex.notifyAll();
			}
			// STANDBY is primary state 19.
			await("CEC state resynched", () -> "19".equals(state(h, SampleHardware.CEC_MTMS)));
			await("LPAR 5 created", () -> resource(h, "Server", lpar5) != null);
			await("LPAR 7 deleted", () -> resource(h, "Server", lpar7) == null);
			assertEquals("8", state(h, lpar5));
			assertEquals("8", state(h, LPAR3));
			// During its pass the demon adds a listener back, leaving exactly one.
			assertEquals(1, h.coreRuntime.listeners().size(), "the demon subscribes again");
		} finally {
			h.stop();
		}
	}

	@Test
	void hostShutdownUnsubscribesFromCoreRuntime() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// Exactly one listener is registered before shutdown.
			assertEquals(1, h.coreRuntime.listeners().size());
			// Holding the mutex keeps a demon pass from subscribing again between the shutdown and
			// the empty-listener check.
			synchronized (demonMutex(h)) {
				assertTrue(h.host.localSystem().shutdown(), "shutdown task finished");
				assertTrue(h.coreRuntime.listeners().isEmpty());
			}
		} finally {
			h.stop();
		}
	}

	@Test
	void elementListenerKeepsVirtualServersUnreachableAndHidesCcfw() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			ResourceInstance lpar = resource(h, "Server", LPAR3);
			assertEquals("false", value(lpar, "IsPingable"));
			assertEquals("0", value(lpar, "IsAccessSuppoorted"));
			assertEquals("0", value(lpar, "RevokeAccessSupported"));

			// Something else in the host makes the virtual server reachable; the listener reverts it.
			ResourceInstance change = new ResourceInstance(null, lpar.getResourceId(), "Server");
			change.setProperty(new Property("IsPingable", Boolean.TRUE));
			change.setProperty(new Property("RevokeAccessSupported", Integer.valueOf(1)));
			h.host.resourceCache().changeResource(change);
			await("reverted", () -> "false".equals(value(resource(h, "Server", LPAR3), "IsPingable"))
					&& "0".equals(value(resource(h, "Server", LPAR3), "RevokeAccessSupported")));
			// A null IsPingable on the CEC shows that the listener sets it only on virtual
			// servers.
			assertNull(value(resource(h, "Server", SampleHardware.CEC_MTMS), "IsPingable"), "a CEC is not touched");

			// Both users are stored alike. Only ccfw must get Displayable false; operator keeps no
			// Displayable property at all.
			for (String name : new String[] { "ccfw", "operator" }) {
				ResourceInstance user = new ResourceInstance(name, null, "User");
				user.setProperty(new Property("Name", name));
				h.host.resourceCache().store(user);
			}
			assertEquals("false", value(resource(h, "User", "ccfw"), "Displayable"));
			assertNull(value(resource(h, "User", "operator"), "Displayable"));
		} finally {
			h.stop();
		}
	}
}
