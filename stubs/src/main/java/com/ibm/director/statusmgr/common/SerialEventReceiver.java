// Stand-in for the host server's status manager: runs a provider's work items in order.
package com.ibm.director.statusmgr.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs the tasks it receives one at a time, in order, on one worker thread. */
public class SerialEventReceiver {
	private static final Logger LOG = Logger.getLogger(SerialEventReceiver.class.getName());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SerialEventReceiver");
		t.setDaemon(true);
		return t;
	});

	/** Queues a task; tasks received after terminateThreadPool are dropped. */
	public void receive(Runnable task) {
		try {
			worker.execute(() -> {
				try {
					task.run();
				} catch (RuntimeException e) {
					LOG.log(Level.WARNING, "Status task failed", e);
				}
			});
		} catch (RejectedExecutionException e) {
			LOG.warning("Receiver terminated; task dropped");
		}
	}

	/** Stops the worker thread once the queued tasks have run. */
	public void terminateThreadPool() {
		worker.shutdown();
	}
}
