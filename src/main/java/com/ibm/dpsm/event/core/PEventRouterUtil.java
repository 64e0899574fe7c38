/*
 * Builds routing paths from event and entity types and dispatches events from a routing node to
 * its consumers. Each consumer gets a PerConsumerWorkQueue, found by trimmed consumer name and
 * created on first use. Every delivery is wrapped in an EventProcessor that starts a profiler and
 * later calls the consumer. The single shared instance serializes dispatch and pending-event
 * queries on its own lock, which also guards the set of queues.
 */
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventPath;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.PEventPathImpl;
import com.ibm.dpsm.event.core.routing.PEventRoutingNode;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.perf.OperationProfiler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PEventRouterUtil {

	private final static String CLASS_NAME = PEventRouterUtil.class.getName(); 
	private final static String PACKAGE_NAME = PEventRouterUtil.class.getPackage().getName();
	private final static Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
	/**
	 * Incremented once for each EventProcessor created.
	 */
	private volatile static Double evtCount = 0.0 ;

	private static PEventRouterUtil self = null;

	/**
	 * Lazily creates the one instance, synchronized on the class so concurrent first calls get the
	 * same object.
	 */
	public static synchronized PEventRouterUtil onlyInstance(){
		if (self == null){
			self = new PEventRouterUtil();
		} 
		return self;
	}


	/**
	 * Holds one queue per consumer name, created on first dispatch to that name. This class never
	 * removes entries. It is read and changed only under this object's lock.
	 */
	Set<PerConsumerWorkQueue> set = new HashSet<PerConsumerWorkQueue>();

	private PEventRouterUtil(){

	}

	/**
	 * Returns a path even when every argument is null, so callers never get null. For example,
	 * eventType E, a null entityType and a given ID yield [E], because the ID is used only when
	 * entityType is also present.
	 */
	public PEventPath getEventPath(PEventType eventType, PEntityType entityType, PEntityID entityInstanceID){
		String[] routingPath = null;
		if (eventType != null){
			if (entityType != null){
				if (entityInstanceID != null){
					routingPath = new String[3];
					routingPath[0] = eventType.name();
					routingPath[1] = entityType.name();
					routingPath[2] = entityInstanceID.getID();
				} else {
					routingPath = new String[2];
					routingPath[0] = eventType.name();
					routingPath[1] = entityType.name();
				}
			}else {
				routingPath = new String[1];
				routingPath[0] = eventType.name();
			}  
		} else {
			routingPath = new String[0];	
		}
		return new PEventPathImpl(routingPath);
	}

	/**
	 * Queues one EventProcessor per consumer of the node and does not call the consumer itself.
	 * Matching compares each queue's name with consumer.getName().trim(), so names differing only
	 * in surrounding spaces share one queue.
	 */
	public synchronized void sendEvent(PEventRoutingNode routingNode, PEvent event){

		logger.log(Loggable.Level.FINE, "EventRouter: dispatching event: "+event.dumpToString());
		Set<PEventConsumer> consumers=routingNode.getConsumers();
		try{
			logger.log(Loggable.Level.FINEST, "ToStringSet: "+set+"Set Size"+set.size());
			logger.log(Loggable.Level.FINEST, "Consumers Size"+consumers.size());
			for (PEventConsumer consumer:consumers){
				boolean processorFoundForConsumer = false;
				Iterator<PerConsumerWorkQueue> it = set.iterator();
				PerConsumerWorkQueue processorQueue = null;
				while(it.hasNext()){
					processorQueue = it.next();
					// The loop does not stop at a match, so every queue with this name receives
					// its own processor.
					if(processorQueue.getConsumerName()!=null && processorQueue.getConsumerName().equals(consumer.getName().trim())){
						processorFoundForConsumer = true;
						logger.log(Loggable.Level.FINER, consumer.getName() +" is already there in ProcessorQueue...");
						EventProcessor processor = new EventProcessor(consumer, event);
						processorQueue.execute(processor);
					}
				}

				// First event for this name: a queue is created, kept in the set for later events,
				// and given the processor.
				if(!processorFoundForConsumer){
					logger.log(Loggable.Level.FINER, consumer.getName() +" is going into ProcessorQueue for the first time...");
					PerConsumerWorkQueue processorQueue1 = new PerConsumerWorkQueue(consumer.getName().trim());
					set.add(processorQueue1);
					logger.log(Loggable.Level.FINER, "added to the set::"+consumer.getName());
					EventProcessor processor = new EventProcessor(consumer, event);
					processorQueue1.execute(processor);
				}
				logger.log(Loggable.Level.FINE,("Event: "+  event.dumpToString())+" | dispatced to " +consumer.getName());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Only the first queue whose name equals consumerName exactly is asked. Names are stored
	 * trimmed, so an untrimmed name finds nothing. eventType is not checked and may be null, and a
	 * missing queue logs a warning and gives false.
	 */
	public synchronized boolean isEventPending(String consumerName, PEventType eventType,
			PEntityType entityType, String propertyName, String propertyValue) {
		if (consumerName == null || consumerName.isEmpty() || entityType == null 
				|| propertyName == null || propertyName.isEmpty()
				|| propertyValue == null || propertyValue.isEmpty()) {
			logger.log(Loggable.Level.FINEST, "illegal arguments, consumerName="+consumerName+" eventType="+eventType+" entityType="+entityType+" propertyName="+propertyName+" propertyValue="+propertyValue);
			return false;
		}
		Iterator<PerConsumerWorkQueue> it = set.iterator();
		
		while (it.hasNext()) {
			PerConsumerWorkQueue processorQueue = it.next();
			if (consumerName.equals(processorQueue.getConsumerName())) {
				logger.log(Loggable.Level.FINEST, "found work queue for consumer: "+consumerName);
				return processorQueue.isEventPending(eventType, entityType, propertyName, propertyValue);
			}
		}
		logger.log(Loggable.Level.WARNING, "No consumer work queue found for: "+consumerName);
		return false;
	}


	/**
	 * Carries one event for one consumer, and run delivers it on the calling thread.
	 */
	protected class EventProcessor{

		private PEvent event;
		private PEventConsumer consumer;
		private OperationProfiler op;

		/**
		 * Zero until setID is called, and shown only by toString.
		 */
		long id = 0;
		public void setID(long _id){
			id = _id;
		}

		public void run(){
			consumer.eventReceived(event);
		}

		/**
		 * Profiling starts here, when the processor is created and before it is queued.
		 */
		public EventProcessor(PEventConsumer consumer, PEvent event){

			this.consumer=consumer;
			this.event=event;
			try{
				String task = new StringBuilder(" ").append(evtCount++).toString();
				task = new StringBuilder(event.dumpToString()).toString();
				task = new StringBuilder(task).append(consumer.getName()).toString();
				op = new OperationProfiler(task, "EVENT_SENT_EVENT_CORE");
				op.startRecording();
			}catch(Throwable th){
				// profiling failures must not prevent event delivery
			}
		}

		public PEventConsumer getConsumer(){
			return consumer;
		}

		public PEvent getEvent() {
			return event;
		}

		public OperationProfiler getOp() {
			return op;
		}

		@Override
		public String toString() {
			return consumer.getName()+" : "+"id="+id+" "+event.dumpToString();
		}
	}
}
