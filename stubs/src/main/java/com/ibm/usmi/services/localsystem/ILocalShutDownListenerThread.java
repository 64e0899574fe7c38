// Stand-in for the host server's local system API: a task run when the host shuts down.
package com.ibm.usmi.services.localsystem;

import java.util.concurrent.CountDownLatch;

/** Runs on host shutdown and counts down the latch it is given when done. */
public interface ILocalShutDownListenerThread extends Runnable {
	/** Returns the task's name. */
	String getName();

	/** Asks the task to stop. */
	void kill();

	/** Gives the latch to count down when done; called before run(). */
	void setCountDownLatch(CountDownLatch latch);
}
