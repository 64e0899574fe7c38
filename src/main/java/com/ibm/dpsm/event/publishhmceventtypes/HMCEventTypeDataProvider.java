/*
 * Loads event-type definitions as an XML document from a file resolved against the running
 * bundle's install directory, and reads strings from resource bundles by base name and key, with
 * or without a given locale.
 */
package com.ibm.dpsm.event.publishhmceventtypes;

import com.ibm.dpsm.event.util.DPSMEventUtil;
import com.ibm.usmi.kernel.events.eventtype.IEventTypeDataProvider;
import com.ibm.usmi.kernel.events.eventtype.XMLUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HMCEventTypeDataProvider implements IEventTypeDataProvider {
	
	String eventTypeDataFileName = "EventTypeData.xml";
	
	public Document getEventTypeDocument(String dataFileLocalName) {
		
		String dataFilePath = DPSMEventUtil.getAbsoluteFilePath(this.eventTypeDataFileName);
		
		InputSource inputSource = new InputSource();
		Document doc=null;
		
		try {
			// Load and parse failures are only printed, so the caller receives null instead of an
			// exception and must check for it.
			doc= XMLUtil.load(dataFilePath);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			
			e.printStackTrace();
		} catch (SAXException e) {
			
			e.printStackTrace();
		}
		
		return doc;
		
		
	}

	/**
	 * ResourceBundle.getBundle and getString throw MissingResourceException when the bundle or key
	 * is absent, and nothing here catches it.
	 */
	public String getValue(String baseBundleName, String keyName) {
		ResourceBundle bundle = ResourceBundle.getBundle(baseBundleName);
		
		return bundle.getString(keyName);
		
		
	}
	

	public String getValue(String baseBundleName, String keyName, Locale locale) {
		
		// The bundle is chosen for the given locale with the standard fallback to less specific
		// locales and then the default.
		ResourceBundle bundle = ResourceBundle.getBundle(baseBundleName, locale);
		
		return bundle.getString(keyName);
	}

}
