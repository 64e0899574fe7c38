/*
 * Routes events to consumers held in a routing tree keyed by string paths. Subscribing adds
 * consumers at a path, built either from a subscription object or from event type, entity type and
 * instance ID through the shared PEventRouterUtil, and unsubscribing removes them. Sending walks
 * each prefix of the event's path and hands every routing node it finds to PEventRouterUtil, which
 * queues delivery per consumer. Every public method first requires the tree, which the constructor
 * creates.
 */
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.event.api.PEntityID;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.api.PEventPath;
import com.ibm.dpsm.event.api.PEventSubscription;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.event.core.exception.PEventExceptionReason;
import com.ibm.dpsm.event.core.routing.PEventRoutingNode;
import com.ibm.dpsm.event.core.routing.PEventRoutingTree;
import com.ibm.dpsm.event.core.routing.RoutingTreeImpl;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingException;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingExceptionReason;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.ArrayList;
import java.util.Arrays;

public class EventRouterImpl implements PEventRouter {

	private static final String CLASS_NAME = EventRouterImpl.class.getName();
	private static final String PACKAGE_NAME = EventRouterImpl.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	private PEventRoutingTree _routingTree;
	/**
	 * Process-wide singleton, so all routers share its consumer queues and its lock.
	 */
	private PEventRouterUtil _util = PEventRouterUtil.onlyInstance();

	protected EventRouterImpl(){
		init();
	}

	private void init(){
		_routingTree = new RoutingTreeImpl();
	}

