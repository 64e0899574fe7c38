/*
 * Tests the server model consumer from the core runtime through to the resource cache. The first
 * four tests start a host through HostFixture, seed the cache or change elements in the host's
 * core runtime, and then poll the cache with await until the expected Server, ResourcePool,
 * SoftwareInstallation or PowerUnit values appear. Each of those tests stops its handle in a
 * finally block, so a failed assertion does not leave the host running. The helpers build the
 * property sets and cached resources the tests share. The last test uses no launcher: it wires the
 * Activator's static services to a bare Host and subscribes the rebuild consumer itself.
 */
package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;
import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.resources;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.launcher.SampleHardware.CEC_MTMS;
import static standin.launcher.SampleHardware.FRAME_MTMS;
import static standin.launcher.SampleHardware.LPAR_MTMS;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PrimaryState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.api.impl.PhysicalFrameID;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;
import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Jobs: CEC modified (server properties, firmware version, processor pool), CEC deleted (firmware
 * dropped, server not available), frame modified (power unit updated) and rebuild finished on a
 * CEC (CEC and its LPARs resynched), played through the core runtime of a launched host; rebuild
 * finished on a power unit frame, sent through the event router.
 */
class ServerModelJobsTest {

	/**
	 * The pool's Name joins fixed segments with CEC_MTMS. storeFirmwareAndPool stores the pool
	 * under this name, and the first test looks it up by the same name.
	 */
	static final String POOL = "IBM*0*" + CEC_MTMS + ".primordial.processor";
	/**
	 * Filter that matches the firmware installation by its InstalledLocation, which
	 * storeFirmwareAndPool sets to CEC_MTMS. The deletion test waits until this filter matches
	 * nothing.
	 */
	static final String FIRMWARE = "InstalledLocation='" + CEC_MTMS + "'";

	/** Stores the CEC's firmware installation and processor pool as a connection-up leaves them. */
	static void storeFirmwareAndPool(Launcher.Handle h) throws Exception {
		ResourceInstance firmware = new ResourceInstance(CEC_MTMS, null, "SoftwareInstallation");
		firmware.setProperty(new Property("Name", "System Firmware"));
		firmware.setProperty(new Property("InstalledLocation", CEC_MTMS));
		// The version is seeded as AL740_100 so that the first test can tell the update to
		// AL750_200 apart from the starting value.
		firmware.setProperty(new Property("Version", "AL740_100"));
		h.host.resourceCache().store(firmware);
		// The pool is stored with only its Name and no Capacity or Limit, so any value the first
		// test awaits must come from the CEC change.
		ResourceInstance pool = new ResourceInstance(CEC_MTMS, null, "ResourcePool");
		pool.setProperty(new Property("Name", POOL));
		h.host.resourceCache().store(pool);
	}

	/**
	 * Builds a property set that holds only CEC_STATE. Callers add further keys to it before they
	 * pass it to changeElement.
	 */
	static PropertySet<CECProperty> cecState(CECState state) {
		PropertySet<CECProperty> cec = new PropertySet<CECProperty>();
		cec.add(CECProperty.CEC_STATE, state);
		return cec;
	}

	/**
	 * Renders a PrimaryState as the text of its getState() value, so it can be compared with
	 * OperatingState as it reads back from the cache.
	 */
	static String state(PrimaryState state) {
		return String.valueOf(state.getState());
	}

	@Test
	void cecModifiedUpdatesServerFirmwareVersionAndProcessorPool() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			storeFirmwareAndPool(h);
			// The CEC passes through STATE_NO_CONNECTION before the operating change, so the
			// second changeElement carries a state that differs from the one just set.
			h.coreRuntime.changeElement(SampleHardware.CEC, cecState(CECState.STATE_NO_CONNECTION));
			PropertySet<CECProperty> up = cecState(CECState.STATE_OPERATING);
			up.add(CECProperty.CEC_DISPLAY_NAME, "Server-renamed");
			up.add(CECProperty.FSP_FIRMWARE_VERISON, "01AL750_200");
			up.add(CECProperty.CEC_INSTALLED_PROCESSORS, Long.valueOf(32));
			up.add(CECProperty.CEC_CONFIGURABLE_PROCESSORS, Long.valueOf(24));
			h.coreRuntime.changeElement(SampleHardware.CEC, up);

