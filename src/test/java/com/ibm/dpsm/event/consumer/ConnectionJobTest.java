/*
 * Launches a host with the plug-in, drives the sample CEC's controller connection through the core
 * runtime, and watches both the host's resource cache and the plug-in's delete processor. Creation
 * is checked by waiting for the processor pool, then reading the firmware installation and both
 * relationships. Removal is checked by planting a revoke-access state for the CEC and waiting for
 * the connection delete to clear it.
 */
package com.ibm.dpsm.event.consumer;

import static com.ibm.dpsm.HostFixture.await;
import static com.ibm.dpsm.HostFixture.resource;
import static com.ibm.dpsm.HostFixture.resources;
import static com.ibm.dpsm.HostFixture.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static standin.launcher.SampleHardware.CEC_MTMS;
import static standin.launcher.SampleHardware.FSP_ADDRESS;

import com.ibm.dpsm.HostFixture;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Job: a CEC's controller connection comes up, which creates the CEC's firmware
 * SoftwareInstallation (installedOn the Server) and its processor ResourcePool (hosted by the
 * Server); when the connection is deleted, the CEC's revoke-access entry is removed.
 */
class ConnectionJobTest {

	@Test
	void connectionUpCreatesFirmwareAndPoolDeleteRemovesRevokeAccessEntry() throws Exception {
		Launcher.Handle h = HostFixture.start();
		try {
			// The state goes to 1 and then to 0; everything below is awaited only after the change
			// into state 0.
			h.coreRuntime.changeElement(SampleHardware.CONNECTION, SampleHardware.connection(CEC_MTMS, FSP_ADDRESS, "1"));
			h.coreRuntime.changeElement(SampleHardware.CONNECTION, SampleHardware.connection(CEC_MTMS, FSP_ADDRESS, "0"));

			String poolName = "IBM*0*" + CEC_MTMS + ".primordial.processor";
			await("processor pool created", () -> resource(h, "ResourcePool", poolName) != null);
			// The firmware is read without its own wait, once the pool has appeared, and [0]
			// assumes the installed-location filter matched at least one resource.
			ResourceInstance firmware = resources(h, "SoftwareInstallation", "InstalledLocation='" + CEC_MTMS + "'")[0];
			assertEquals("AL740_100", value(firmware, "Version"));
			assertEquals(CEC_MTMS, related(h, firmware, "installedOn"));
			ResourceInstance pool = resource(h, "ResourcePool", poolName);
			assertEquals("true", value(pool, "Primordial"));
			assertEquals(CEC_MTMS, related(h, pool, "hosts"));

			// The processor is looked up through the plug-in's class loader and called by
			// reflection, so the singleton reached is the copy the running plug-in uses, not a
			// separate copy in the test's loader.
			Class<?> processorClass = h.plugin.loadClass(DeleteEventProcessor.class.getName());
			Class<?> stateClass = h.plugin.loadClass(RevokeAccessState.class.getName());
			Object processor = processorClass.getMethod("getInstance").invoke(null);
			Method getState = processorClass.getMethod("getRevokeAccessState", String.class);
			// A completed revoke-access state is planted so the delete has an entry to remove; the
			// next assertion confirms the entry is there.
			processorClass.getMethod("setRevokeAccessState", String.class, stateClass).invoke(processor, CEC_MTMS,
					stateClass.getField("REVOKE_ACCESS_COMPLETED").get(null));
			assertNotNull(getState.invoke(processor, CEC_MTMS));
			h.coreRuntime.removeElement(SampleHardware.CONNECTION);

			await("revoke-access entry removed", () -> {
				try {
					return getState.invoke(processor, CEC_MTMS) == null;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
		} finally {
			h.stop();
		}
	}

	/** The Name of the one Server related to the resource by that relationship type. */
	static String related(Launcher.Handle h, ResourceInstance resource, String relationship) {
		ResourceInstance[] servers = h.host.resourceCache().getRelatedResources(resource.getResourceReference(),
				relationship, "Server");
		// Exactly one related Server is required, and the relationship name serves as the failure
		// message.
		assertEquals(1, servers.length, relationship);
		return value(servers[0], "Name");
	}
}
