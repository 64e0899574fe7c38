/*
 * Receives HMCNotificationPEventImpl events from the event router and turns changes to physical
 * servers, partitions, frames and controller connections into USMS events, which it queues on the
 * event router service. subscribeEvents registers the instance for the event and entity pairs it
 * handles. eventReceived then chooses severity, category, text and one detail for each event;
 * connection codes get their text through errorCodeMap, getStatusMessage and isError. The USMS
 * event type is built from a quoted string in the hsc.map properties file, which the constructor
 * loads with upper-cased keys. The object id comes from a manageable endpoint or, for connections,
 * from a resource instance found by IP address. An event is queued only when a type was built, a
 * branch produced text and the object id is positive.
 */
package com.ibm.dpsm.event.consumer;

import com.ibm.dpsm.api.data.CECState;
import com.ibm.dpsm.api.data.DetailedState;
import com.ibm.dpsm.api.data.FrameState;
import com.ibm.dpsm.api.data.PartitionState;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.util.StateConverter;
import com.ibm.dpsm.datamodel.api.DataModelManager;
import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.api.exception.DataModelException;
import com.ibm.dpsm.datamodel.impl.DataModelManagerImpl;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.datamodel.util.RCSAPIWrapper;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.event.util.CoDMgtUtil;
import com.ibm.dpsm.event.util.DPSMEventUtil;
import com.ibm.dpsm.event.util.EventResourceBundleLoader;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventDetail;
import com.ibm.usmi.kernel.events.USMSEventException;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class implements the PEventConsumer interface and
 * converts DPSM events into USMS events queued to the event router.
 */



public class DPSMIEventConsumerImpl implements PEventConsumer{
	
	/**
	 * Each CONN_STATUS_ constant is a resource bundle key. getStatusMessage passes the one it
	 * finds in errorCodeMap to resources.getTString, and appends _MASKED to it when the code
	 * carries location bits.
	 */
	private static final String CONNECTING="CONN_STATUS_CONNECTING";	
	
	private static final String SURVEILLANCE_FAILED="CONN_STATUS_SURVEILLANCE_FAILED";
	private static final String SURVEILLANCE_RESP_FAILED="CONN_STATUS_SURVEILLANCE_RESP_FAILED";	
	private static final String USER_INITD_SERVER_CONN_RESET="CONN_STATUS_USER_INITD_SERVER_CONN_RESET";
	private static final String USER_INITD_TEMP_DISCONNECT="CONN_STATUS_USER_INITD_TEMP_DISCONNECT";
	private static final String USER_INITD_PERM_DISCONNECT="CONN_STATUS_USER_INITD_PERM_DISCONNECT";
	private static final String USER_INITD_FORCE_PERM_DISCONNECT="CONN_STATUS_USER_INITD_FORCE_PERM_DISCONNECT";
	private static final String SERVER_CONN_DROPPED="CONN_STATUS_SERVER_CONN_DROPPED";	
	private static final String SERVER_DNS_FAILED="CONN_STATUS_SERVER_DNS_FAILED";
	private static final String SERVER_REFUSED_CONN="CONN_STATUS_SERVER_REFUSED_CONN";
	private static final String UNABLE_TO_EST_CONN="CONN_STATUS_UNABLE_TO_EST_CONN";
	private static final String SSL_NEGO_FAILED="CONN_STATUS_SSL_NEGO_FAILED";	
	private static final String SERVER_CONN_TIMED_OUT="CONN_STATUS_SERVER_CONN_TIMED_OUT";
	private static final String DUPLICATE_CONNECTION="CONN_STATUS_DUP_CONNECTION";
	private static final String MAX_CONNECTION_REACHD="CONN_STATUS_MAX_CONNECTION_REACHD";	
	private static final String SERVER_MC_INCOMPATIBLE="CONN_STATUS_SERVER_MC_INCOMPATIBLE";	
	private static final String INTERFACE_VERSION_ERROR="CONN_STATUS_INTERFACE_VERSION_ERROR";	
	private static final String SERVER_AUTH_ERROR="CONN_STATUS_SERVER_AUTH_ERROR";
	private static final String SERVER_AUTH_TIMED_OUT="CONN_STATUS_SERVER_AUTH_TIMED_OUT";
	private static final String INCORRECT_PASSWORD="CONN_STATUS_INCORRECT_PASSWORD";	
	private static final String COMMAND_TIMED_OUT="CONN_STATUS_COMMAND_TIMED_OUT";
	private static final String PASSWORD_CHANGE_ERROR="CONN_STATUS_PASSWORD_MODIFY_ERROR";
	private static final String PASSWORD_LOCKED="CONN_STATUS_PASSWORD_LOCKED";
	private static final String SSL_MISMATCH="CONN_STATUS_SSL_MISMATCH";
	private static final String DEFAULT_MESSAGE="CONN_STATUS_DEFAULT_MESSAGE";
	
	/**
	 * These keys are stored under numbers written as hex digits. 8000, 4000, 2000 and 100 match
	 * the location part left by the E100 mask, while 804 to 809 match codes whose hex form reads
	 * as those digits.
	 */
	private static final String LDAP_AUTH_FAILED_CMM="LDAP_AUTH_FAILED_CMM";
	private static final String LDAP_AUTH_FAILED_FSM="LDAP_AUTH_FAILED_FSM";
	private static final String LDAP_AUTH_FAILED_EXT="LDAP_AUTH_FAILED_EXT";
	private static final String LDAP_AUTH_FAILED_ACC_MGR_INFO_NOT_FOUND="LDAP_AUTH_FAILED_ACC_MGR_INFO_NOT_FOUND";
	private static final String LDAP_PASS_EXPIRED="LDAP_PASS_EXPIRED";
	private static final String LDAP_PASS_CHANGED="LDAP_PASS_CHANGED";
	private static final String LDAP_ACCOUNT_LOCKED="LDAP_ACCOUNT_LOCKED";
	private static final String LDAP_INCORRECT_AUTH="LDAP_INCORRECT_AUTH";
	private static final String LDAP_SERVER_UNREACHABLE="LDAP_SERVER_UNREACHABLE";
	private static final String LDAP_PASSWORD_EXPIRED = "LDAP_PASSWORD_EXPIRED";
	private static final String LDAP_PASSWORD_LOCKED = "LDAP_PASSWORD_LOCKED";
	
