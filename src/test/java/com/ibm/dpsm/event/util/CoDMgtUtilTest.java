package com.ibm.dpsm.event.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Rule of the event-log job for Capacity on Demand messages: a message whose id the bundle lacks
 * is shown in its own default text, with its several inserts filled in.
 */
class CoDMgtUtilTest {

	static String encode(String id, String defaultText, String... inserts) {
		StringBuilder s = new StringBuilder("HSC_SERVER_BEG_DELIMETER");
		for (String field : new String[] { "CoDMsgBundle", id, defaultText, String.valueOf(inserts.length) }) {
			s.append(field).append("HSC_SERVER_ARG_DELIMETER");
		}
		for (String insert : inserts) {
			s.append(insert).append("HSC_SERVER_ARG_DELIMETER");
		}
		return s.append("HSC_SERVER_END_DELIMETER").toString();
	}

	@Test
	void unknownIdFallsBackToDefaultTextWithItsInserts() {
		assertEquals("4 of 16 processors on Server-A are active",
				CoDMgtUtil.decodeNLSMsg(encode("0999", "{0} of {1} processors on {2} are active", "4", "16", "Server-A")));
	}
}
