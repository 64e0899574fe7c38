// Stand-in for the host server's event kernel: XML file loading.
package com.ibm.usmi.kernel.events.eventtype;

import java.io.File;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Loads XML files. */
public final class XMLUtil {
	private XMLUtil() {
	}

	/** Parses the XML file at the path into a DOM document with the JDK parser. */
	public static Document load(String path) throws IOException, ParserConfigurationException, SAXException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}
}
