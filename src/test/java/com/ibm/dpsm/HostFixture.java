package com.ibm.dpsm;

import static org.junit.jupiter.api.Assertions.fail;

import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.osgi.framework.ServiceReference;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;
import standin.launcher.Launcher;
import standin.launcher.SampleHardware;

/**
 * Starts the plug-in (target/classes) in the host stand-in as the README's start does, with the
 * sample hardware, and waits until DPSMProvider has subscribed and the first resynch is done.
 */
public final class HostFixture {

	private HostFixture() {
	}

	/** Starts the host with the plug-in and the sample hardware. */
	public static Launcher.Handle start() throws Exception {
		Host host = Host.create();
		CoreRuntime coreRuntime = new CoreRuntime();
		SampleHardware.fill(host, coreRuntime);
		Launcher.Handle handle = Launcher.start(new File("target/classes"), host, coreRuntime);
		await("DPSMProvider subscribed", () -> !coreRuntime.listeners().isEmpty());
		await("first resynch done", () -> resynchDone(handle));
		return handle;
	}

	/** Whether the plug-in's resynch on the core runtime's arrival has finished (its ResynchThreadStatus). */
	public static boolean resynchDone(Launcher.Handle handle) {
		try {
			Object status = handle.plugin.loadClass("com.ibm.dpsm.event.core.ResynchThreadStatus")
					.getMethod("getInstance").invoke(null);
			return (Boolean) status.getClass().getMethod("getStatus").invoke(status);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to 30 s for the condition. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting: " + what);
			}
			Thread.sleep(100);
		}
	}

	/** The resources of a type that match a query of the host's filter language. */
	public static ResourceInstance[] resources(Launcher.Handle handle, String type, String query) {
		try {
			return handle.host.resourceCache().getResources(new ResourceListCriteria(type, null, query));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The one resource of a type with that Name, or null. */
	public static ResourceInstance resource(Launcher.Handle handle, String type, String name) {
		ResourceInstance[] found = resources(handle, type, "Name='" + name + "'");
		return found.length == 1 ? found[0] : null;
	}

	/** The string value of a resource's property, or null. */
	public static String value(ResourceInstance resource, String property) {
		return resource == null || resource.getProperty(property) == null ? null
				: resource.getProperty(property).getValue();
	}

	/** The service the plug-in published under that name, or null (whatever class loader sees its type). */
	public static Object service(Launcher.Handle handle, String name) throws Exception {
		ServiceReference<?>[] references = handle.context().getAllServiceReferences(name, null);
		return references == null ? null : handle.context().getService(references[0]);
	}
}
