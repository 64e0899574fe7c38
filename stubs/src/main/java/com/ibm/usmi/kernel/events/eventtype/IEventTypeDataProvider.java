// Stand-in for the host server's event kernel: a plug-in's provider of event-type data.
package com.ibm.usmi.kernel.events.eventtype;

import java.util.Locale;
import org.w3c.dom.Document;

/** Gives the host a plug-in's event-type document and its translated strings. */
public interface IEventTypeDataProvider {
	/** Returns the event-type document, or null if it cannot be read. */
	Document getEventTypeDocument(String dataFileLocalName);

	/** Returns a string of a resource bundle in the default locale. */
	String getValue(String baseBundleName, String keyName);

	/** Returns a string of a resource bundle in a locale. */
	String getValue(String baseBundleName, String keyName, Locale locale);
}
