/*
 * Lets the program learn when the local system is shutting down and clean up before it does.
 * registerDirectorShutdownListener hands the single eagerly created instance to the local system
 * service. The service is expected to call setCountDownLatch and later run. run removes the DPSM
 * event provider from event notifications, sets the shutting-down flag and counts the latch down.
 * Other code can poll isDirectorShuttingDown.
 */
package com.ibm.dpsm.datamodel.util;

import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.event.core.Activator;
import com.ibm.dpsm.event.provider.DPSMProvider;
import com.ibm.dpsm.event.services.EventNotificationService;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.usmi.services.localsystem.ILocalShutDownListenerThread;

import java.rmi.RemoteException;
import java.util.concurrent.CountDownLatch;

/**
 * <p>
 * Method : LocalShutdownListenerThreadEventsPlugin.java <br>
 * <b> Purpose: </b> Plugin for ILocalShutdownListenerThread interface to listen
 * to shutdown events
 * </p>
 * 
 */
public class LocalShutdownListenerThreadEventPlugin implements
		ILocalShutDownListenerThread {

	private static final String PACKAGE_NAME = LocalShutdownListenerThreadEventPlugin.class
			.getPackage().getName();

	private static final String CLASS_NAME = LocalShutdownListenerThreadEventPlugin.class.getName();

	private static final Loggable logger = IDPSMService.LogService
			.getLogger(PACKAGE_NAME);

	/**
	 * Only ever goes from false to true, and is read and written only inside synchronized methods,
	 * so every thread sees the same value.
	 */
	private boolean directorShuttingDown = false;

	/**
	 * Must be set before run is called; if it is still null, countDown throws a
	 * NullPointerException that run's Throwable handler logs, after the flag has already been set.
	 */
	private CountDownLatch countDownLatch;

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares this
	 * one flag.
	 */
	private static LocalShutdownListenerThreadEventPlugin localShutdownListenerThreadEventsPlugin = new LocalShutdownListenerThreadEventPlugin();

	private LocalShutdownListenerThreadEventPlugin() {

	}

	public static synchronized LocalShutdownListenerThreadEventPlugin getInstance() {
		return localShutdownListenerThreadEventsPlugin;
	}

	private synchronized void setDirectorShuttingDown() {
		logger.entering();
		logger.log(Loggable.Level.INFO,
				"Set the flag directorShuttingDown as true in LocalShutdownListenerThreadEventsPlugin");
		directorShuttingDown = true;
	}

	public synchronized boolean isDirectorShuttingDown() {
		return directorShuttingDown;
	}

	@Override
	public String getName() {
		return CLASS_NAME;
	}

	/*
	 * Interrupts the current thread to stop this shutdown listener.
	 */
	@Override
	public void kill() {
		try {
			logger.entering();
			logger.log(Loggable.Level.INFO,
					"Killing the current thread in LocalShutdownListenerThreadEventsPlugin ");
			// Interrupts whichever thread calls kill, which may not be the thread that runs run.
			Thread.currentThread().interrupt();
		} catch (Throwable e) {
			logger.log(Loggable.Level.INFO,
					"kill called,stopping ILocalShutdownListenerThread thread");
			logger.log(
					Loggable.Level.INFO,
					"Exception during kill() Interruption of this thread in LocalShutdownListenerThreadEventsPlugin ");
		}
	}

	/*
	 * Stores the latch that is counted down once shutdown handling in run()
	 * is done
	 */
	@Override
	public void setCountDownLatch(CountDownLatch countDownLatch) {
		logger.log(
				Loggable.Level.INFO,
				"setting countDownLatch object to " + countDownLatch
						+ " in LocalShutdownListenerThreadEventsPlugin");
		this.countDownLatch = countDownLatch;
	}

	/*
	 * Called on shutdown notification: unsubscribes the event listener, sets
	 * the shutting down flag and counts down the latch
	 */
	@Override
	public void run() {
		try {
			logger.entering();
			EventNotificationService eventNotificationService = EventNotificationService
					.getInstance();
			// If there is no notification service, unsubscribing is skipped but the flag and latch
			// steps below still run.
			if (eventNotificationService != null) {
				try {
					eventNotificationService
							.removeEventNotificationListener(DPSMProvider
									.getInstance());
				} catch (RemoteException e) {
					// Failures while removing the listener are printed and not rethrown, so
					// shutdown handling carries on to the flag and latch.
					e.printStackTrace();
				} catch (InvalidParameterException e) {
					e.printStackTrace();
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}
			// The flag is set before the latch is released, so a thread woken by the latch already
			// sees isDirectorShuttingDown return true.
			setDirectorShuttingDown();
			countDownLatch.countDown();
			logger.log(
					Loggable.Level.INFO,
					" Events unsubscribed from listener and in LocalShutdownListenerThreadEventsPlugin");
		} catch (Throwable e) {
			logger.log(
					Loggable.Level.SEVERE,
					"Exception while executing LocalShutdownListenerThreadEventsPlugin's run()");
		}
	}

	/**
	 * <p>
	 * <b>Method Purpose</b> Method to register
	 * LocalShutdownListenerThreadEventsPlugin with the local system service to
	 * get shutdown notifications
	 * </p>
	 */
	public static void registerDirectorShutdownListener() {
		logger.entering();
		Activator.getUSMSLocalSystemService().registerShutdownListenerThread(
				getInstance());
logger.log(Loggable.Level.INFO, "Registered LocalShutdownListenerThreadEventsPlugin to recieve system Shutdown event");
	}
}