			// Capacity is expected from CEC_CONFIGURABLE_PROCESSORS (24) and Limit from
			// CEC_INSTALLED_PROCESSORS (32). Only Capacity is awaited; the checks that follow read
			// the cache once, without polling.
			await("processor pool updated", () -> "24".equals(value(resource(h, "ResourcePool", POOL), "Capacity")));
			assertEquals("32", value(resource(h, "ResourcePool", POOL), "Limit"));
			String version = value(resources(h, "SoftwareInstallation", FIRMWARE)[0], "Version");
			// Only the ending of the version is checked. The installation's Version therefore
			// passes whether or not it keeps the 01 prefix that the FSP value carries.
			assertTrue(version.endsWith("AL750_200"), version);
			ResourceInstance server = resource(h, "Server", CEC_MTMS);
			assertEquals("Server-renamed", value(server, "DisplayName"));
			assertEquals("01AL750_200", value(server, "HypervisorPlatformVersion"));
			assertEquals("HostPlatform", value(server, "HypervisorPlatformRole"));
			assertEquals(state(PrimaryState.RUNNING), value(server, "OperatingState"));
		} finally {
			h.stop();
		}
	}

	@Test
	void cecDeletedDropsFirmwareAndLeavesServerNotAvailable() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			storeFirmwareAndPool(h);
			// Removing the CEC from the core runtime is the only trigger. The firmware record must
			// disappear, while the Server resource stays in the cache with a new state.
			h.coreRuntime.removeElement(SampleHardware.CEC);

			await("firmware removed", () -> resources(h, "SoftwareInstallation", FIRMWARE).length == 0);
			// Both properties are checked in one poll, so the wait ends only when the server is
			// NOT_AVAILABLE and still keeps its HostPlatform role.
			await("CEC updated as not available", () -> {
				ResourceInstance server = resource(h, "Server", CEC_MTMS);
				return state(PrimaryState.NOT_AVAILABLE).equals(value(server, "OperatingState"))
						&& "HostPlatform".equals(value(server, "HypervisorPlatformRole"));
			});
		} finally {
			h.stop();
		}
	}

	@Test
	void frameModifiedUpdatesPowerUnit() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			PropertySet<FrameProperty> frame = new PropertySet<FrameProperty>();
			frame.add(FrameProperty.FRAME_DISPLAY_NAME, "Frame-renamed");
			// The test expects a frame in STATE_PENDING_AUTHENTICATION to show on the power unit
			// as the NEEDS_ATTENTION operating state.
			frame.add(FrameProperty.FRAME_STATE, FrameState.STATE_PENDING_AUTHENTICATION);
			h.coreRuntime.changeElement(SampleHardware.FRAME, frame);

			await("power unit updated", () -> {
				ResourceInstance unit = resource(h, "PowerUnit", FRAME_MTMS);
				return "Frame-renamed".equals(value(unit, "DisplayName"))
						&& state(PrimaryState.NEEDS_ATTENTION).equals(value(unit, "OperatingState"));
			});
		} finally {
			h.stop();
		}
	}

	@Test
	void rebuildFinishedResynchsCecAndItsLpars() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// The CEC and the LPAR first get a stale DisplayName in the cache. The wait below can
			// then pass only after the rebuild has rewritten both names from the core runtime.
			for (String name : new String[] { CEC_MTMS, LPAR_MTMS }) {
				ResourceInstance server = resource(h, "Server", name);
				server.setProperty(new Property("DisplayName", "stale"));
				h.host.resourceCache().changeResource(server);
			}
			// The rebuild-finished notification names only the CEC, yet the test expects that
			// CEC's LPAR to be resynched as well.
			h.coreRuntime.sendNotification(ElementType.TYPE_PHYSICAL_SERVER, CRNotificationEventType.EVENT_REBUILD_FINISH,
					SampleHardware.CEC, null);

			// The expected values are the display names that SampleHardware gives the CEC and
			// LPAR_MTMS.
			await("CEC and LPAR resynched", () -> "Server-8233-E8B-100ABCD"
					.equals(value(resource(h, "Server", CEC_MTMS), "DisplayName"))
					&& "lpar3".equals(value(resource(h, "Server", LPAR_MTMS), "DisplayName")));
		} finally {
			h.stop();
		}
	}

	@Test
	void rebuildFinishedOnPowerUnitFrameResynchsIt() throws Exception {
		// The Activator's static services are set before the consumer subscribes. The event then
		// goes straight into the router singleton instead of arriving through the core runtime.
		Host host = Host.create();
		SampleHardware.fill(host, new CoreRuntime());
		Activator.setResourceCachingService(host.resourceCache());
		Activator.setIManageableElementService(host.manageableElements());
		Activator.setEventRouterService(host.eventLog());
		new DPSMRebuildConsumerImpl().subscribeEvents();

		// The frame's properties are keyed by FrameProperty.name(), the string keys that the
		// event's property maps carry.
		Map<String, Object> frame = new HashMap<String, Object>();
		frame.put(FrameProperty.FRAME_NAME.name(), FRAME_MTMS);
		frame.put(FrameProperty.FRAME_DISPLAY_NAME.name(), "Frame-rebuilt");
		frame.put(FrameProperty.FRAME_STATE.name(), FrameState.STATE_STANDBY__STANDBY);
		// The frame map is the only property map passed; the other two map arguments are null.
		PEventRoutingManager.onlyInstance().getEventRouter().sendEvent(new HMCNotificationPEventImpl(
				PEventType.EVENT_REBUILD_FINISH, PEntityType.TYPE_POWERUNIT_FRAME, new PhysicalFrameID(FRAME_MTMS),
				null, frame, null));

		ResourceListCriteria powerUnit = new ResourceListCriteria("PowerUnit", null, "Name='" + FRAME_MTMS + "'");
		// getResources declares a checked exception, so the lambda rethrows it as
		// IllegalStateException and throws no checked exception itself.
		await("power unit resynched", () -> {
			try {
				return "Frame-rebuilt".equals(value(host.resourceCache().getResources(powerUnit)[0], "DisplayName"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
