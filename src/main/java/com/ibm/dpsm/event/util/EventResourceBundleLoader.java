/*
 * Loads one resource bundle for a locale when the object is built and serves its strings by key. A
 * key that cannot be read comes back as a marker string instead of an exception. The values
 * overload fills numbered "&" placeholders in the looked-up text.
 */
package com.ibm.dpsm.event.util;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.Locale;
import java.util.ResourceBundle;

public class EventResourceBundleLoader {
	  private static final String PACKAGE_NAME = EventResourceBundleLoader.class.getPackage().getName();
	  private static final Loggable LOGGER = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	  private ResourceBundle resources = null;
	  private Locale locale = null;

	  public EventResourceBundleLoader(String resourcebundle, Locale loc) {
		  locale = loc;
		  // A null locale falls back to the JVM default.
		  if(locale == null){			  
			  locale = Locale.getDefault();
		  }
		  // ResourceBundle.getBundle throws MissingResourceException when no bundle matches, so
		  // construction fails in that case.
		  resources = ResourceBundle.getBundle(resourcebundle, locale);
		  if (resources == null) {
			  if (LOGGER.isLoggable(Loggable.Level.SEVERE)) {
				  LOGGER.log(Loggable.Level.SEVERE, "ResourceBundle is NULL for locale " + locale);
			  }
		  }
	  }
	  
	  public String getTString(String key) {
		  String s = null;
		  try {
			  s = resources.getString(key);
		  } catch (Exception e) {
			  if (LOGGER.isLoggable(Loggable.Level.SEVERE)) {
				  LOGGER.log(Loggable.Level.SEVERE, "Exception while getting message string from ResourceBundle for " + key);
				  LOGGER.log(Loggable.Level.SEVERE, "Esception " + e);
			  }
			  // For a missing key such as title the result is "_@title".
			  s = "_@" + key;
		  }

		  return s;
	  }
	  
	  public String getTString(String key, String[] values) {
		  String text = getTString(key);
		  return substitute(text, values);
	  }

	  // Replaces the first occurrence of each "&<index>" placeholder with the matching value,
	  // highest index first, so that "&1" is not found inside "&10"
	  private String substitute(String text, String[] values) {

		  String result = text;
		  // values must be non-null. For "Copied &0 of &1" with values 3 and 5, index 1 gives
		  // "Copied &0 of 5", then index 0 gives "Copied 3 of 5".
		  for (int i = values.length - 1; i >= 0; i--) {
			  String var = "&" + i;
			  int j = result.indexOf(var);
			  if (j >= 0) {
				  StringBuffer buff = new StringBuffer();
				  buff.append(result.substring(0, j));
				  buff.append(values[i]);
				  buff.append(result.substring(j + var.length()));
				  result = buff.toString();
			  }
		  }
		  return result;
	  }

	  public Locale getLocale() {
		  return locale;
	  }
	  public void setLocale(Locale loc) {
		  // Only the stored locale changes; resources keeps the bundle loaded by the constructor.
		  locale = loc;
	  }

	}
