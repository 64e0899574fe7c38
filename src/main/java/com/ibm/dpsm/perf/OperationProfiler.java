package com.ibm.dpsm.perf;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;

/**
 * Times one operation and logs how long it took.
 */
public class OperationProfiler {

	private final static String PACKAGE_NAME = OperationProfiler.class.getPackage().getName();
	private final static Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	private final String task;
	private final String category;
	private long start = -1;

	/**
	 * @param task what is timed
	 * @param category the kind of operation, written before the task in the log
	 */
	public OperationProfiler(String task, String category) {
		this.task = task;
		this.category = category;
	}

	/**
	 * Starts the clock.
	 */
	public void startRecording() {
		start = System.nanoTime();
	}

	/**
	 * Stops the clock and logs the time since startRecording().
	 */
	public void stopRecording() {
		if (start < 0) {
			logger.log(Level.WARNING, category + ": " + task + " was not started");
			return;
		}
		long micros = (System.nanoTime() - start) / 1000;
		logger.log(Level.FINE, category + ": " + task + " took " + micros + " us");
	}
}
