package com.ibm.dpsm.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.dpsm.HostFixture;
import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.api.impl.VirtualServerID;
import com.ibm.dpsm.event.consumer.MESPEventConsumerImpl;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRouterUtil;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.plugin.westbound.services.WestboundService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.coreruntime.CoreRuntime;
import standin.host.Host;
import standin.launcher.SampleHardware;

/**
 * Rule of the resynch of one CEC's LPARs: an LPAR marked relocated (VirtualServerRelocation
 * 2) that is gone from the core runtime is deleted once its ChangedDate is ten minutes old, but not
 * while an event about it is still queued for the MESP consumer; an LPAR that the CEC still
 * reports is kept when the core runtime fails to give its properties.
 */
class RelocatedLparDeletionTest {

	static final String CEC_MTMS = "8233-E8B*100WBRL";
	static final String RELOCATED = "2*" + CEC_MTMS;

	/** A host holding the CEC and the relocated LPAR, the latter gone from the core runtime, handed to the Activator. */
	static Host hostWithRelocatedLpar(String changedDate) throws Exception {
		Host host = Host.create();
		CoreRuntime coreRuntime = new CoreRuntime();
		coreRuntime.addElement(ElementType.TYPE_PHYSICAL_SERVER, new ElementID(CEC_MTMS, ElementType.TYPE_PHYSICAL_SERVER),
				SampleHardware.cec(CEC_MTMS, CECState.STATE_OPERATING));
		PropertySet<LPARProperty> running = SampleHardware.lpar("1", "lpar1", PartitionState.STATE_RUNNING);
		running.add(LPARProperty.INTERNAL_NAME, "1*" + CEC_MTMS);
		coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, new ElementID(CEC_MTMS, "1", ElementType.TYPE_VIRTUAL_SERVER), running);
		coreRuntime.start();
		Activator.setResourceCachingService(datedBack(host.resourceCache(), changedDate));
		Activator.setIManageableElementService(host.manageableElements());
		Activator.setEventRouterService(host.eventLog());
		host.resourceCache().store(server(CEC_MTMS, false));
		ResourceInstance lpar = server(RELOCATED, true);
		lpar.setProperty(new Property("VMID", "2"));
		lpar.setProperty(new Property("VirtualServerRelocation", Short.valueOf((short) 2)));
		lpar.setProperty(new Property("VirtualServerUniqueID", "01a2b3c4d5e6"));
		host.resourceCache().store(lpar);
		return host;
	}

	@Test
	void oldRelocatedLparIsDeleted() throws Exception {
		Host host = hostWithRelocatedLpar("2020-01-01T13:00:00+00:00");
		DPSMDataModelUtil.onlyInstance().resynchCECByMTMS(CEC_MTMS);
		assertEquals(0, host.resourceCache()
				.getResources(new ResourceListCriteria("Server", null, "Name='" + RELOCATED + "'")).length);
	}

	@Test
	void relocatedLparIsKeptWhileAnEventForItIsQueued() throws Exception {
		Host host = hostWithRelocatedLpar("2020-01-01T01:00:00-05:00");
		PEventRouter router = PEventRoutingManager.onlyInstance().getEventRouter();
		MESPEventConsumerImpl consumer = new MESPEventConsumerImpl();
		router.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_VIRTUAL_SERVER, null, consumer);
		try {
			synchronized (DPSMDataModelUtil.blockRCSMES) {
				// The consumer's worker waits for the lock on the first event; the second stays queued.
				router.sendEvent(modify());
				router.sendEvent(modify());

				DPSMDataModelUtil.onlyInstance().resynchCECByMTMS(CEC_MTMS);

				assertEquals(1, host.resourceCache()
						.getResources(new ResourceListCriteria("Server", null, "Name='" + RELOCATED + "'")).length);
			}
		} finally {
			// The events lack an old map, so the consumer drops them once it gets the lock.
			HostFixture.await("queued events handled", () -> !PEventRouterUtil.onlyInstance().isEventPending(
					consumer.getName(), null, PEntityType.TYPE_VIRTUAL_SERVER, LPARProperty.INTERNAL_NAME.name(), RELOCATED));
			router.unsubscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_VIRTUAL_SERVER, null, consumer);
		}
	}

	@Test
	void lparStillReportedIsKeptWhenItsPropertiesFail() throws Exception {
		Host host = Host.create();
		CoreRuntime coreRuntime = new CoreRuntime();
		coreRuntime.addElement(ElementType.TYPE_PHYSICAL_SERVER, new ElementID(CEC_MTMS, ElementType.TYPE_PHYSICAL_SERVER),
				SampleHardware.cec(CEC_MTMS, CECState.STATE_OPERATING));
		for (String id : new String[] { "1", "5" }) {
			PropertySet<LPARProperty> lpar = SampleHardware.lpar(id, "lpar" + id, PartitionState.STATE_RUNNING);
			lpar.add(LPARProperty.INTERNAL_NAME, id + "*" + CEC_MTMS);
			coreRuntime.addElement(ElementType.TYPE_VIRTUAL_SERVER, new ElementID(CEC_MTMS, id, ElementType.TYPE_VIRTUAL_SERVER), lpar);
		}
		coreRuntime.start();
		// The core runtime fails for a moment on every question about LPAR 5.
		CECManagement cecManagement = WestboundService.CECManagement;
		WestboundService.CECManagement = (CECManagement) Proxy.newProxyInstance(CECManagement.class.getClassLoader(),
				new Class<?>[] { CECManagement.class }, (proxy, method, args) -> {
					if (method.getName().equals("getLparName") && "5".equals(args[1])
							|| method.getName().equals("getLPARProperties") && Arrays.equals(new String[] { "5" }, (String[]) args[1])) {
						throw new RemoteException("core runtime busy");
					}
					try {
						return method.invoke(cecManagement, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		Activator.setResourceCachingService(host.resourceCache());
		Activator.setIManageableElementService(host.manageableElements());
		Activator.setEventRouterService(host.eventLog());
		host.resourceCache().store(server(CEC_MTMS, false));
		ResourceInstance lpar5 = server("5*" + CEC_MTMS, true);
		lpar5.setProperty(new Property("VMID", "5"));
		lpar5.setProperty(new Property("VirtualServerRelocation", Short.valueOf((short) 0)));
		host.resourceCache().store(lpar5);

		DPSMDataModelUtil.onlyInstance().resynchCECByMTMS(CEC_MTMS);

		assertEquals(1, host.resourceCache()
				.getResources(new ResourceListCriteria("Server", null, "Name='5*" + CEC_MTMS + "'")).length);
	}

	/** An LPAR event as the core runtime's provider routes it, without an old property map. */
	static HMCNotificationPEventImpl modify() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(LPARProperty.INTERNAL_NAME.name(), RELOCATED);
		return new HMCNotificationPEventImpl(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_VIRTUAL_SERVER,
				new VirtualServerID(CEC_MTMS, "2"), null, properties, properties);
	}

	static ResourceInstance server(String name, boolean virtual) throws Exception {
		String[] fields = name.split("[-*]");
		int at = fields.length - 3;
		ResourceInstance server = new ResourceInstance(name, null, "Server");
		server.setProperty(new Property("Name", name));
		server.setProperty(new Property("MachineType", fields[at]));
		server.setProperty(new Property("Model", fields[at + 1]));
		server.setProperty(new Property("SerialNumber", fields[at + 2]));
		server.setProperty(new Property("Virtual", Boolean.valueOf(virtual)));
		server.setProperty(new Property("PlatformManagerType", "DPSM"));
		return server;
	}

	/**
	 * The host's resource cache as the plug-in sees it, with every resource last changed long ago
	 * (the cache stamps ChangedDate itself, so it cannot be stored so).
	 */
	static ResourceCachingService datedBack(ResourceCachingService cache, String changedDate) {
		return (ResourceCachingService) Proxy.newProxyInstance(ResourceCachingService.class.getClassLoader(),
				new Class<?>[] { ResourceCachingService.class }, (proxy, method, args) -> {
					Object result;
					try {
						result = method.invoke(cache, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
					if (result instanceof ResourceInstance[] found) {
						for (ResourceInstance r : found) {
							r.setProperty(new Property("ChangedDate", changedDate));
						}
					}
					return result;
				});
	}
}
