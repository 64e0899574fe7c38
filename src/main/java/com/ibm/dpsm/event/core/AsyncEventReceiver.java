/*
 * Runs each received event Runnable on a thread pool whose core and maximum sizes come from a
 * resource bundle. The constructor loads the bundle, builds the pool over an unbounded
 * LinkedBlockingQueue and stores it in the base class. After that, receive hands tasks to the pool
 * and terminateThreadPool shuts it down and waits for it.
 */
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.event.util.EventResourceBundleLoader;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncEventReceiver extends com.ibm.dpsm.event.core.EventReceiver {

	private final static String CLASS_NAME = AsyncEventReceiver.class.getName(); 
	private final static String PACKAGE_NAME = AsyncEventReceiver.class.getPackage().getName();
	private final static Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	/**
	 * Static, so each new instance replaces the loader and pool sizes that all instances see.
	 */
	private static EventResourceBundleLoader resources = null;
	private static String EVENTSERVICERESOURCEBUNDLE = "com.ibm.dpsm.event.core.nl.EventResourceBundle";	
	private static Integer CORE_POOL_SIZE;
	private static Integer MAX_POOL_SIZE;

	private static final long TIME_OUT = 300;
	private static final long KEEP_ALIVE_TIME = 60;
	private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
	private static final String POOLNAME = "AsyncEventReceiver";

	LinkedBlockingQueue queue;

	/**
	 * Each size string must parse as an integer, or Integer.valueOf throws and no pool is created.
	 */
	public AsyncEventReceiver(){
		resources  = new EventResourceBundleLoader(EVENTSERVICERESOURCEBUNDLE,Locale.getDefault());
		CORE_POOL_SIZE = Integer.valueOf(resources.getTString("CORE_POOL_SIZE"));    	
		logger.log(Loggable.Level.INFO, "Core Pool Size::" +CORE_POOL_SIZE);
		MAX_POOL_SIZE = Integer.valueOf(resources.getTString("MAX_POOL_SIZE"));
		logger.log(Loggable.Level.INFO, "Max Pool Size::" +MAX_POOL_SIZE);

		queue = new LinkedBlockingQueue();
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, queue);
		setThreadPoolExecutor(tpe);
	}

	@Override
	public void receive(Runnable event){
		getThreadPoolExecutor().execute(event);	  	
	}

	/**
	 * Stops new submissions and lets queued tasks finish, blocking the caller for up to TIME_OUT
	 * seconds. A timeout returns normally, the same way completion does, because the boolean from
	 * awaitTermination is not checked.
	 */
	public void terminateThreadPool(){
		try{	  
			logger.entering("AsyncEventReceiver.terminateThreadPool about to shutdown Thread Pool.");
			getThreadPoolExecutor().shutdown();
			// Waits at most TIME_OUT seconds. Tasks still running after that
			// keep running.
			getThreadPoolExecutor().awaitTermination(TIME_OUT,TIME_UNIT );	      
			logger.exiting("AsyncEventReceiver.terminateThreadPool after calls to shutdown() and awaitTermination.");
		} catch(InterruptedException exc1){
			if (logger.isLoggable(Loggable.Level.SEVERE)) {
				logger.log(Loggable.Level.SEVERE,"AsyncEventReceiver.terminateThreadPool Caught InterruptedException.");
			}    
			// Keeps the interrupt for the caller
			Thread.currentThread().interrupt();
		} catch(IllegalMonitorStateException exc1){
			if (logger.isLoggable(Loggable.Level.SEVERE)) {
				logger.log(Loggable.Level.SEVERE,"AsyncEventReceiver.terminateThreadPool Caught IllegalMonitorState Exception.");
			}      
		}
	}
}
