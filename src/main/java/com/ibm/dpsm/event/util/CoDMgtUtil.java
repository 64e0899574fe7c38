/*
 * Turns an encoded message string into localized text. decodeNLSMsg splits the string into a
 * bundle name, a message id, a default text, an argument count and that many arguments. It then
 * resolves the current thread's locale and hands these to the getMessage overloads.
 * getResourceBundle loads bundles under a fixed package prefix and can keep them in a shared
 * synchronized map.
 */
package com.ibm.dpsm.event.util;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.sysmgmt.utils.IThreadContext;
import com.ibm.sysmgmt.utils.ThreadContextService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CoDMgtUtil {
	
	 private static final String PACKAGE_NAME = CoDMgtUtil.class.getPackage().getName();
	 public static final Loggable logger =  IDPSMService.LogService.getLogger(PACKAGE_NAME);
	
	 public static final String COD_MSGS_BUNDLE = "CoDMsgBundle";
	 private static final String BEG_DELIMITER  = "HSC_SERVER_BEG_DELIMETER";
	 private static final String END_DELIMITER  = "HSC_SERVER_END_DELIMETER";
	 private static final String ARG_DELIMITER  = "HSC_SERVER_ARG_DELIMETER";
	 
	 public static final String ERROR_MESSAGE_ID = "HSC";

	 public static final String LPARMGT_ERROR_ID = "D";

	 private static final String BUNDLE_CLASSPATH= "com.ibm.dpsm.event.core.nl.";
	 private static HashMap<String, ResourceBundle> _bundles = new HashMap<String, ResourceBundle>();
	 // Bundles listed here get their text prefixed with ERROR_MESSAGE_ID, LPARMGT_ERROR_ID and the
	 // key; only the CoD bundle is added.
	 private static ArrayList m_nmriBundles = new ArrayList();
	 static {
	      m_nmriBundles.add(COD_MSGS_BUNDLE);
	      
	 }
	 
	
	
	 
	 public static String decodeNLSMsg(String msg)  {
		 
		 log("Entering into the CoDMgtUtil.decodeNLSMsg  method ");
		
		 if (msg == null || msg.length() < 1) {
			 return msg;
	     }
		 
		 // The first field starts right after a prefix as long as BEG_DELIMITER, which is not
		 // checked, and every field ends with ARG_DELIMITER. Both delimiters are 24 characters.
		 // For example, a prefix, "CoDMsgBundle", "1234", "Default {0}", "1" and "X", each
		 // followed by the argument delimiter, give bundle CoDMsgBundle, id 1234, one argument X.
		 int mlen = BEG_DELIMITER.length();
		 int alen = ARG_DELIMITER.length();

		 
		 
		 // extract out bundle name
		 int begNdx = mlen;
		 String bundleName = getNextArg(begNdx, msg);
		 begNdx += bundleName.length() + alen;
		 log("The bundleName of the CoD message is ::  "+bundleName);
		 
		 // extract out message id
		 String id = getNextArg(begNdx, msg);
		 begNdx += id.length() + alen;
		 log("The id of the CoD message is  ::  "+id);
		 
		 // extract default message
		 String defMsg = getNextArg(begNdx, msg);
		 begNdx += defMsg.length() + alen;
		 log("The defMsg of the CoD message is ::  "+defMsg);
		
		 // extract argument substitution
		 String argNumStr = getNextArg(begNdx, msg);
		 // A count field that is not a decimal integer throws NumberFormatException.
		 int argNum = Integer.parseInt(argNumStr);
		 begNdx += argNumStr.length() + alen;
		 log("The argNumStr of the CoD message is ::  "+argNum);
		 
		 String [] args = null;
		 // With a count of zero, args stays null, so no MessageFormat pass runs and braces in the
		 // text stay literal.
		 if (argNum > 0) {
		      args = new String [argNum];
		      for (int i=0; i<argNum; i++) {
					args[i] = getNextArg(begNdx, msg);
					begNdx += args[i].length() + alen;
			  }
			  
			  log("The no. of message for the CoD msg is ::  "+args.length);
			  for(int i=0; i <args.length;i++){
				  log("The arguments for the CoD msg is ::  "+args[i]);
			  }
		 }
		 
		 // A default text of a single space stands for an empty default.
		 if (defMsg.equals( " ")){
			 defMsg = "";
		 }
		   
		  Locale l = getLocale();
		    
		  return getMessage(l, bundleName, id, defMsg, args, false);
		 
	 }
	 
	 private static String getMessage(Locale l, String bundleName, String messageKey, String defaultMessage,Object[] substitution, boolean useCache)  {
		  log("Entering into the getMessage level ::  1");
		  
		  if(substitution == null){
			  log("The substitution is NULL ");
			  return getMessage(l, bundleName, messageKey, defaultMessage, useCache);
		  }
		 
		  // The resolved text, or the default when lookup fails, is used as a MessageFormat
		  // pattern, so {0}-style placeholders are filled in order and single quotes act as
		  // quoting.
		  MessageFormat msg = new MessageFormat(getMessage(l, bundleName, messageKey, defaultMessage, useCache));
		  log("After formating the message with the substituion we get ::  "+msg.format(substitution));
		 	return msg.format(substitution);

	 }
	    
	 private static String getMessage(Locale locale, String bundleName, String messageKey, String defaultMessage,boolean useCache)  {
		  log("Entering into the getMessage method level  ::  2");
		  
	  
		  String message = null;
		  String fullBundleName = BUNDLE_CLASSPATH + bundleName ;
	    
		  // This call is outside the try, so a bundle that ResourceBundle.getBundle cannot find
		  // throws MissingResourceException to the caller instead of falling back to the default.
		  ResourceBundle bundle = getResourceBundle(locale, bundleName, useCache);
	              
		  if (bundle == null) {
		        message = defaultMessage;
		        log("We got a NULL bundle istance");
		        log("The message is  ::  "+message);
		  } else {
		        try {
		        	
		        	 if(m_nmriBundles.contains(bundleName))
		             {
		        		 log("Inside the m_nmriBundles.contains(bundleName) check ");
		            	 // For bundle CoDMsgBundle and key 1234 this yields "HSCD1234 " followed
		            	 // by the bundle text.
		            	 message = ERROR_MESSAGE_ID + LPARMGT_ERROR_ID + messageKey + " " +  bundle.getString(messageKey);
		             }
		        	 else{
		        		 message = bundle.getString(messageKey);
		        	 }
		            
		            if (message == null) {
		                message = defaultMessage;
		            }
               
		        } catch (Exception e) {
			      // A missing key or any other lookup error falls back to the default text.
			      message = defaultMessage;
		        }
		  }
	  
		  log("Final messsage for the CoD is ::  "+message);
		 
		  return message;
	 }
	 
	 private static ResourceBundle getResourceBundle(Locale locale, String bundle, boolean useCache) {
		 log("Inside the getresourceBundle method ");
		 
		 ResourceBundle result = null;
	        
	     String fullBundleName = BUNDLE_CLASSPATH + bundle ;
	     log("Logging the fullBundle name :: "+fullBundleName);
	     
	     if (useCache) {
	    	 synchronized (_bundles) {
	    		 // The cache key is the full bundle name joined with the locale's string form, for
	    		 // example com.ibm.dpsm.event.core.nl.CoDMsgBundle followed by en_US. Both map
	    		 // accesses lock _bundles because HashMap is not thread-safe.
	    		 result = _bundles.get(fullBundleName + locale); 
	    	 } 
	     } 
	     if (result == null) {    
	    	 result = ResourceBundle.getBundle(fullBundleName, locale);
	    	 log("Got the resource bundle ");
	         if ((result != null) && (useCache)) {	
	        	 synchronized (_bundles) {
	        		 _bundles.put(fullBundleName + locale, result);
	        	 }
	         }
	     }
	     return result;
	 }
	 
	 protected static String getNextArg(int begNdx, String msg) {
		 
		 // If no argument delimiter follows begNdx, indexOf gives -1 and substring throws
		 // StringIndexOutOfBoundsException.
		 int endNdx = msg.indexOf(ARG_DELIMITER, begNdx);
	     return msg.substring(begNdx, endNdx);
	 }
	 
	 
	 public static Locale getLocale(){
		 IThreadContext ctxt = ThreadContextService.getCurrent();
		 // Uses the locale of the current thread's context, or the JVM default when the thread has
		 // none.
		 return ctxt != null ? ctxt.getLocale() : Locale.getDefault();
	 }
	 private static  void log(String msg) {
		 // Output goes to standard out, not to the package logger.
		 System.out.println(msg);
	 }
	 
}
