/*
 * Builds a physical server, a power-unit frame and an LPAR in a fresh host's resource cache and
 * points Activator at that host. It then checks that DataModelManagementImpl maps each GUID to its
 * MTMS string and its ElementID, and maps both of those back to the GUID. The store helper mirrors
 * discovery: it splits the MTMS into machine type, model and serial, and returns the GUID the
 * cache assigns.
 */
package com.ibm.dpsm.datamodel.wb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import org.junit.jupiter.api.Test;

import standin.host.Host;

/**
 * Rule test of the identity mapping between GUID, ElementID and MTMS
 * (DataModelManagementImpl.getGUID/getMTMS/getElementID over the DPSMDataModelUtil lookups).
 */
class DataModelManagementIdentityTest {

	static final String CEC = "9179-MHD*WAID001";
	static final String FRAME = "9458-100*WAID002";
	/**
	 * An LPAR's name is its partition ID, an asterisk and its CEC's MTMS, so "5*9179-MHD*WAID001".
	 */
	static final String LPAR = "5*" + CEC;

	@Test
	void mapsServersAndPowerUnitsBetweenGuidMtmsAndElementId() throws Exception {
		Host host = Host.create();
		// Both services are registered before the singleton is first queried, so the lookups below
		// run against this host's cache.
		Activator.setResourceCachingService(host.resourceCache());
		Activator.setIManageableElementService(host.manageableElements());
		String cecGuid = store(host, "Server", CEC, CEC, Boolean.FALSE, null);
		String frameGuid = store(host, "PowerUnit", FRAME, FRAME, null, null);
		// The LPAR gets its CEC's type, model and serial, so only its name, Virtual true and VMID
		// 5 tell it apart from the CEC.
		String lparGuid = store(host, "Server", LPAR, CEC, Boolean.TRUE, "5");
		DataModelManagementImpl dmm = DataModelManagementImpl.onlyInstance();

		assertEquals(cecGuid, dmm.getGUID(CEC));
		assertEquals(cecGuid, dmm.getGUID(new ElementID(CEC, ElementType.TYPE_PHYSICAL_SERVER)));
		assertEquals(frameGuid, dmm.getGUID(FRAME));
		assertEquals(lparGuid, dmm.getGUID(LPAR));
		assertEquals(lparGuid, dmm.getGUID(new ElementID(CEC, "5", ElementType.TYPE_VIRTUAL_SERVER)));

		assertEquals(CEC, dmm.getMTMS(cecGuid));
		assertEquals(FRAME, dmm.getMTMS(frameGuid));
		assertEquals(LPAR, dmm.getMTMS(lparGuid));

		assertEquals(new ElementID(CEC, ElementType.TYPE_PHYSICAL_SERVER), dmm.getElementID(cecGuid));
		assertEquals(new ElementID(FRAME, ElementType.TYPE_POWERUNIT_FRAME), dmm.getElementID(frameGuid));
		assertEquals(new ElementID(CEC, "5", ElementType.TYPE_VIRTUAL_SERVER), dmm.getElementID(lparGuid));

		// A bare type-model and an MTMS with an extra field both resolve to no GUID, not to the
		// nearest match.
		assertNull(dmm.getGUID("9179-MHD"));
		assertNull(dmm.getGUID("5*9179-MHD*WAID001*X"));
	}

	/** Stores a Server or PowerUnit as the host's discovery would and returns its GUID. */
	static String store(Host host, String type, String name, String mtms, Boolean virtual, String vmid)
			throws Exception {
		// For "9179-MHD*WAID001", splitting on a hyphen or an asterisk gives 9179, MHD and
		// WAID001; the LPAR passes its CEC's MTMS here, not its own name.
		String[] fields = mtms.split("[-*]");
		ResourceInstance r = new ResourceInstance(name, null, type);
		r.setProperty(new Property("Name", name));
		r.setProperty(new Property("MachineType", fields[0]));
		r.setProperty(new Property("Model", fields[1]));
		r.setProperty(new Property("SerialNumber", fields[2]));
		r.setProperty(new Property("PlatformManagerType", "DPSM"));
		if (virtual != null) {
			r.setProperty(new Property("Virtual", virtual));
		}
		if (vmid != null) {
			r.setProperty(new Property("VMID", vmid));
		}
		return host.resourceCache().store(r).getProperty("Guid").getValue();
	}
}
