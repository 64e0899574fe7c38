package com.ibm.dpsm.event.core;

import com.ibm.dpsm.datamodel.util.LocalShutdownListenerThreadEventPlugin;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Per Consumer Work Queue Per Consumer will have a Queue for PEvents.
 * 
 * A single Worker Thread removes the Events from the queue one by one and runs
 * them for the Consumer.
 * 
 * If Director Is Shutting down, the pending events are discarded. PLEASE BE AWARE
 * THAT ALL PENDING EVENTS OF THE QUEUE WILL BE DISCARDED WITHOUT DISTINCTION.
 * 
 */
public class PerConsumerWorkQueue {

	/**
	 * Always 1; the worker loop relies on being the only thread that takes tasks, so tasks run one
	 * at a time in the order they were added.
	 */
	private final int nThreads;
	private final PoolWorker[] threads;
	private final LinkedList<PEventRouterUtil.EventProcessor> queue;
	String consumerName;
	private static long id = 0;
	private final static Loggable logger = IDPSMService.LogService.getLogger(PerConsumerWorkQueue.class.getPackage().getName());

	/**
	 * Construct a single threaded workqueue.
	 * 
	 */
	public PerConsumerWorkQueue(String consumerName) {
		/**
		 * Single Thread Only
		 */
		this.nThreads = 1;
		this.consumerName = consumerName;
		queue = new LinkedList<PEventRouterUtil.EventProcessor>();
		threads = new PoolWorker[nThreads];

		for (int i = 0; i < nThreads; i++) {
			threads[i] = new PoolWorker();
			threads[i].start();
		}

	}

	/**
	 * add an event processing task
	 * 
	 */
	public void execute(PEventRouterUtil.EventProcessor r) {
		synchronized (queue) {
			// The counter is static, so IDs increase across all queues in this class, and the
			// first task ever queued gets ID 1.
			id++;
			r.setID(id);

			logger.log(Loggable.Level.FINEST, "Event execute :  Queue Size: " + queue.size() + " " + r.toString());

			/**
			 * Add the task
			 */
			queue.addLast(r);

			// notify wakes a single waiter, which is enough because exactly one worker waits on
			// this queue.
			queue.notify();
		}
	}

	/**
	 * a Pool Worker Task running forever for every runnable enqueue
	 * 
	 */
	private class PoolWorker extends Thread {

		@Override
		public void run() {

			while (true) {

				try {
					PEventRouterUtil.EventProcessor r;

					synchronized (queue) {
						// Re-check after every wake-up: wait may return spuriously or on
						// interrupt, and interrupts are swallowed so the worker never exits.
						while (queue.isEmpty()) {
							try {
								queue.wait();
							} catch (InterruptedException ignored) {
							}
						}

						// The task is taken under the lock but run outside it, so execute is not
						// blocked while a task runs.
						r = queue.removeFirst();
					}

					// Checked after a task is dequeued, so during shutdown that task is dropped
					// along with every task still queued.
					if (LocalShutdownListenerThreadEventPlugin.getInstance().isDirectorShuttingDown()) {
						logger.log(Loggable.Level.INFO, "Director is Shutting Down. Discarding " + queue.size() + " pending events");
						synchronized (queue) {
							queue.clear();
						}
						logger.log(Loggable.Level.INFO, "After discarding Events, queue size is " + queue.size());
						continue;
					}
					try {

						logger.log(Loggable.Level.FINEST, "Event Processing - START " + consumerName + " : Queue Size: " + queue.size() + " " + r.toString());
						// A RuntimeException from one task is logged, and the loop goes on to the
						// next task.
						r.run();

					} catch (RuntimeException e) {
						logger.log(Loggable.Level.SEVERE, "RuntimeException occurred in PoolWorker " + e.getMessage(), e);
					} finally {
						logger.log(Loggable.Level.FINEST, "Event Processing - STOP " + consumerName + " : Queue Size: " + queue.size());
					}
				} catch (Throwable t) {
					logger.log(Loggable.Level.SEVERE, "Throwable occurred in PoolWorker " + t.getMessage(), t);
				}
			}
		}
	}

	public String getConsumerName() {
		return consumerName;
	}

	@Override
	public String toString() {

		logger.log(Loggable.Level.FINEST, "ToStringConsumer : " + getConsumerName());
		return getConsumerName();
	}

	/**
	 * True only if a queued, not yet started, event has the given entity type, the given event
	 * type (any type when eventType is null), and a String value in its new property map equal to
	 * propertyValue. Each queued event is cast to HMCNotificationPEventImpl. Any exception,
	 * including a failed cast, gives false.
	 */
	public boolean isEventPending(PEventType eventType, PEntityType entityType, String propertyName, String propertyValue) {

		try {
			/**
			 * Check if there is an event pending in the queue with the same
			 * eventType (if given), Entity Type and a String value in the
			 * newPropertyMap for propertyName equal to propertyValue.
			 */

			if (entityType == null || propertyName == null || propertyName.isEmpty() || propertyValue == null || propertyValue.isEmpty()) {

				logger.log(Loggable.Level.FINEST, "illegal arguments, eventType=" + eventType + " entityType=" + entityType + " propertyName=" + propertyName + " propertyValue=" + propertyValue);

				return false;

			}

			// The queue is read under its lock, as execute and the worker change it under that lock.
			else synchronized (queue) {

				Iterator<PEventRouterUtil.EventProcessor> itr = queue.iterator();
				while (itr.hasNext()) {
					PEventRouterUtil.EventProcessor evtProcessor = itr.next();

					HMCNotificationPEventImpl hmcNotificationPEvent = (HMCNotificationPEventImpl) evtProcessor.getEvent();

					if (eventType != null && !eventType.equals(hmcNotificationPEvent.getEventType())) {
						logger.log(Loggable.Level.FINEST, "eventType=" + eventType + " hmcNotificationPEvent.getEventType()=" + hmcNotificationPEvent.getEventType());
						continue;
					} else if (!entityType.equals(hmcNotificationPEvent.getEntityType())) {
						logger.log(Loggable.Level.FINEST, "entityType=" + entityType + "hmcNotificationPEvent.getEntityType()=" + hmcNotificationPEvent.getEntityType());
						continue;
					} else {

						Map<String, Object> newMap = hmcNotificationPEvent.getNewPropertyMap();

						if (newMap == null || newMap.isEmpty()) {
							logger.log(Loggable.Level.FINEST, "newMap is null or empty");
							continue;

						} else if (newMap.get(propertyName) == null || !(newMap.get(propertyName) instanceof String)) {
							logger.log(Loggable.Level.FINEST, "newMap.get(propertyName)=" + newMap.get(propertyName));
							continue;

						} else {
							String propValueInMap = (String) newMap.get(propertyName);
							if (propertyValue.equals(propValueInMap)) {
								logger.log(Loggable.Level.FINEST, "Found pending event for propertyName=" + propertyName);
								return true;
							} else {
								continue;

							}

						}
					}
				}
			}
			return false;
		} catch (Exception e) {
			logger.log(Loggable.Level.FINEST, "Exception while pending event for: " + propertyName);

		}
		return false;
	}
}
