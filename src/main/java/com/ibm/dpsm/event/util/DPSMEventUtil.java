package com.ibm.dpsm.event.util;

import com.ibm.dpsm.datamodel.api.PInstance;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class DPSMEventUtil {
	
	private static final String CLASS_NAME = DPSMEventUtil.class.getName();
	private static final String PACKAGE_NAME = DPSMEventUtil.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	
	
	/**
	 * Get the absolute file path
	 * @param fileName
	 * @return absolutepath
	 */
	public static String getAbsoluteFilePath(String fileName) {
		
		String absolutepath = new String();
		
		BundleContext bundleContext = getBundleContext(); 
		
		if(bundleContext!=null){			
			Bundle bundle = bundleContext.getBundle();
			String bundleName = bundle.getSymbolicName();
			String bundlePath = getBundlePath(bundleName);
		
			absolutepath = File.separator+bundlePath+fileName;
		}
		else{
			absolutepath = fileName;
		}
		

		logger.log(Loggable.Level.INFO, fileName+" Absoulute File path is: "+ absolutepath);
		return absolutepath;

	}	
	

	/**
	 * Get the bundle path for the given bundleName
	 * @param bundleName
	 * @return bundle path
	 */
	private static String getBundlePath(String bundleName) {
		
		String location="";
		Bundle bundle = Platform.getBundle(bundleName);	 
		if (bundle != null) {
		    try {
		        URL entry = bundle.getEntry("/");
		        // Resolves the bundle root entry to a local file URL so that its path is usable on
		        // disk.
		        URL url = entry == null ? null : Platform.asLocalURL(entry);
		        if (url != null) {
		            location = url.getPath();
		        }
		    } catch (IOException e) {
		    	logger.log(Loggable.Level.SEVERE, "Could not read Common Agent port");

		        e.printStackTrace();
		    }
		} else {
			logger.log(Loggable.Level.SEVERE, "Could not get bundle com.ibm.usmi.client.ipc");

		}	
		
		String path = location.toString();
		
		// Strips one leading slash because getAbsoluteFilePath prepends File.separator itself.
		if(path.startsWith("/")){
			path = path.replaceFirst("/", "");
		}
		
		return path;

	}	
	
	
	private static BundleContext getBundleContext(){
		return Activator.getBundleContext();
	}
	
	

	/**
	 * Get all manageable endpoints from the data model
	 * @return list of manageable endpoints
	 */
	public static List getAllManageableEndPoints(){
		
    	return DPSMDataModelUtil.onlyInstance().getAllManageableEndPoints();
    }
    
	/**
	 * Get the Manageable Endpoint for pEntityType by browsing through the mep and transformed instance
	 * 
	 * @param pEntityType
	 * @param mep
	 * @param transformedInstance
	 * @return the manageable endpoint
	 */
    public static IManageableEndpoint getManageableEndPoint(PEntityType pEntityType, IManageableEndpoint mep, PInstance transformedInstance){
    	
    	return DPSMDataModelUtil.onlyInstance().getManageableEndPoint(pEntityType, mep, transformedInstance);
    }
    
    
}