  private static final String CLASS_NAME = DPSMIEventConsumerImpl.class.getName();
  private static final String PACKAGE_NAME = DPSMIEventConsumerImpl.class.getPackage().getName();
  private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);   
  /**
   * Shared by every instance and replaced by each constructor call. getStatusMessage and
   * eventReceived read it, so no text can be built before an instance exists.
   */
  private static EventResourceBundleLoader resources = null;
  
  private static String EVENTSERVICERESOURCEBUNDLE = "com.ibm.dpsm.event.core.nl.EventResourceBundle";
  
  /**
   * loadFile fills this with every key upper-cased, and getTypeString and getIVMTypeString look up
   * upper-cased keys. setProperties replaces it as given.
   */
  Properties mapProperties = new Properties();
  /**
   * Passed to getMapFilePath by the constructor, so each instance reads the file once.
   */
  String mapFilename = "hsc.map"; 
  /**
   * Static and shared by every instance. Each construction runs init again, which puts the same
   * entries, so the contents do not change.
   */
  private static  Map<Integer, String> errorCodeMap = new HashMap<Integer, String>();

  /**
   * A missing or unreadable map file is logged inside loadFile and does not stop construction;
   * mapProperties then stays empty.
   */
  public DPSMIEventConsumerImpl() {
  	   loadFile(mapFilename);
  	   init();
  	   //getting resourcebundle for event service component.
  	   resources = new EventResourceBundleLoader(EVENTSERVICERESOURCEBUNDLE,null);
	
  }
  
  /**
   * Several codes share one message here: 0, 255, 2303, 3071 and 4351 all map to CONNECTING, and 3
   * to 6 map to the user-initiated disconnect keys.
   */
  private void init() {

		// getStatusMessage looks entries up by the hexadecimal digits of a code, read back as a
		// decimal number. For example, connection code 4133 is hex "1025" and finds key 1025.
		// Location 0x8000 is "8000" and finds key 8000. A code without a location part whose hex
		// form has a letter is looked up by its value: code 255 (hex "FF") finds key 255.
		errorCodeMap.put(0, CONNECTING);
		errorCodeMap.put(1, SURVEILLANCE_FAILED);
		errorCodeMap.put(2, SURVEILLANCE_RESP_FAILED);
		errorCodeMap.put(3, USER_INITD_SERVER_CONN_RESET);
		errorCodeMap.put(4, USER_INITD_TEMP_DISCONNECT);
		errorCodeMap.put(5, USER_INITD_PERM_DISCONNECT);
		errorCodeMap.put(6, USER_INITD_FORCE_PERM_DISCONNECT);
		errorCodeMap.put(7, SERVER_CONN_DROPPED);
		// 255, 2303, 3071 and 4351 are hex FF, 8FF, BFF and 10FF. Because those forms contain
		// letters, the codes are found by value, and isError treats these same four codes as
		// non-errors.
		errorCodeMap.put(255, CONNECTING);
		errorCodeMap.put(257, SERVER_DNS_FAILED);
		errorCodeMap.put(258, SERVER_CONN_DROPPED);
		errorCodeMap.put(259, SERVER_REFUSED_CONN);
		// 511, 767 and 1279 (hex 1FF, 2FF and 4FF) are likewise found by value, not by their hex
		// digits.
		errorCodeMap.put(511, UNABLE_TO_EST_CONN);
		errorCodeMap.put(767, SSL_NEGO_FAILED);
		// 1025 to 1028 are reached from decimal codes 4133 to 4136. Their hex forms read 1025 to
		// 1028 and hold no masked bit.
		errorCodeMap.put(1025, SERVER_CONN_TIMED_OUT);
		errorCodeMap.put(1026, DUPLICATE_CONNECTION);
		errorCodeMap.put(1027, MAX_CONNECTION_REACHD);
		errorCodeMap.put(1028, SERVER_MC_INCOMPATIBLE);		
		errorCodeMap.put(1279, INTERFACE_VERSION_ERROR);		
		// Decimal 8 reads as 8 in hex too, so it finds this entry directly.
		errorCodeMap.put(8, SERVER_AUTH_ERROR);
		errorCodeMap.put(2049, SERVER_AUTH_TIMED_OUT);
		errorCodeMap.put(2050, INCORRECT_PASSWORD);
		errorCodeMap.put(2303, CONNECTING);
		errorCodeMap.put(3071, CONNECTING);
		errorCodeMap.put(576, PASSWORD_CHANGE_ERROR);
		errorCodeMap.put(577, PASSWORD_LOCKED);		
		// Decimal 22 has hex form 16, so it finds SSL_MISMATCH under key 16.
		errorCodeMap.put(16, SSL_MISMATCH);
		errorCodeMap.put(4097, COMMAND_TIMED_OUT);
		errorCodeMap.put(4351, CONNECTING);
	
		// 8000, 4000, 2000 and 100 are the hex forms of the single bits the E100 mask can keep.
		// Their bundle texts become the substitution argument of a _MASKED message.
		errorCodeMap.put(8000, LDAP_AUTH_FAILED_CMM);
		errorCodeMap.put(4000, LDAP_AUTH_FAILED_FSM);
		errorCodeMap.put(2000, LDAP_AUTH_FAILED_EXT);
		errorCodeMap.put(100, LDAP_AUTH_FAILED_ACC_MGR_INFO_NOT_FOUND);
		// Found from decimal codes 2052 to 2057, whose hex forms read 804 to 809 with no masked
		// bit. For example, 2054 is hex 806 and finds LDAP_PASS_EXPIRED.
		errorCodeMap.put(806, LDAP_PASS_EXPIRED);
		errorCodeMap.put(809, LDAP_PASS_CHANGED);
		errorCodeMap.put(807, LDAP_ACCOUNT_LOCKED);
		errorCodeMap.put(804, LDAP_INCORRECT_AUTH);
		errorCodeMap.put(805, LDAP_SERVER_UNREACHABLE);
 	  }
  
	  /**
	   * Function used to generate status message of Connection Controller
	   * @param referencecode - decimal reference code for which status message will be formed
	   * @param mtms - name of the managed system used in the message
	   * @return String - message for input reference code
	   */
	  private String getStatusMessage(String referencecode,String mtms ) {
		  // key receives the zero-padded hex form of the code without its location bits.
		  // strLocCode receives the location bits in the lower-case hex that Integer.toHexString
		  // gives.
		  String key = "";
		  String strLocCode = "";
		  String message = "";
		  
		  //generate hexreference code
		  referencecode =(Integer.toHexString(Integer.valueOf(referencecode))).toUpperCase();
		  if (referencecode != null && !referencecode.isEmpty()) {
			  CharSequence splitter = "-";
			  String refCode = referencecode;
			  if(referencecode.contains(splitter)){
				  String[] referenceSplitValue = referencecode.split("-");
				  refCode = referenceSplitValue[0];

			  }
			  // Parsing the hex text back gives the original number, so intRefCode equals the
			  // decimal input, for example 32769.
			  int intRefCode = Integer.parseInt(refCode, 16);
			  // The E100 mask keeps bits 0x8000, 0x4000, 0x2000 and 0x0100 as the location part.
			  // For 32769 (0x8001) it keeps 0x8000, so strLocCode is "8000".
			  int intLocCode = intRefCode & (Integer.parseInt("E100", 16));	
			  strLocCode= Integer.toHexString(intLocCode);
			  // Subtracting the location bits leaves the message part: 0x8001 minus 0x8000 is 1.
			  int msgkey = intRefCode - intLocCode;
			  //pad with zeroes to a 4-digit hex string
			  key = Integer.toHexString(0x10000 | msgkey).substring(1);
			  logger.log(Level.FINEST, "refCode:" + refCode);
			  logger.log(Level.FINEST, "hexRefCode:" + intRefCode);
			  logger.log(Level.FINEST, "strLocCode:" + strLocCode);
			  logger.log(Level.FINEST, "key:" + key);
		  }
		  // value keeps the full upper-case hex form of the code. It is used for the unmasked
		  // lookup and shown in the message.
		  String value = referencecode;
		  if (!key.isEmpty()){
			  //form key.
			  //remove first digit
			  key = key.substring(1, key.length());
			  //get message.
			  if (!strLocCode.isEmpty() && !"0".equals(strLocCode)) {
				  // Masked branch: new Integer reads the lower-case hex location digits as
				  // decimal, so "8000" finds LDAP_AUTH_FAILED_CMM. Its bundle text becomes the
				  // substitution text.
				  String substitutionTextKey = errorCodeMap.get(new Integer(strLocCode));
				  String substitutionText = resources.getTString(substitutionTextKey);
				  logger.log(Level.FINEST, "keyInt= "+new Integer(key.trim()));
				  // The three remaining digits pick the base message. For 32769, key "0001" has
				  // lost its first digit to become "001", which reads as 1 and finds
				  // SURVEILLANCE_FAILED, giving bundle key CONN_STATUS_SURVEILLANCE_FAILED_MASKED.
				  // Dropping the first digit also drops bit 0x1000 of the message part.
				  String t = errorCodeMap.get(new Integer(key.trim()))+ "_MASKED";
				  // The masked text gets one argument, the substitution text; the system name is
				  // not passed in this branch.
				  message = resources.getTString(t, new String[]{substitutionText});
			  } else {
				  // The full hex form of the code is looked up here, read as decimal; a form with a
				  // letter cannot be, so the code's own value is looked up. A code with no entry
				  // falls back to DEFAULT_MESSAGE, which is given the name and the hex code.
				  String propKey = errorCodeMap.get(value.trim().matches("[0-9]+") ? new Integer(value.trim()) : Integer.valueOf(value.trim(), 16));
				  // A null here means the code has no entry. For example, decimal 9 has hex form
				  // 9, key 9 is absent, and the default text is used.
				  if(propKey == null)
				  {
					  	logger.log(Level.FINEST,"Prop key not found for code= "+value+", taking Default status message.");
					  	message = resources.getTString(DEFAULT_MESSAGE,new String[]{mtms,value});
				  }
				  else
				  {
					  	message = resources.getTString(propKey,new String[]{mtms,value});
				  }
			  }

		  }
		  // Logged at INFO for every code; eventReceived uses the returned text as the event text.
		  logger.log(Level.INFO, "message= "+message);
		  return message;

	  }
	  
  /**
   * Parses the code as decimal and returns false only for 0, 3 to 6, 255, 0x8FF (2303), 0xBFF
   * (3071) and 0x10FF (4351). These are the numbers errorCodeMap maps to CONNECTING or to
   * user-initiated disconnects. Any other code counts as an error, including codes absent from the
   * map, and non-numeric text throws NumberFormatException.
   */
  private boolean isError(String code) { 
	  
		boolean isError = true;
		
		int statusCode=Integer.parseInt(code);
		 
		switch(statusCode) {		 
		case 0 : 
			isError = false;
			break;
		case 255:
			isError = false;
			break;		
		case 0x03 : 
			isError = false;
			break;
		case 0x04 : 
			isError = false;
			break;
		case 0x05 : 
			isError = false;
			break;
		case 0x06 : 
			isError = false;
			break;	
		case 0x08FF : 
			isError = false;
			break;
		case 0x0BFF : 
			isError = false;
			break;
		case 0x10FF : 
			isError = false;
			break;
		}
	logger.log(Level.FINE, "Code= "+code+" isError= "+isError);
	return isError;
	  
  }
  

  /**
	 * Loads the given map file into mapProperties with upper-cased keys.
	 */
	private void loadFile(String mapFileName) {
		  String mapFilePath = "";
		  Properties tmpProperties = null;
		  try {
			  mapFilePath = getMapFilePath(mapFileName);
			  tmpProperties = new Properties();
			  try (FileInputStream mapStream = new FileInputStream(mapFilePath)) {
				  tmpProperties.load(mapStream);
			  }
			} catch (IOException e) {
				// On failure mapProperties keeps its earlier contents, normally none.
				// getTypeString then returns an empty string and getIVMTypeString returns null for
				// every entity.
				logger.log(Level.SEVERE ,"Error while loading hsc.map file with FileName="+mapFileName, e);
				return;
			}
		  // Copying through tmpProperties upper-cases each key and keeps its value, so lookups
		  // must upper-case the keys they build. Two keys that differ only in case collapse into
		  // one, and whichever is copied last wins.
		  Enumeration keys = tmpProperties.keys();
			while(keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			mapProperties.put(key.toUpperCase(), tmpProperties.getProperty(key));
			}
		  
	  }  
	
	/**
	 * Being public and not final, this can be overridden to point loadFile at another file;
	 * loadFile opens whatever path it returns.
	 */
	public String getMapFilePath(String mapFileName) {

		return DPSMEventUtil.getAbsoluteFilePath(mapFileName);
	}
  
  	
  /**
   *  Subscribes this consumer to the events it converts.
   */
  public void subscribeEvents() {
       
      // Registers this instance for twelve pairs: add and delete for physical servers, frames and
      // controller connections; modify for those three and for virtual servers; and message
      // display and CoD completion for physical servers. A PEventException skips the subscribe
      // calls after the one that threw.
      PEventRoutingManager eventRoutingManager = PEventRoutingManager.onlyInstance();
      try {
            PEventRouter eventRouter = eventRoutingManager.getEventRouter();  
            
            eventRouter.subscribe(PEventType.EVENT_ADD_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null ,this);            
            eventRouter.subscribe(PEventType.EVENT_ADD_OBJECT, PEntityType.TYPE_PHYSICAL_FRAME, null ,this);            
            eventRouter.subscribe(PEventType.EVENT_ADD_OBJECT, PEntityType.TYPE_CONTROLLER_CONNECTION, null ,this);
            
            eventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null ,this);            
            eventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT, PEntityType.TYPE_PHYSICAL_FRAME, null ,this);            
            eventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT, PEntityType.TYPE_CONTROLLER_CONNECTION, null ,this);

            eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_PHYSICAL_SERVER, null ,this);
            eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_VIRTUAL_SERVER, null ,this);
            eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_PHYSICAL_FRAME, null ,this);
            eventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT, PEntityType.TYPE_CONTROLLER_CONNECTION, null ,this);
            
            eventRouter.subscribe(PEventType.EVENT_MSG_DISPLAY, PEntityType.TYPE_PHYSICAL_SERVER, null ,this);
            eventRouter.subscribe(PEventType.EVENT_COD_CODE_COMPLETE, PEntityType.TYPE_PHYSICAL_SERVER, null ,this);
            
      } catch (PEventException eventException) {
      	logger.log(Level.SEVERE, "Error while subscribing events",eventException);
      }              
  }

  /**
   * Synchronized, so this instance handles one event at a time. The branches below set severity,
   * category, eventText, one detail, typeString and flag for their entity and event type. The
   * shared tail then builds the USMS type, finds the object id and queues the event only if all
   * three are usable.
   */
  public synchronized void eventReceived(PEvent pevent){
      // Starting values: severity, category and oid are 0 and flag is false. A path that leaves
      // them unchanged ends in the warning at the bottom instead of queuing.
      short severity = 0;
      int category = 0;
      USMSEventDetail eventDetail = null;
      ArrayList<USMSEventDetail> eventDetails = new ArrayList<USMSEventDetail>();
      String eventText = new String();
      long oid = 0;
      boolean flag = false;
      IEvent iEvent = null;
      String typeString = null;
      HMCNotificationPEventImpl event = null;
      String mtms = new String();
      
        // Only HMCNotificationPEventImpl carries the old and new property maps read below; other
        // event classes are logged and dropped.
        if (!(pevent instanceof HMCNotificationPEventImpl)) {
            logger.log(Level.SEVERE, "pevent is not an HMCNotificationPEventImpl instance");
            return;
        } else {
        	
        	event = (HMCNotificationPEventImpl) pevent;
        }
        if (event == null) {
        	logger.log(Level.WARNING, "Event is null"); 
        	return;
        } else {
        	logger.log(Level.INFO,"Inside eventReceived Method -- \n "+ event.dumpToString());
        }
        // The event type and the entity type together choose the branch. A pair that no branch
        // matches leaves flag false and typeString null.
        PEventType pEventType = event.getEventType();
        PEntityType pEntityType = event.getEntityType();
        
        // only add, delete, modify, message display and CoD completion events are written to the event log
        if ((!pEventType.equals(PEventType.EVENT_ADD_OBJECT)) && (!pEventType.equals(PEventType.EVENT_DELETE_OBJECT)) && (!pEventType.equals(PEventType.EVENT_MODIFY_OBJECT)) && (!pEventType.equals(PEventType.EVENT_MSG_DISPLAY)) && (!pEventType.equals(PEventType.EVENT_COD_CODE_COMPLETE))) {
        	// Other event types are dropped here, before any property map is read.
        	logger.log(Level.SEVERE, "Invalid Event");
        	return;
        } else {
        	//valid event received
        		if(	(pEventType.equals(PEventType.EVENT_ADD_OBJECT)) ||
        			(pEventType.equals(PEventType.EVENT_DELETE_OBJECT)) ||
        			(pEventType.equals(PEventType.EVENT_MODIFY_OBJECT))  	||
        			(pEventType.equals(PEventType.EVENT_MSG_DISPLAY))		||
        			(pEventType.equals(PEventType.EVENT_COD_CODE_COMPLETE))
        			)
        		{
        				// Add events for servers, partitions and frames take the name from the new
        				// map and get severity 4 with a lifecycle-added detail. Category is 1 for
        				// servers and partitions and 0 for frames.
        				if(pEventType.equals(PEventType.EVENT_ADD_OBJECT)){
        					if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) {  
        						//get display name of the server
        						mtms = (String) event.getNewPropertyMap().get(CECProperty.CEC_DISPLAY_NAME.name().trim());
        						typeString = getTypeString(pEntityType, pEventType);
        						severity = 4;
        						category = 1;
        						eventText =resources.getTString("SERVER_EVENT_TEXT_ADD");
        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_ADD"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					} else if (pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {  
        						//get name of the partition
        						mtms = (String) event.getNewPropertyMap().get(LPARProperty.NAME.name().trim());
        						typeString = getTypeString(pEntityType, pEventType);
        						severity = 4;
        						category = 1;
        						eventText =resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_ADD");
        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_ADD"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					} else if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME)) {           						 
        						//get display name of the frame
        						mtms = (String) event.getNewPropertyMap().get(FrameProperty.FRAME_DISPLAY_NAME.name().trim());
        						typeString = getTypeString(pEntityType, pEventType);
        						severity = 4;
        						category = 0;
        						eventText =resources.getTString("FRAME_EVENT_TEXT_ADD");
        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_ADD"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					} else if (pEntityType.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {        						 
        						//get mtms of connection manager add event
        						String state = null;
            					// Connection add: state 0 gives a success event, state 32770 gives
            					// no event, and any other state is described from the connection
            					// error code.
            					Integer parsedState = null;
        						typeString = getTypeString(pEntityType, pEventType);
        						Map<String, Object> newPropertyMap = event.getNewPropertyMap();
        						// With a missing or empty new map, flag stays false. The tail then
        						// finds no resource instance for the connection and returns
        						// without an event.
        						if(newPropertyMap !=null && newPropertyMap.size()>0)
        						{
        							try {
        								// Here mtms is the connection's MTMS property and is used
        								// only as a message argument.
        								mtms = (String) event.getNewPropertyMap().get(ConnectionProperty.MTMS.name().trim());
        								
        								state = (String)newPropertyMap.get(ConnectionProperty.STATE.name());	        								
        								if(state == null)
            	        				{
            	        					logger.log(Level.SEVERE, "The Connection state is null");
            	        					return;
            	        				}
            	        				// substring(1, length - 1) drops the first and last
            	        				// character before parsing. A stored value of fewer than
            	        				// three characters throws, and the catch below logs it.
            	        				state = state.substring(1, state.length()-1);
            	        				logger.log(Level.INFO, "connection state (DPSMIEventConsumerImpl) :: "+state);
            	        				// The stripped state is parsed as decimal. Non-numeric
            	        				// text throws NumberFormatException, which is caught
            	        				// below, so no event results.
            	        				parsedState = new Integer(state);
            	        				String errorCode = null;
            	        				
            	        				// 32770 passes this test but not the inner one, so that
            	        				// state sets nothing and the event is not queued.
            	        				if (parsedState.intValue() == 0 || parsedState.intValue() == 32770) {
            	        				
            	        				if (parsedState.intValue() == 0) {
            	        					severity = 4;
	            	        				category = 1;
	            	        				eventText = resources.getTString("CONNECTION_EVENT_TEXT_SUCCESS");
	            	        				eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), "Line Up");
	            	        				eventDetails.add(eventDetail);
	            	        				flag = true;
            	        				}
            	        				}
            	        				else
            	        				{
            	        					
	            	        				// The error code is read only when the state is
	            	        				// neither 0 nor 32770. A missing code ends the method
	            	        				// without an event.
	            	        				errorCode = (String) newPropertyMap.get(ConnectionProperty.CONNECTION_ERROR_CODE.name());	            	        				
	            	        				if(errorCode == null)
	            	        				{
	            	        					logger.log(Level.WARNING, "The errorCode of the Connection event is null");
	            	        					return;
	            	        				}
	            	        				logger.log(Level.WARNING, "Error code= "+errorCode);
	            	        				// Stripped the same way as the state, leaving the
	            	        				// decimal text that getStatusMessage and isError
	            	        				// parse.
	            	        				errorCode = errorCode.substring(1, errorCode.length()-1);
	            	        				logger.log(Level.INFO, "The errorCode of the Connection event :: "+errorCode);
	            	        				// The text is built first and the severity after it,
	            	        				// so a code with no map entry still produces the
	            	        				// default text.
	            	        				String errorMessage = getStatusMessage(errorCode,mtms);
	            	        				// Compares the stripped decimal text: "1027" gets
	            	        				// severity 1 and any other error code gets 3.
	            	        				if ((errorCode).equals("1027")) {
	            	        					severity = 1;	            	        					
	            	        				} else {
	            	        					severity = 3;
	            	        				}
	            	        				category = 0;
            	        					eventText = errorMessage;
            	        					// Codes that isError clears are still queued, but with
            	        					// severity 4 and category 1. For example, code 4 ends
            	        					// with severity 4 instead of 3.
            	        					if (!isError(errorCode)) {
            	        						severity = 4;
            	        						category = 1;
            	        					}

            	        					eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_ADD"));
            	        					eventDetails.add(eventDetail);
            	        					flag = true;
            	        					
            	        				}
        							} catch (Exception e) {
        								// An exception before flag is set leaves flag false, so
        								// the event is not queued.
        								logger.log(Level.SEVERE,"Error occurred.",e);
        							}
        							
        						}
        					}
        				} else if(pEventType.equals(PEventType.EVENT_DELETE_OBJECT)){
        					// Delete events mirror the add branch but carry the lifecycle-deleted
        					// detail. The server event gets category 0 here instead of 1;
        					// partitions keep 1 and frames keep 0.
        					if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) {         						  
        						//get display name of the server
        						mtms = (String) event.getNewPropertyMap().get(CECProperty.CEC_DISPLAY_NAME.name().trim());
        						typeString = getTypeString(pEntityType, pEventType);
        						severity = 4;
        						category = 0;
        						eventText =resources.getTString("SERVER_EVENT_TEXT_DELETE");
        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_DELETE"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					} else if (pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {         						  
        						//get name of the partition
        						mtms = (String) event.getNewPropertyMap().get(LPARProperty.NAME.name().trim());
        						typeString = getTypeString(pEntityType, pEventType);
        						severity = 4;
        						category = 1;
        						eventText =resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_DELETE");
        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_DELETE"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					} else if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME)) {         						  
        						//get display name of the frame
        						mtms = (String) event.getNewPropertyMap().get(FrameProperty.FRAME_DISPLAY_NAME.name().trim());
        						typeString = getTypeString(pEntityType, pEventType);
        						severity = 4;
        						category = 0;
        						eventText =resources.getTString("FRAME_EVENT_TEXT_DELETE");
        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_DELETE"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					} else if (pEntityType.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {        						 
        						//get mtms of connection manager delete event
        						String state = null;
            					Integer parsedState = null;
        						// Same state handling as the connection add branch. Only the
        						// logging and the lifecycle detail of the error case, which names
        						// deletion, differ.
        						typeString = getTypeString(pEntityType, pEventType);
        						Map<String, Object> newPropertyMap = event.getNewPropertyMap();
        						if(newPropertyMap !=null && newPropertyMap.size()>0)
        						{
        							try {
        								mtms = (String) event.getNewPropertyMap().get(ConnectionProperty.MTMS.name().trim());        								
        								state = (String)newPropertyMap.get(ConnectionProperty.STATE.name());
        								
        								if(state == null)
            	        				{
            	        					logger.log(Level.SEVERE, "The Connection state is null");
            	        					return;
            	        				}
            	        				state = state.substring(1, state.length()-1);
            	        				logger.log(Level.INFO, "Connection state:: "+state);
            	        				parsedState = new Integer(state);
            	        				String errorCode = null;
            	        				
            	        				if (parsedState.intValue() == 0 || parsedState.intValue() == 32770) {
            	        					
            	        				if (parsedState.intValue() == 0) {
		            	        					severity = 4;
		            	        					category = 1;
		            	        					eventText = resources.getTString("CONNECTION_EVENT_TEXT_SUCCESS");
		            	        					eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), "Line Up");
		            	        					eventDetails.add(eventDetail);
		            	        					flag = true;
            	        				}
            	        				}
            	        				else
            	        				{
            	        					
	            	        				errorCode = (String) newPropertyMap.get(ConnectionProperty.CONNECTION_ERROR_CODE.name());	            	        				
	            	        				
	            	        				if(errorCode == null)
	            	        				{
	            	        					logger.log(Level.WARNING, "The errorCode of the Connection event is null");
	            	        					return;
	            	        				}
	            	        				errorCode = errorCode.substring(1, errorCode.length()-1);
	            	        				logger.log(Level.FINE, "The errorCode of the Connection event is :: "+errorCode);
	            	        				String errorMessage = getStatusMessage(errorCode,mtms);
	            	        				if ((errorCode).equals("1027")) {
	            	        					severity = 1;	            	        					
	            	        				} else {
	            	        					severity = 3;
	            	        				}
	            	        				category = 0;
            	        					eventText = errorMessage;
            	        					if(!isError(errorCode)){
    	            	        					severity = 4;
    	            	        					category = 1;
    	            	        				}
            	        					
            	        					eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), resources.getTString("LIFE_CYCLE_EVENT_DELETE"));
            	        					eventDetails.add(eventDetail);
            	        					flag = true;
            	        					
            	        				}
        							} catch (Exception e) {
        								logger.log(Level.SEVERE,"Error occurred.",e);
        							}
        							
        						}
        					}
        				} else if(pEventType.equals(PEventType.EVENT_MODIFY_OBJECT)){
        					// For physical servers, a modify first looks for a change in the
        					// reserved IVM VIOS slot value. Only if that builds no event does it
        					// look for a CEC state change.
        					Integer newtempmaxIVMViosReservedSlot = null;
							  Integer oldtempmaxIVMViosReservedSlot = null;
							  
        					if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) {      
        						String[] params;
        						//modifying based on state of pservers
										mtms = (String) event.getNewPropertyMap().get(CECProperty.CEC_DISPLAY_NAME.name().trim());
	        					params = new String[] { mtms};
	        				
								
								// The new slot value comes from the new map and the old one from
								// the old map when present; either stays null when missing.
								newtempmaxIVMViosReservedSlot = (Integer)event.getNewPropertyMap()
							 															.get(CECProperty.MAX_IVM_VIOS_RESERVED_SLOT.name());
								//previous reserved slot value, if any
				 
								if(event.getOldPropertyMap() != null){
									Object maxivmreservedslot = event.getOldPropertyMap()
								 														.get(CECProperty.MAX_IVM_VIOS_RESERVED_SLOT.name());
									if(maxivmreservedslot != null)
										oldtempmaxIVMViosReservedSlot =  (Integer)maxivmreservedslot;
								}
								// With no old value, the IVM type string is used. If a new value
								// exists, 65535 gives an error event (severity 3, category 0) and
								// any other value gives a done event (severity 4, category 1).
								if (oldtempmaxIVMViosReservedSlot == null )
								{									
									// typeString is set here even when no new value exists and
									// flag stays false. The CEC state check below then runs and,
									// if the state changed, replaces it through getTypeString.
									typeString = getIVMTypeString(pEntityType);
									if(newtempmaxIVMViosReservedSlot != null){
										int newmaxIVMViosReservedSlot = newtempmaxIVMViosReservedSlot.intValue();
										if(newmaxIVMViosReservedSlot == 65535){
											severity  =  3;
											category = 0;
											eventText = resources.getTString("SERVER_EVENT_TEXT_IVM_MIG_ERROR");
											eventDetail = new USMSEventDetail(resources.getTString("IVM_CATEGORY_KEY"), resources.getTString("SERVER_EVENT_TEXT_IVM_MIG_ERROR"));
											eventDetails.add(eventDetail);
											flag = true;
											
										}else{
											severity = 4;
											category = 1;
											eventText =resources.getTString("SERVER_EVENT_TEXT_IVM_MIG_DONE");
											logger.log(Level.FINEST,"eventText is"+eventText);
											eventDetail = new USMSEventDetail(resources.getTString("IVM_CATEGORY_KEY"),resources.getTString("SERVER_EVENT_TEXT_IVM_MIG_DONE"));
											eventDetails.add(eventDetail);
											flag = true;
											
										}
									}
									
								}
								else if(oldtempmaxIVMViosReservedSlot != null && newtempmaxIVMViosReservedSlot != null)
								{
									// With both values present, only a change from 65535 to
									// another value builds an event. Any other pair, including
									// equal values, leaves flag false so the CEC state check can
									// still run.
									typeString = getIVMTypeString(pEntityType);
									int oldmaxIVMViosReservedSlot = oldtempmaxIVMViosReservedSlot.intValue();
									int newmaxIVMViosReservedSlot = newtempmaxIVMViosReservedSlot.intValue();
									if(oldmaxIVMViosReservedSlot == 65535 && newmaxIVMViosReservedSlot != 65535){
										severity = 4;
										category = 1;
										eventText = resources.getTString("SERVER_EVENT_TEXT_IVM_MIG_DONE");
										eventDetail = new USMSEventDetail(resources.getTString("IVM_CATEGORY_KEY"), resources.getTString("SERVER_EVENT_TEXT_IVM_MIG_DONE"));
										eventDetails.add(eventDetail);
										flag = true;
									}
									
								}

	        					//fetch newstate
	        					Object newcecstate = null;
	        					// Missing maps or keys leave these null, which skips the state
	        					// check below.
	        					Object oldcecstate = null;
	        					try {
	        						if(event.getNewPropertyMap() != null){
	        							newcecstate = event.getNewPropertyMap().get(CECProperty.CEC_STATE.name());
	        						}
	        						if(event.getOldPropertyMap() != null){
	        							oldcecstate = event.getOldPropertyMap().get(CECProperty.CEC_STATE.name());
	        						}
								} catch (Exception ex) {
									logger.log(Level.SEVERE, "Error occurred while getting CEC state value from Property Map", ex);
								}
	        					// Runs only when both states are CECState values and no IVM event
	        					// was built. Otherwise it would replace that event's text and add
	        					// a second detail.
	        					if ((newcecstate !=null) && (newcecstate instanceof CECState) && (oldcecstate !=null) && (oldcecstate instanceof CECState) && !(flag)){		        					
	        						typeString = getTypeString(pEntityType, pEventType);
            						CECState newcecState = (CECState) newcecstate;
            						CECState oldcecState = (CECState) oldcecstate;
            						// Equal states build nothing; only a transition is reported.
            						if(!(newcecState.equals(oldcecState)))
            						{
            						// The defrag state from the new map refines the detailed
            						// state. UNKNOWN and NONE leave params holding just the name;
            						// any other detailed state is appended as a second argument.
            						Short defragState = (Short) event.getNewPropertyMap().get(CECProperty.DEFRAG_STATE.name());
            						DetailedState cec_detailed_state = StateConverter.getCecDetailedState(defragState, newcecState);
	        						if (cec_detailed_state.equals(DetailedState.UNKNOWN) || cec_detailed_state.equals(DetailedState.NONE)) {
	        						} else {
	        							params = new String[] {mtms, cec_detailed_state.toString()};
	        						}
	        						// Power off, initializing, power off in progress, standby and
	        						// operating give severity 4 and category 1. No connection and
	        						// the three error states give severity 1 and category 0. Any
	        						// other state builds no event.
	        						if (newcecState.equals(CECState.STATE_POWER_OFF)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_STOPPED");
	        							eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STOPPED"));
	            						eventDetails.add(eventDetail);
	        							flag = true;
	        						} else if (newcecState.equals(CECState.STATE_INITIALIZING)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_STARTING");
	        							eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STARTING"));
	            						eventDetails.add(eventDetail);
	        							flag = true;
	        						} else if (newcecState.equals(CECState.STATE_POWER_OFF_IN_PROGRESS)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_STOPPING");
	        							eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STOPPING"));
	            						eventDetails.add(eventDetail);
	        							flag = true;
	        						} else if (newcecState.equals(CECState.STATE_STANDBY)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_STANDBY");
	        							eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STANDBY"));
	            						eventDetails.add(eventDetail);
	        							flag = true;
	        						} else if (newcecState.equals(CECState.STATE_NO_CONNECTION)){
	        							severity = 1;
	        							category = 0;
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_NOT_AVAILABLE");
	        							eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("NOT_AVAILABLE"));
	            						eventDetails.add(eventDetail);
	            						flag = true;
	        						} else if (newcecState.equals(CECState.STATE_ERROR) ||
	        								   newcecState.equals(CECState.STATE_ERROR_TERMINATED) ||
	        								   newcecState.equals(CECState.STATE_ERROR_DUMP_IN_PROGRESS)){
	        							severity = 1;
	        							category = 0;
	        							// Only the error text takes params, so it gets two
	        							// arguments when a detailed state exists.
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_ERROR", params);
	        							//without a detailed state, drop the parenthesised part of the message
	        							if (params.length == 1) {
	        								// The cut ends one character before the first "(", so
	        								// a text shaped like "name failed (x)" becomes "name
	        								// failed" without its trailing space.
	        								eventText = eventText.substring(0, eventText.indexOf("(")-1);
	        							}
	        							eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("ERROR"));
	            						eventDetails.add(eventDetail);
	        							flag = true;
	        						} else if (newcecState.equals(CECState.STATE_OPERATING)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("SERVER_EVENT_TEXT_STARTED");
	        							eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("STARTED"));
	            						eventDetails.add(eventDetail);
	        							flag = true;
	        						}
        						}
        					}
        				
        					
        					//added for lpar
        					}else if (pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {
        						// Partition modify needs the old map and both partition states
        						// present. The old state's equals decides whether anything
        						// changed.
        						String[] params;
        						//modifying based on state of lpar
			        				mtms = (String) event.getNewPropertyMap().get(LPARProperty.NAME.name().trim());
			        				params = new String[] { mtms};
			        				typeString = getTypeString(pEntityType, pEventType);
									//fetch newstate
			        				PartitionState newlparState = (PartitionState) event.getNewPropertyMap().get(LPARProperty.PARTITION_STATE.name());
	        						PartitionState oldlparState = (PartitionState) event.getOldPropertyMap().get(LPARProperty.PARTITION_STATE.name());
									if(!(oldlparState.equals(newlparState)))
            						{
									
        								
        								// Only the waiting-for-input text uses params, so the
        								// detailed state reaches a message only in that case.
        								DetailedState lpar_detailed_state = StateConverter.getLparDetailedState(newlparState);
        								
        								if (lpar_detailed_state.equals(DetailedState.UNKNOWN) || lpar_detailed_state.equals(DetailedState.NONE)) {
        								} else {
        									params = new String[] {mtms, lpar_detailed_state.toString()};
        								}
        								// This test is a separate if, not part of the chain below.
        								// Not activated matches none of the later states, so the
        								// result is the same as an else-if.
        								if (newlparState.equals(PartitionState.STATE_NOT_ACTIVATED)){
        									severity = 4;
        									category = 0;
        									eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_STOPPED");
        									eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STOPPED"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								} 
        								// Not available and open firmware give severity 3 and
        								// error gives 1, all with category 0. Not activated gives
        								// 4 with category 0, while starting, shutting down and
        								// running give 4 with category 1.
        								if (newlparState.equals(PartitionState.STATE_NOT_AVAILABLE)){
        									severity = 3;
        									category = 0;
										eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_NOT_AVAILABLE");
        									eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("NOT_AVAILABLE"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								} else if (newlparState.equals(PartitionState.STATE_STARTING)){
        									severity = 4;
        									category = 1;
            								eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_STARTING");
	        								eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STARTING"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								} else if (newlparState.equals(PartitionState.STATE_SHUTTING_DOWN)){
        									severity = 4;
        									category = 1;
            								eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_STOPPING");
            								eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("STOPPING"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								} else if (newlparState.equals(PartitionState.STATE_OPEN_FIRMWARE)){
        									severity = 3;
        									category = 0;
            								eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_WAITING_FOR_INPUT",params);
            								eventDetail = new USMSEventDetail(resources.getTString("POWER_CATEGORY_KEY"), resources.getTString("WAITING_FOR_INPUT"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								} else if (newlparState.equals(PartitionState.STATE_ERROR)){
        									severity = 1;
        									category = 0;
            						
	        								eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_ERROR");
	        								eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("ERROR"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								} else if (newlparState.equals(PartitionState.STATE_RUNNING)){
        									severity = 4;
        									category = 1;
            					
        									eventText = resources.getTString("VIRTUAL_SERVER_EVENT_TEXT_STARTED");
        									eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("STARTED"));
        		            				eventDetails.add(eventDetail);
        		            				flag = true;
        								}
            						}
        					//added for Power Unit
        					}else if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME)) {
        						//modifying based on state of pframe
	        					mtms = (String) event.getNewPropertyMap().get(FrameProperty.FRAME_DISPLAY_NAME.name().trim());
	        					// Frame modify needs FRAME_STATE in both maps; an unchanged state
	        					// builds nothing.
	        					typeString = getTypeString(pEntityType, pEventType);
	        					//fetch newstate
	        					FrameState newframeState = (FrameState) event.getNewPropertyMap().get(FrameProperty.FRAME_STATE.name());
	        					FrameState oldframeState = (FrameState) event.getOldPropertyMap().get(FrameProperty.FRAME_STATE.name());
	        					if(!(oldframeState.equals(newframeState)))
	        					{
	        						// No connection gives severity 1 and category 0. Both standby
	        						// variants give the same standby event with severity 4 and
	        						// category 1. Other states build nothing.
	        						if (newframeState.equals(FrameState.STATE_NO_CONNECTION)){
	        							severity = 1;
	        							category = 0;
	        							eventText = resources.getTString("FRAME_EVENT_TEXT_NOT_AVAILABLE");
	        							eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("NOT_AVAILABLE"));
	            						eventDetails.add(eventDetail);
	            						flag = true;
	        						} else if (newframeState.equals(FrameState.STATE_STANDBY__NOT_AVAILABLE)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("FRAME_EVENT_TEXT_STANDBY");
	        							eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("STAND_BY"));
	            						eventDetails.add(eventDetail);	            						
	        							flag = true;
	        						} else if (newframeState.equals(FrameState.STATE_STANDBY__STANDBY)){
	        							severity = 4;
	        							category = 1;
	        							eventText = resources.getTString("FRAME_EVENT_TEXT_STANDBY");
	        							eventDetail = new USMSEventDetail(resources.getTString("STATE_CATEGORY_KEY"), resources.getTString("STAND_BY"));
	            						eventDetails.add(eventDetail);
	            						flag = true;
	        						}
	        						
	        					} 
        					//added for ManagementController connection manager
        					}else if (pEntityType.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {
        						// Unlike add and delete, a connection modify needs both maps
        						// non-empty and acts only when the raw state string changed. The
        						// comparison is made before the wrapping characters are stripped.
        						String newState = null;
        						String oldstate = null;
    	            			Integer parsedState = null;
        						typeString = getTypeString(pEntityType, pEventType);
        						Map<String, Object> newPropertyMap = event.getNewPropertyMap();
        						Map<String, Object> oldPropertyMap = event.getOldPropertyMap();
        						if(newPropertyMap !=null && newPropertyMap.size()>0 && oldPropertyMap !=null && oldPropertyMap.size()>0)
        						{
        							try {
        								mtms = (String) event.getNewPropertyMap().get(ConnectionProperty.MTMS.name().trim());
        								newState = (String)newPropertyMap.get(ConnectionProperty.STATE.name());
        								oldstate = (String)oldPropertyMap.get(ConnectionProperty.STATE.name());
        								if(newState == null)
            	        				{
            	        					logger.log(Level.SEVERE, "new state is null");
            	        					return;
            	        				}
        								// A missing old state never equals the new one, so it
        								// counts as a change.
        								if(!(newState.equals(oldstate)))
        								{
        									newState = newState.substring(1, newState.length()-1);
	        								parsedState = new Integer(newState);
	        								String errorCode = null;
	        								
	        								// Same three outcomes as in add: 0 succeeds, 32770
	        								// builds nothing, and anything else is described from
	        								// the error code.
	        								if (parsedState.intValue() == 0 || parsedState.intValue() == 32770) {
	        									
	        									if (parsedState.intValue() == 0) {
			        	        					severity = 4;
			        	        					category = 1;
			        	        					eventText = resources.getTString("CONNECTION_EVENT_TEXT_SUCCESS");
			        	        					eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), "Line Up");
			        	        					eventDetails.add(eventDetail);
			        	        					flag = true;
	        	        						}
        	        						}
	        								else
	        								{
	        									
	        									errorCode = (String) newPropertyMap.get(ConnectionProperty.CONNECTION_ERROR_CODE.name());									
		        								if(errorCode == null)
			        	        				{
			        	        					logger.log(Level.WARNING, "The errorCode of the Connection event is null");
			        	        					return;
			        	        				}
		        								errorCode = errorCode.substring(1, errorCode.length()-1);
		        								String errorMessage = getStatusMessage(errorCode,mtms);
		        								if ((errorCode).equals("1027")) {
		        									severity = 1;	            	        					
		        								} else {
		        									severity = 3;
		        								}
		        								category = 0;
		        								eventText = errorMessage;
		        								if(!isError(errorCode)){
		        									severity = 4;
		        									category = 1;
		        								}
		        	
				        						// The detail value here is fixed text rather than a
				        						// bundle entry, like the "Line Up" value in the
				        						// success case.
				        						eventDetail = new USMSEventDetail(resources.getTString("LIFE_CYCLE_EVENT_KEY"), "Connection State is changed");
				        						eventDetails.add(eventDetail);
				        						flag = true;	
				        						
	        								}
        								}
        							} catch (Exception e) {
        								logger.log(Level.SEVERE,"Error occurred while handling CEC connection state event",e);

        							
        						}
        					}
        					}
        				} else if(pEventType.equals(PEventType.EVENT_MSG_DISPLAY) && pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)){    							 
        					//get display name of the server
        					mtms = (String) event.getNewPropertyMap().get(CECProperty.CEC_DISPLAY_NAME.name().trim());
        					// Message display for physical servers builds one event with severity
        					// 3 and category 0. Its text is taken from the decoded
        					// COD_ASYNCH_MSG_LIST entries.
        					typeString = getTypeString(pEntityType, pEventType);
        					severity = 3;
        					category = 0;
        					// The property must hold a String array; each entry is decoded by
        					// CoDMgtUtil.decodeNLSMsg.
        					String[] arr=(String[])event.getNewPropertyMap().get(CECProperty.COD_ASYNCH_MSG_LIST.name().trim()) ;
        				
        					List msgList = new ArrayList();
        					logger.log(Level.FINE,"desired array length :: "+arr.length);
        					logger.log(Level.FINE,"printing desired array contents   :::::::: ");
        					for(int i=0;i<arr.length;i++){
        						logger.log(Level.FINE,arr[i]);
        						String msg=CoDMgtUtil.decodeNLSMsg(arr[i]);
        						logger.log(Level.FINE,msg);
        						msgList.add(msg);
        					}
        					
        					String cod_msg = new String();
        					logger.log(Level.FINE,"printing the final value of cod string::"+msgList.size());
        					Iterator iterator = msgList.iterator();
        					// The loop leaves cod_msg holding the last decoded message. With
        					// several entries only the last one becomes the event text, and an
        					// empty array leaves the text empty.
        					while(iterator.hasNext()){
        						cod_msg = (String) iterator.next();
        						logger.log(Level.FINE,cod_msg);
        					}

        						eventText=cod_msg;
        						eventDetail = new USMSEventDetail(resources.getTString("CoD_MESSAGE_KEY"), resources.getTString("CoD_MESSAGE_DISPLAY"));
        						eventDetails.add(eventDetail);
        						flag = true;
        					
        				}
        			   
    	      // From here every handled event takes the same path: build the type, find the object
    	      // id, then decide whether to queue.
    	      USMSEventType usmsEventType = null;
    	      logger.log(Level.FINE,"computing usmsEventType with typeString ::"+typeString);
    	      // An empty typeString, which getTypeString returns for an unmapped entity, is not
    	      // null. getEventType turns it into the fallback type DPSM with qualifier Unknown.
    	      if (typeString != null) {
    	      	try {
    	      		usmsEventType = getEventType(typeString);
				} catch (USMSEventException e) {
						logger.log(Level.SEVERE ,"Error while getting the USMSEventType for type= "+typeString , e);
				}
    	      } else {
    	      	logger.log(Level.INFO,"type string is null while computing usmseventtype");
    	      }
    	          	      
    	      
    	      // Controller connections have no endpoint lookup; their object id is the OID
    	      // property of the resource instance found by IP address. A null instance ends the
    	      // method without an event, and a failure in the lookup or parse is logged with oid
    	      // left at 0.
    	      if (pEntityType.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {
    	      	//get ResourceInstance from Event
    	      	try {
    	      		ResourceInstance eventResInstance = getResourceInstance(event);
    	      		if (eventResInstance == null ) {
    	      			logger.log(Level.SEVERE,"Event ResourceInstance is null for event:\n" + event.dumpToString());
    	      			return;
    	      		} else {
    	      			// The OID property value is parsed as a decimal long.
    	      			String eventRIObjId = eventResInstance.getProperty("OID").getValue();
    	      			Long eventObjId = new Long(eventRIObjId);
    	      			oid = eventObjId.longValue();
    	      			logger.log(Level.FINE,"Event Object Id= "+oid);
    	      		}
				} catch (Exception e) {
						logger.log(Level.SEVERE ,"Error while getting the ResourceInstance for event:\n" + event.dumpToString() , e);
				}
    	      	
    	      } else if ((pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) ||(pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME))||(pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) ||(pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER))) {
    	      	// Servers, frames and partitions get their object id from a manageable endpoint; a
    	      	// null endpoint leaves oid at 0 and so blocks the event.
    	      	IManageableEndpoint mep = getManageableEndPoint(pEntityType, event.getNewPropertyMap(),pEventType);
    	      	if (mep != null) {
    	      		logger.log(Level.FINE,"Object Id is ++"+mep.getObjectID());
    	      		oid = mep.getObjectID();
    	      	} else {
    	      		logger.log(Level.INFO,"Object id is null");
    	      	}
    	      }
    	      logger.log(Level.FINE,"usmsEventType"+usmsEventType+" flag=="+flag+" oid=="+oid);

    	      // All three conditions are needed: a non-null type, a branch that set flag, and a
    	      // positive oid. Otherwise only the warning is logged.
    	      if (usmsEventType !=null && flag && (oid >0)) {
    	    	  logger.log(Level.INFO,"constructing IEvent...");
    	    	  
    	    	  
    	    	  // category fills two parameters of the USMSEvent constructor. eventDetails holds
    	    	  // exactly one detail whenever flag is true, since each branch adds one before
    	    	  // setting flag.
    	    	  iEvent = new USMSEvent(usmsEventType, severity, category, category, 0L, oid, eventText , null , eventDetails );
    	    	  
    	    	  
    	    	   try{
	    	    	   logger.log(Level.INFO,"adding entry into event log...");
	    	    	   // A failure to queue is logged through its toString only, and the event is
	    	    	   // not retried.
	    	    	   Activator.getEventRouterService().queueEvent(iEvent);
   	    	      }
    	    	   catch(Exception ex)
    	    	   {
    	    		 logger.log(Level.SEVERE,"Exception caught"+ex.toString());  
    	    	   }
    	      } else {
    	      	logger.log(Level.WARNING,"USMSEventType is null or oid is not +ve or flag is false... Cannot Convert to IEvent");
    	      }
        }//valid event received
    }
 }
  
  /**
   * Looks up the upper-cased key "<entity>.IVM". When that key is absent it returns null, and the
   * event is dropped unless the CEC state check later sets a type.
   */
  private String getIVMTypeString(PEntityType pEntityType){
	  String key = pEntityType.toString()+"."+"IVM";
	  String typeString = (String) mapProperties.get(key.toUpperCase());
	  logger.log(Level.FINEST,"getIVMTypeString is::"+typeString);
	  return typeString;
  }
  /**
   * Needs the entity's upper-cased string form as a key whose value names its kind: Server,
   * VirtualServer, PowerUnit or ManagementController. It then builds "<entity>.LifeCycle.Added",
   * "<entity>.LifeCycle.Deleted" or "<entity>.State" for add, delete or modify and upper-cases it.
   * The result is an empty string when the kind does not match and null when the built key is
   * absent.
   */
  public String getTypeString(PEntityType pEntityType, PEventType pEventType) {
  
  	//look up the event type string in hsc.map
      	//empty if the entity type is not mapped
  	   
  	String type = "";
  	String typeString = "";
  	String key = new String();
  	if (mapProperties.containsKey(pEntityType.toString().toUpperCase())) {
		if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER)) {
			type = (String) mapProperties.get(pEntityType.toString().toUpperCase());	
			// No null check is needed here: containsKey found the key, and Properties cannot hold
			// null values.
			if (type.equals("Server")) {
				if (pEventType.equals(PEventType.EVENT_ADD_OBJECT)) {
					key = pEntityType.toString()+"."+"LifeCycle"+"."+"Added";
					typeString = (String) mapProperties.get(key.toUpperCase());
				} else if(pEventType.equals(PEventType.EVENT_DELETE_OBJECT)) {
					key = pEntityType.toString()+"."+"LifeCycle"+"."+"Deleted";
					typeString = (String) mapProperties.get(key.toUpperCase());
				} else if(pEventType.equals(PEventType.EVENT_MODIFY_OBJECT)) {
					key = pEntityType.toString()+"."+"State";
					typeString = (String) mapProperties.get(key.toUpperCase());
				} else if (pEventType.equals(PEventType.EVENT_MSG_DISPLAY) || pEventType.equals(PEventType.EVENT_COD_CODE_COMPLETE)) {					
					key = pEntityType.toString()+"."+"COD";
					// Unlike the other keys this one is not upper-cased. It matches a key stored
					// by loadFile only if the entity's string form is already upper case.
					typeString = (String) mapProperties.get(key);
				}
			}
		} else if (pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER)) {
			type = (String) mapProperties.get(pEntityType.toString().toUpperCase());	
			if ( (type !=null) && type.equals("VirtualServer")) {
				if (pEventType.equals(PEventType.EVENT_ADD_OBJECT)) {
					key = pEntityType.toString()+"."+"LifeCycle"+"."+"Added";
					typeString = (String) mapProperties.get(key.toUpperCase());
				} else if(pEventType.equals(PEventType.EVENT_DELETE_OBJECT)) {
					key = pEntityType.toString()+"."+"LifeCycle"+"."+"Deleted";
					typeString = (String) mapProperties.get(key.toUpperCase());
				} else if(pEventType.equals(PEventType.EVENT_MODIFY_OBJECT)) {
					key = pEntityType.toString()+"."+"State";
					typeString = (String) mapProperties.get(key.toUpperCase());
				}
			}
		} else if (pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME)) {
			type = (String) mapProperties.get(pEntityType.toString().toUpperCase());	
			if ( (type !=null) && type.equals("PowerUnit")) {
			if (pEventType.equals(PEventType.EVENT_ADD_OBJECT)) {
				key = pEntityType.toString()+"."+"LifeCycle"+"."+"Added";
				typeString = (String) mapProperties.get(key.toUpperCase());
			} else if(pEventType.equals(PEventType.EVENT_DELETE_OBJECT)) {
				key = pEntityType.toString()+"."+"LifeCycle"+"."+"Deleted";
				typeString = (String) mapProperties.get(key.toUpperCase());
			} else if(pEventType.equals(PEventType.EVENT_MODIFY_OBJECT)) {
				key = pEntityType.toString()+"."+"State";
				typeString = (String) mapProperties.get(key.toUpperCase());
			}
			}
		} else if (pEntityType.equals(PEntityType.TYPE_CONTROLLER_CONNECTION)) {
			type = (String) mapProperties.get(pEntityType.toString().toUpperCase());	
			if ( (type !=null) && type.equals("ManagementController")) {
			if (pEventType.equals(PEventType.EVENT_ADD_OBJECT)) {
				key = pEntityType.toString()+"."+"LifeCycle"+"."+"Added";
				typeString = (String) mapProperties.get(key.toUpperCase());
			} else if(pEventType.equals(PEventType.EVENT_DELETE_OBJECT)) {
				key = pEntityType.toString()+"."+"LifeCycle"+"."+"Deleted";
				typeString = (String) mapProperties.get(key.toUpperCase());
			} else if(pEventType.equals(PEventType.EVENT_MODIFY_OBJECT)) {
				key = pEntityType.toString()+"."+"State";
				typeString = (String) mapProperties.get(key.toUpperCase());
			}
			}
		}
  		
  	}
  	return typeString;
  }
  
  	/**
  	 * Takes the text between the first two double quotes and splits it on dots: the first token is
  	 * the family, the rest are qualifiers. For a quoted value A.B.C, that gives family A and
  	 * qualifiers B and C. A null or empty string gives family DPSM with the single qualifier
  	 * Unknown.
  	 */
  	private USMSEventType getEventType(String s) throws USMSEventException {
	    // Create USMS Event Type ID from the quoted, dot-separated type string
	    logger.log(Level.FINE,"Type String is ++"+s);	    
	    
	    if ((s !=null) && s.length() >0) {
	    	int index0 = s.indexOf('\"');
	        // The value must contain at least two double quotes; any text outside them is ignored.
	        int index1 = s.indexOf('\"',index0+1);
	        
	        s = s.substring(index0+1, index1);
	    
	    
	         StringTokenizer t = new StringTokenizer(s,".");
	         String family = t.nextToken();
	         // countTokens, called after the first nextToken, counts only the remaining tokens, so
	         // the array fits the qualifiers exactly.
	         String[] qualifiers = new String[t.countTokens()];
	         int count = 0;
	         while(t.hasMoreTokens()) {
	            qualifiers[count] = t.nextToken();
	            count++;
	         }
	         logger.log(Level.FINE,"Qualifiers are ::");
	         for(int i = 0 ;i<qualifiers.length;i++)
	         {
	        	 logger.log(Level.FINE,qualifiers[i]);
	         }
	         return new USMSEventType(family, qualifiers, Locale.getDefault()
	                 ,null);     	
	    }
	    else
	    {   
	    	String[] qual = {"Unknown"};
	    	return new USMSEventType("DPSM",qual,Locale.getDefault(),null);
	    }
  }

    /**
     * This function returns the name of the event consumer.
     */
    public String getName() {
        // Fixed name of this consumer, equal to the simple class name.
        return "DPSMIEventConsumerImpl";
    }

   /**
    * Rebuilds the new properties as a PInstance, transforms it to the entity's resource type and
    * reads MachineType, Model and SerialNumber from the result. Partition add and delete resolve
    * to the physical server with that MTMS, and other partition events to the endpoint
    * DPSMDataModelUtil derives from the transformed instance. Physical servers resolve to the
    * server and frames to the power unit; any other entity type returns null.
    */
   public IManageableEndpoint getManageableEndPoint(PEntityType pEntityType, Map<String, Object> newPropertyMap,PEventType pEventType)
	{
		  PInstance newpInstance = new PInstance(pEntityType.makeObjectType(),newPropertyMap);
		  DataModelManager dataModelManager = DataModelManagerImpl.onlyInstance();
		  PInstance transformedInstance = null;
		 
		  try {
			// A DataModelException is logged and leaves transformedInstance null, so the method
			// returns null.
			transformedInstance = dataModelManager.transformInstance(newpInstance, pEntityType.makeResourceType());
		} catch (DataModelException e) {
			logger.log(Level.SEVERE, "DataModel Exception for transforming data model ", e);
		}
		  IManageableEndpoint requiredIManageableEndpoint = null;
		  Map<String, Object> allTransformedProperties = null;
		    
		  if(transformedInstance == null)
		  {
		  	logger.log(Level.WARNING, "TransformedInstance argument sent is null, not able to obtain MEP, returning null");
		  	return requiredIManageableEndpoint;
		  }
		  
		  logger.log(Level.INFO, "DPSMIEventConsumerImpl.getManageableEndPoint: transformedInstance \n"+transformedInstance.getDump());
		  // get all tranformed Properties
		  allTransformedProperties = transformedInstance.getProperties();

		  //get MTMS information
		  String machineType = (String)allTransformedProperties.get("MachineType");
		  // The three values are passed on as read, so a property missing from the transformed
		  // instance reaches the lookup as null.
		  String modelNumber = (String)allTransformedProperties.get("Model");
		  String serialNumber = (String)allTransformedProperties.get("SerialNumber");
		  
		  
		  //Get the required manageable end point
		  if(pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER) && (pEventType.equals(PEventType.EVENT_ADD_OBJECT)||pEventType.equals(PEventType.EVENT_DELETE_OBJECT)))
			  {
				// For partition add and delete, the MTMS values read from the partition's
				// transformed properties are used to find a physical server.
				requiredIManageableEndpoint = (IManageableEndpoint)DPSMDataModelUtil.onlyInstance().getPhysicalServerByMTMS(machineType,modelNumber,serialNumber);
			  }
		  else if(pEntityType.equals(PEntityType.TYPE_VIRTUAL_SERVER))
		  {
		    requiredIManageableEndpoint = (IManageableEndpoint)DPSMDataModelUtil.onlyInstance().getLPARMEPFromTransformedInstance(transformedInstance);
		  }
		  else if(pEntityType.equals(PEntityType.TYPE_PHYSICAL_SERVER))
		  {
			requiredIManageableEndpoint = (IManageableEndpoint)DPSMDataModelUtil.onlyInstance().getPhysicalServerByMTMS(machineType,modelNumber,serialNumber);
		  }
		  else if(pEntityType.equals(PEntityType.TYPE_PHYSICAL_FRAME))
		  {
			requiredIManageableEndpoint = (IManageableEndpoint)DPSMDataModelUtil.onlyInstance().getPowerUnitByMTMS(machineType,modelNumber,serialNumber);
		  }
		  
		  return requiredIManageableEndpoint; 
	  }

  /**
   * Replaces the map without copying; keys are used as given, so they must already be upper case
   * for getTypeString to find them.
   */
  public void setProperties(Properties properties) {
    this.mapProperties = properties;
  }
  
  /**
   * Returns null for a null event or an empty new map. Otherwise it returns what
   * RCSAPIWrapper.getServerResourceInstance gives for the IPADDRESS property.
   */
  private ResourceInstance getResourceInstance(HMCNotificationPEventImpl event) {
  	ResourceInstance resourceInstance = null;
  	if (event != null) {  		
  		Map<String, Object> newPropMap = event.getNewPropertyMap();
  		if (newPropMap != null && newPropMap.size() > 0) {
  			String ipAddress = (String) newPropMap.get(ConnectionProperty.IPADDRESS.name());
  			//look up the server resource instance by its IP address
  			resourceInstance = RCSAPIWrapper.getServerResourceInstance(ipAddress);
  		}  		
  	}
  	return resourceInstance;
  }
}
