/*
 * Abstract base holding the ThreadPoolExecutor that subclasses install with setThreadPoolExecutor
 * and use to run events passed to receive.
 */
package com.ibm.dpsm.event.core;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class EventReceiver {

	private ThreadPoolExecutor threadPoolExecutor = null;
	
	protected  EventReceiver() {}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}

	public void setThreadPoolExecutor(ThreadPoolExecutor threadPoolExecutor) {
		this.threadPoolExecutor = threadPoolExecutor;
	}

	public abstract void receive(Runnable event);
	
}