	@Override
	public void subscribe(PEventSubscription subscription) throws PEventException {

		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.SUBSCRIBE_ERROR);
		}
		// A null subscription, a null path or a null listener collection is ignored without error
		// rather than thrown.
		if (subscription == null){
			return;
		}
		if (subscription.getEntityPath() == null){
			return;
		}
		if (subscription.getListeners() == null){
			return;
		}
		// Each listener is added at the same path, the subscription's full path.
		for (PEventConsumer listener:subscription.getListeners()){
			_routingTree.addConsumer(subscription.getEntityPath().getPath(), listener);
		}
	}

	@Override
	public void subscribe(PEventType eventType, PEntityType entityType, PEntityID entityInstanceID, PEventConsumer eventConsumer) throws PEventException {
		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.SUBSCRIBE_ERROR);
		}
		
		// The path length follows which arguments are non-null. With eventType E, entityType T and
		// a null ID it is [E, T]. A null entityType drops the ID too, and a null eventType gives
		// an empty path.
		PEventPath eventPath = _util.getEventPath(eventType, entityType, entityInstanceID);		

		if (eventPath != null){
			logger.log(Loggable.Level.INFO, "Adding consumer"+Arrays.toString(eventPath.getPath())+eventConsumer);
			_routingTree.addConsumer(eventPath.getPath(), eventConsumer);
			logger.log(Loggable.Level.INFO, "Added consumer"+Arrays.toString(eventPath.getPath())+eventConsumer);
		}
	}

	@Override
	public void unregisterListener(PEventConsumer listener) throws PEventException {
		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.SUBSCRIBE_ERROR);
		}
		// Uses the tree's path-less removeConsumer, unlike unsubscribe, which removes the consumer
		// only at one given path.
		_routingTree.removeConsumer(listener);
	}

	@Override
	public void unsubscribe(PEventSubscription subscription) throws PEventException, PEventRoutingException {
		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.UNSUBSCRIBE_ERROR);
		}

		if (subscription == null){
			return;
		}
		if (subscription.getEntityPath() == null){
			return;
		}
		if (subscription.getListeners() == null){
			return;
		}
		// Mirrors subscribe: the same silent returns, and each listener is removed at the
		// subscription's path.
		for (PEventConsumer listener:subscription.getListeners()){
			_routingTree.removeConsumer(subscription.getEntityPath().getPath(), listener);
		}
	}

	@Override
	public void unsubscribe(PEventType eventType, PEntityType entityType,  PEntityID entityInstanceID,  PEventConsumer eventConsumer) throws PEventException, PEventRoutingException {
		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.UNSUBSCRIBE_ERROR);
		}
		// Built the same way as in subscribe, so passing the same arguments removes the consumer
		// from the path it was added at.
		PEventPath eventPath = _util.getEventPath(eventType, entityType, entityInstanceID);
		if (eventPath != null){
			_routingTree.removeConsumer(eventPath.getPath(), eventConsumer);
		}
		
	}

	@Override
	public void sendEvent(PEventPath routingPath, PEvent event) throws PEventException, PEventRoutingException {
		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.UNSUBSCRIBE_ERROR);
		}
		if (event == null){
			return;
		}
		if (routingPath == null){
			return;
		}
		
		// A path such as [A, B, C] is looked up as [A], then [A, B], then [A, B, C]. Consumers at
		// a shorter prefix therefore receive every event below it, and a consumer registered at
		// several prefixes receives the event once per prefix.
		String[] rp = routingPath.getPath();
		String ts = "";
		for ( int t=0 ; t<rp.length ; t++){
			ts += rp[t]+",";
		}
		if (logger.isLoggable(Loggable.Level.FINEST)) {
			logger.log(Loggable.Level.FINEST,"EventRouterImpl.sendEvent len= "+rp.length+" path="+ts);
		}
		// Deliver to every routing node along the path, from the root prefix down to the full path
		ArrayList<String> pathPrefix = new ArrayList<String>();
		for (int i=0 ; i<rp.length ; i++){
			pathPrefix.add(rp[i]);
			if (logger.isLoggable(Loggable.Level.FINEST)) {
				logger.log(Loggable.Level.FINEST," checking subscrption for i="+i+" "+rp[i]);
			}
			try{
				// A fresh array is needed each pass because pathPrefix grows by one element per
				// iteration.
				PEventRoutingNode node = _routingTree.getRoutingNode(pathPrefix.toArray(new String[0]));
				// A null node skips this prefix and the walk continues to longer prefixes.
				if (node != null){
					if (logger.isLoggable(Loggable.Level.FINEST)) {
						logger.log(Loggable.Level.FINEST,"EventRouterImpl.sendEvent sendEvent:  i="+i);
					}
					_util.sendEvent(node, event);
				} else if (logger.isLoggable(Loggable.Level.FINEST)) {
						logger.log(Loggable.Level.SEVERE,"EventRouterImpl.sendEvent NO ROUTING NODE FOUND:  i="+i+" "+rp[i]);
				}
			} catch (PEventRoutingException e){
				// ROUTINGNODE_NOTEXIST ends the whole send: deeper prefixes are not tried, but
				// nodes already found at shorter prefixes have been dispatched. Any other routing
				// error propagates to the caller.
				if (!e.getReason().equals(PEventRoutingExceptionReason.ROUTINGNODE_NOTEXIST)){
					throw e;
				} else {
					if (logger.isLoggable(Loggable.Level.FINEST)) {
						logger.log(Loggable.Level.FINEST,"Returning ROUTINGNODE_NOTEXIST i="+i+" "+rp[i]);
					}
					return;
				}
			}
		}
	}

	@Override
	public void sendEvent(PEvent event) throws PEventException, PEventRoutingException {
		if (_routingTree == null){
			throw new PEventException("RoutingTree is not available", PEventExceptionReason.UNSUBSCRIBE_ERROR);
		}
		if (event == null){
			return;
		}
	    	// The event supplies its own routing path, and a null path is ignored by the
	    	// two-argument form.
	    	sendEvent(event.getEventPath(), event);

	}
	
	/**
	 * Exposes the live tree, so changes made through it bypass the checks above.
	 */
	public PEventRoutingTree getRoutingTree() {
		return _routingTree;
	}
}
