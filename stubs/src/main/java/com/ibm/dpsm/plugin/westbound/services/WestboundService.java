// Stand-in for the core runtime's client bridge: where the running core runtime's managers are found.
package com.ibm.dpsm.plugin.westbound.services;

import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;

/** Holds the managers of the running core runtime; each is null while no core runtime runs. */
public class WestboundService {

	/** The CEC manager of the running core runtime, or null. */
	public static volatile CECManagement CECManagement;

	/** The frame manager of the running core runtime, or null. */
	public static volatile FrameManagement FrameManagement;

	/** The discovery manager of the running core runtime, or null. */
	public static volatile DiscoveryManagement DiscoveryManagement;

	private WestboundService() {
	}
}
