package com.ibm.dpsm.datamodel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Rule of the LPAR-modified job: the LPAR's HypervisorPlatformTags are merged with the
 * transformed ones by tag name, the new value winning, and nothing is written when every new tag
 * is already there.
 */
class PlatformTagsMergeTest {

	@Test
	void newTagValueReplacesOldOneAndUnchangedTagsGiveNull() throws Exception {
		DPSMDataModelUtil util = DPSMDataModelUtil.onlyInstance();
		String[] mep = { "PHYP>REMOTE_RESTART_CAPABLE=false", "VR=on" };
		assertArrayEquals(new String[] { "PHYP>HIBERNATION_CAPABLE=true", "PHYP>REMOTE_RESTART_CAPABLE=true", "VR=on" },
				util.parseAndUpdateHypervisorPlatformTags(mep,
						new String[] { "PHYP>REMOTE_RESTART_CAPABLE=true", "PHYP>HIBERNATION_CAPABLE=true" }));
		assertNull(util.parseAndUpdateHypervisorPlatformTags(mep, new String[] { "VR=on" }));
	}
}
