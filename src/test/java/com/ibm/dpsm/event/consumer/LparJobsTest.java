/*
 * Launches a fresh host for each test and drives LPARs through the core runtime's add, change and
 * remove calls. It then waits on the host's resource cache for the Servers, settings and
 * relationships the plug-in writes. The helpers add an LPAR with a chosen MAC base, store and add
 * a second CEC so one LPAR can appear on two servers, and read the names of related resources
 * sorted for array comparison. A migration is played as an LPAR on the second CEC sharing its MAC
 * base with one on the first, followed by removing either the source or the target.
 */
package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;
import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.resources;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.events.IEvent;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * The LPAR added, LPAR modified and LPAR deleted (also after a migration) jobs,
 * played through the core runtime of a launched host.
 */
class LparJobsTest {

	static final String CEC = SampleHardware.CEC_MTMS;
	/**
	 * This CEC's serial, 100WXYZ, is what the migrated Server must report after rewiring.
	 */
	static final String CEC2 = "8233-E8B*100WXYZ";

	static ElementID lparId(String cecMtms, String id) {
		return new ElementID(cecMtms, id, ElementType.TYPE_VIRTUAL_SERVER);
	}

	/** Adds an LPAR with that MAC base (the source of its VirtualServerUniqueID) to the core runtime. */
	static void addLpar(Launcher.Handle h, String cecMtms, String id, long mac) {
		PropertySet<LPARProperty> lpar = SampleHardware.lpar(id, "lpar" + id, PartitionState.STATE_RUNNING);
		// The internal name follows the Server name form, partition ID, asterisk, CEC MTMS, so it
		// is "6*" plus the CEC for ID 6.
		lpar.add(LPARProperty.INTERNAL_NAME, id + "*" + cecMtms);
		// Two LPARs given the same value here are handled as the source and target of one
		// migration.
		lpar.add(LPARProperty.MAC_ADDR_BASE, BigInteger.valueOf(mac));
		h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, lparId(cecMtms, id), lpar);
	}

	/** A second CEC: its Server as the host's discovery stores it, and the CEC in the core runtime. */
	static void addSecondCec(Launcher.Handle h) throws Exception {
		// Splitting "8233-E8B*100WXYZ" on a hyphen or an asterisk gives type 8233, model E8B and
		// serial 100WXYZ.
		String[] f = CEC2.split("[-*]");
		ResourceInstance cec = new ResourceInstance(CEC2, null, "Server");
		for (String[] p : new String[][] { { "Name", CEC2 }, { "MachineType", f[0] }, { "Model", f[1] },
				{ "SerialNumber", f[2] }, { "PlatformManagerType", "DPSM" } }) {
			cec.setProperty(new Property(p[0], p[1]));
		}
		cec.setProperty(new Property("Virtual", Boolean.FALSE));
		// Both steps are used: the cache holds the CEC's Server for the hosts relationship checked
		// later, and the core runtime learns the CEC before LPARs are added under it.
		h.host.resourceCache().store(cec);
		h.coreRuntime.addElement(ElementType.TYPE_PHYSICAL_SERVER, new ElementID(CEC2, ElementType.TYPE_PHYSICAL_SERVER),
				SampleHardware.cec(CEC2, CECState.STATE_OPERATING));
	}

	static String[] names(ResourceInstance[] resources) {
		// Sorting makes the array comparisons independent of the order in which the cache returns
		// resources.
		return Arrays.stream(resources).map(r -> value(r, "Name")).sorted().toArray(String[]::new);
	}

	static String[] related(Launcher.Handle h, ResourceInstance r, String relationship, String type) {
		return names(h.host.resourceCache().getRelatedResources(r.getResourceReference(), relationship, type));
	}

	static ResourceInstance server(Launcher.Handle h, String name) {
		return resource(h, "Server", name);
	}

	@Test
	void lparAddedBecomesVirtualServerWithItsSettingsRoleAndHost() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			String lpar5 = "5*" + CEC;
			PropertySet<LPARProperty> props = SampleHardware.lpar("5", "lpar5", PartitionState.STATE_RUNNING);
			// This partition type shows up as the settings' VirtualSystemType ending in AIXLINUX,
			// checked below.
			props.add(LPARProperty.PARTITION_TYPE, "AIX or Linux");
			h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, lparId(CEC, "5"), props);
			await("LPAR 5 created", () -> server(h, lpar5) != null);

			ResourceInstance vs = server(h, lpar5);
			assertEquals("true", value(vs, "Virtual"));
			assertEquals("lpar5", value(vs, "DisplayName"));
			assertEquals("5", value(vs, "VMID"));
			assertEquals("8", value(vs, "OperatingState"));
			assertEquals("0", value(vs, "VirtualServerRelocation"));
			assertArrayEquals(new String[] { CEC }, related(h, vs, "hosts", "Server"));
			assertArrayEquals(new String[] { "VirtualContainer" }, related(h, vs, "performs", "SystemRole"));
			// The setting ID is a fixed prefix followed by the LPAR's Server name, and it also
			// names the settings resource.
			String settingId = "IBM: 4 * " + lpar5;
			assertArrayEquals(new String[] { settingId }, related(h, vs, "definedUsing", "VirtualSystemSettings"));
			ResourceInstance vss = resource(h, "VirtualSystemSettings", settingId);
			assertEquals(settingId, value(vss, "SettingID"));
			assertEquals("IBM Power - AIXLINUX", value(vss, "VirtualSystemType"));
			assertEquals(lpar5, value(vss, "VirtualSystemIdentifier"));
			// Only one SystemRole exists even though the sample LPAR's Server is present too, so
			// the performs relationships of all LPARs point at the same role.
			assertEquals(1, resources(h, "SystemRole", null).length, "one role shared by all LPARs");
		} finally {
			h.stop();
		}
	}

	@Test
	void lparModifiedUpdatesItsServerAndSettings() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			PropertySet<LPARProperty> changed = new PropertySet<LPARProperty>();
			changed.add(LPARProperty.NAME, "lpar3-renamed");
			changed.add(LPARProperty.PARTITION_STATE, PartitionState.STATE_NOT_ACTIVATED);
			changed.add(LPARProperty.PARTITION_TYPE, "Virtual I/O Server");
			// This flag arrives as the Server's only HypervisorPlatformTags entry,
			// "PHYP>HIBERNATION_CAPABLE=true".
			changed.add(LPARProperty.HIBERNATION_CAPABLE, "true");
			h.coreRuntime.changeElement(SampleHardware.LPAR, changed);

			String settingId = "IBM: 4 * " + SampleHardware.LPAR_MTMS;
			// Only the settings are awaited; the Server properties are read right after, so they
			// must be written no later than the settings.
			await("settings follow", () -> "IBM Power - VIOS"
					.equals(value(resource(h, "VirtualSystemSettings", settingId), "VirtualSystemType")));
			ResourceInstance vs = server(h, SampleHardware.LPAR_MTMS);
			assertEquals("lpar3-renamed", value(vs, "DisplayName"));
			// NOT_ACTIVATED is primary state STOPPED (5).
			assertEquals("5", value(vs, "OperatingState"));
			assertEquals("Virtual I/O Server", value(vs, "VirtualSystemType"));
			assertArrayEquals(new String[] { "PHYP>HIBERNATION_CAPABLE=true" },
					(String[]) vs.getProperty("HypervisorPlatformTags").getValueObject());
			// The settings' display name follows the partition type, not the LPAR name.
			assertEquals("Virtual I/O Server", value(resource(h, "VirtualSystemSettings", settingId), "DisplayName"));
		} finally {
			h.stop();
		}
	}

	@Test
	void lparDeletedRemovesItsServerOrRewiresItAfterMigration() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// The sample LPAR is removed first, on its own, so the plain delete is checked before
			// the migration case.
			h.coreRuntime.removeElement(SampleHardware.LPAR);
			await("LPAR 3 deleted", () -> server(h, SampleHardware.LPAR_MTMS) == null);

			addSecondCec(h);
			String source = "6*" + CEC;
			String target = "2*" + CEC2;
			addLpar(h, CEC, "6", 0xA1B2C3D4E5L);
			await("source created", () -> server(h, source) != null);
			String sourceOid = value(server(h, source), "OID");
			// The migrated LPAR shows up on the second CEC with the same MAC base.
			addLpar(h, CEC2, "2", 0xA1B2C3D4E5L);
			await("temporary target created", () -> server(h, target) != null);
			// While both LPARs that share the MAC base exist, the source is marked 1 and the
			// temporary target 2.
			assertEquals("1", value(server(h, source), "VirtualServerRelocation"));
			assertEquals("2", value(server(h, target), "VirtualServerRelocation"));

			// Removing the source, not the target, ends the migration; the wait requires both that
			// the source Server is gone and that the target's Server now carries the source's OID.
			h.coreRuntime.removeElement(lparId(CEC, "6"));
			await("rewired", () -> server(h, source) == null && sourceOid.equals(value(server(h, target), "OID")));
			ResourceInstance vs = server(h, target);
			assertEquals("0", value(vs, "VirtualServerRelocation"));
			assertEquals("2", value(vs, "VMID"));
			assertEquals("100WXYZ", value(vs, "SerialNumber"));
			// Exactly one Server holds the unique ID for MAC base 0xA1B2C3D4E5, so rewiring leaves
			// no duplicate.
			assertEquals(1, resources(h, "Server", "VirtualServerUniqueID='01a1b2c3d4e5'").length);
			assertArrayEquals(new String[] { CEC2 }, related(h, vs, "hosts", "Server"));
			assertArrayEquals(new String[] { "IBM: 4 * " + target }, related(h, vs, "definedUsing", "VirtualSystemSettings"));
			await("Migration Done event", () -> h.host.eventLog().getEvents().stream().map(IEvent::getEventDescriptor)
					.anyMatch(t -> t.toString().equals("DPSM.VirtualServer.HSC Events.Migration Done")));
		} finally {
			h.stop();
		}
	}

	@Test
	void targetGoneBeforeSourceDeletesTargetAndClearsSourceRelocation() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			addSecondCec(h);
			String source = "6*" + CEC;
			String target = "2*" + CEC2;
			addLpar(h, CEC, "6", 0xF0E0D0C0B0L);
			await("source created", () -> server(h, source) != null);
			addLpar(h, CEC2, "2", 0xF0E0D0C0B0L);
			await("temporary target created", () -> server(h, target) != null);

			// Here the target is removed while the source still exists: its Server goes, and the
			// source keeps its Server with relocation back at 0.
			h.coreRuntime.removeElement(lparId(CEC2, "2"));
			await("target deleted", () -> server(h, target) == null);
			await("source relocation cleared", () -> "0".equals(value(server(h, source), "VirtualServerRelocation")));
			assertNotNull(server(h, source));
			// "Migration Done" is matched as a suffix, so an event of that name in any family
			// fails the check.
			assertTrue(h.host.eventLog().getEvents().stream()
					.noneMatch(e -> e.getEventDescriptor().toString().endsWith("Migration Done")));
		} finally {
			h.stop();
		}
	}
}
