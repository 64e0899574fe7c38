/*
 * Plays a remote restart through the core runtime of a launched host. A target CEC is stored and
 * added, and a source LPAR goes from restartable to source-restarting. An LPAR with the same MAC
 * base is then added on the target CEC as destination-restarting, and finally the source is
 * reported restarted. The OIDs of both Servers are recorded before that last step, so the test can
 * check that they are exchanged and that the target CEC then hosts the Server bearing the source's
 * OID.
 */
package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;
import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.RemoteRestartStatus;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * An LPAR remote-restarted from the sample CEC onto a second CEC. The core runtime adds
 * the restarted LPAR on the target CEC (same unique ID) and then reports the source LPAR
 * REMOTE_RESTARTED; the host's Servers are rewired and "Remote Restart Done" is logged.
 */
class RemoteRestartTest {

	static final String TARGET_CEC = "8233-E8B*100BCDE";
	static final String SOURCE_LPAR = "5*" + SampleHardware.CEC_MTMS;
	static final String TARGET_LPAR = "7*" + TARGET_CEC;
	/**
	 * The shared MAC base ties the two LPARs together; both are added with this value.
	 */
	static final BigInteger MAC = new BigInteger("A2B3C4D5E600", 16);

	@Test
	void remoteRestartedLparIsRewiredAndReported() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			String[] fields = TARGET_CEC.split("[-*]");
			ResourceInstance cec = new ResourceInstance(TARGET_CEC, null, "Server");
			cec.setProperty(new Property("Name", TARGET_CEC));
			cec.setProperty(new Property("MachineType", fields[0]));
			cec.setProperty(new Property("Model", fields[1]));
			cec.setProperty(new Property("SerialNumber", fields[2]));
			cec.setProperty(new Property("Virtual", Boolean.FALSE));
			cec.setProperty(new Property("PlatformManagerType", "DPSM"));
			// The target CEC's Server is stored as discovery would, for the hosts check at the
			// end; the core runtime then gets the CEC itself.
			h.host.resourceCache().store(cec);
			h.coreRuntime.addElement(ElementType.TYPE_PHYSICAL_SERVER,
					new ElementID(TARGET_CEC, ElementType.TYPE_PHYSICAL_SERVER),
					SampleHardware.cec(TARGET_CEC, CECState.STATE_OPERATING));

			ElementID source = new ElementID(SampleHardware.CEC_MTMS, "5", ElementType.TYPE_VIRTUAL_SERVER);
			PropertySet<LPARProperty> lpar = SampleHardware.lpar("5", "lpar5", PartitionState.STATE_RUNNING);
			lpar.add(LPARProperty.MAC_ADDR_BASE, MAC);
			lpar.add(LPARProperty.REMOTE_RESTART_STATUS, RemoteRestartStatus.RR_REMOTE_RESTARTABLE);
			h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, source, lpar);
			await("source LPAR's Server", () -> resource(h, "Server", SOURCE_LPAR) != null);
			String sourceOid = value(resource(h, "Server", SOURCE_LPAR), "OID");
			// The source enters the source-restarting status before the target LPAR exists.
			h.coreRuntime.changeElement(source, restartStatus(RemoteRestartStatus.RR_SRC_REMOTE_RESTARTING));

			// The restarted LPAR on the target CEC: same MAC, so the same unique ID.
			lpar.add(LPARProperty.INTERNAL_NAME, TARGET_LPAR);
			// The same property set is reused, so the target keeps the MAC base and display name
			// and differs only in the internal name set above, the partition ID and the restart
			// status.
			lpar.add(LPARProperty.PARTITION_ID, Integer.valueOf(7));
			lpar.add(LPARProperty.REMOTE_RESTART_STATUS, RemoteRestartStatus.RR_DEST_REMOTE_RESTARTING);
			h.coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER,
					new ElementID(TARGET_CEC, "7", ElementType.TYPE_VIRTUAL_SERVER), lpar);
			await("target LPAR's Server", () -> resource(h, "Server", TARGET_LPAR) != null);
			String targetOid = value(resource(h, "Server", TARGET_LPAR), "OID");

			// The rewiring and the event are awaited only after this last status change on the
			// source.
			h.coreRuntime.changeElement(source, restartStatus(RemoteRestartStatus.RR_REMOTE_RESTARTED));

			await("Remote Restart Done event", () -> h.host.eventLog().getEvents().stream().anyMatch(
					e -> "DPSM.VirtualServer.HSC Events.Remote Restart Done".equals(e.getEventDescriptor().toString())));
			// The source LPAR's Server now stands for the LPAR on the target CEC, and the other way round.
			assertEquals(sourceOid, value(resource(h, "Server", TARGET_LPAR), "OID"));
			// The OIDs are swapped rather than one Server being deleted: the source name now
			// carries the target's former OID.
			assertEquals(targetOid, value(resource(h, "Server", SOURCE_LPAR), "OID"));
			ResourceInstance[] hosted = h.host.resourceCache()
					.getRelatedResources(resource(h, "Server", TARGET_CEC).getResourceReference(), "hosts", "Server");
			assertEquals(1, hosted.length);
			assertEquals(sourceOid, value(hosted[0], "OID"));
		} finally {
			h.stop();
		}
	}

	static PropertySet<LPARProperty> restartStatus(RemoteRestartStatus status) {
		// The set holds only the restart status, so each change sends no other LPAR property.
		PropertySet<LPARProperty> changed = new PropertySet<LPARProperty>();
		changed.add(LPARProperty.REMOTE_RESTART_STATUS, status);
		return changed;
	}
}
