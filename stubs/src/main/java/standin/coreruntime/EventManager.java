// Stand-in for the core runtime server's event manager, which reports what happens to hardware these machines lack; it delivers the notifications of the in-memory core runtime.
package standin.coreruntime;

import com.ibm.dpsm.api.data.Element;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.NotificationEvent;
import com.ibm.dpsm.api.data.NotificationEventType;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.LPARProperty;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.api.ops.EventNotificationManagement;
import com.ibm.dpsm.api.rest.RESTRPCClient;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps subscriptions (a listener, or a queue named by a notification ID) with their element
 * types, event types and property filter, and delivers each notification to the matching ones:
 * listeners synchronously on the publishing thread, queues until read. A filter maps the
 * property-class name of an element type (CECProperty for CECs, LPARProperty for LPARs,
 * FrameProperty for frames, ConnectionProperty for controller connections) to the names of the
 * properties to send; a modification none of whose changed properties passes the filter is not sent.
 */
final class EventManager implements EventNotificationManagement, RESTRPCClient {

	private static final Logger LOG = Logger.getLogger(EventManager.class.getName());

	private static final Map<ElementType, String> PROPERTY_CLASS = Map.of(
			ElementType.TYPE_PHYSICAL_SERVER, CECProperty.class.getName(),
			ElementType.TYPE_VIRTUAL_SERVER, LPARProperty.class.getName(),
			ElementType.TYPE_PHYSICAL_FRAME, FrameProperty.class.getName(),
			ElementType.TYPE_POWERUNIT_FRAME, FrameProperty.class.getName(),
			ElementType.TYPE_SYSTEM_FRAME, FrameProperty.class.getName(),
			ElementType.TYPE_CONTROLLER_CONNECTION, ConnectionProperty.class.getName());

	/** One subscription: either a listener or a notification ID with its queue. */
	private record Subscription(EventNotificationListener listener, String notificationID,
			Set<ElementType> elementTypes, Set<Integer> eventCodes, Map<String, Set<String>> filter,
			Queue<NotificationEvent> queue) {
	}

	private final CoreRuntime runtime;
	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

	EventManager(CoreRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public void addEventNotificationListener(EventNotificationListener listener, ElementType[] elementTypes,
			NotificationEventType[] eventTypes) throws RemoteException, InvalidParameterException, SystemException {
		addEventNotificationListener(listener, elementTypes, eventTypes, null);
	}

	@Override
	public synchronized void addEventNotificationListener(EventNotificationListener listener,
			ElementType[] elementTypes, NotificationEventType[] eventTypes, PropertySet filterKeys)
			throws RemoteException, InvalidParameterException, SystemException {
		runtime.checkRunning();
		if (listener == null) {
			throw new InvalidParameterException("Listener is null");
		}
		Subscription s = subscription(listener, null, elementTypes, eventTypes, filterKeys);
		subscriptions.removeIf(old -> old.listener() == listener);
		subscriptions.add(s);
	}

	@Override
	public boolean isListenerRegistered(EventNotificationListener listener)
			throws RemoteException, InvalidParameterException, SystemException {
		runtime.checkRunning();
		return subscriptions.stream().anyMatch(s -> s.listener() != null && s.listener() == listener);
	}

	/** The listeners subscribed now. */
	List<EventNotificationListener> listeners() {
		return subscriptions.stream().map(Subscription::listener).filter(l -> l != null).toList();
	}

	/** Ends the listener's subscription; nothing happens for a listener not subscribed. */
	@Override
	public void removeEventNotificationListener(EventNotificationListener listener)
			throws RemoteException, InvalidParameterException, SystemException {
		runtime.checkRunning();
		subscriptions.removeIf(s -> s.listener() != null && s.listener() == listener);
	}

	@Override
	public void addEventNotification(String notificationID, ElementType[] elementTypes,
			NotificationEventType[] eventTypes) throws RemoteException, InvalidParameterException, SystemException {
		addEventNotification(notificationID, elementTypes, eventTypes, null);
	}

	@Override
	public synchronized void addEventNotification(String notificationID, ElementType[] elementTypes,
			NotificationEventType[] eventTypes, PropertySet filterKeys)
			throws RemoteException, InvalidParameterException, SystemException {
		runtime.checkRunning();
		if (notificationID == null) {
			throw new InvalidParameterException("Notification ID is null");
		}
		Subscription s = subscription(null, notificationID, elementTypes, eventTypes, filterKeys);
		subscriptions.removeIf(old -> notificationID.equals(old.notificationID()));
		subscriptions.add(s);
	}

	@Override
	public void removeEventNotification(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException {
		subscriptions.remove(queued(notificationID));
	}

	@Override
	public NotificationEvent[] getQueuedNotifications(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException {
		Queue<NotificationEvent> queue = queued(notificationID).queue();
		List<NotificationEvent> taken = new java.util.ArrayList<>();
		for (NotificationEvent e = queue.poll(); e != null; e = queue.poll()) {
			taken.add(e);
		}
		return taken.toArray(new NotificationEvent[0]);
	}

	@Override
	public boolean isListenerRegistered(String notificationID)
			throws RemoteException, InvalidParameterException, SystemException {
		runtime.checkRunning();
		return subscriptions.stream().anyMatch(s -> s.notificationID() != null && s.notificationID().equals(notificationID));
	}

	/**
	 * Delivers a notification to every matching subscription, each with its own filtered copy of
	 * the elements. A listener's failure is logged and does not stop the others.
	 */
	void publish(ElementType type, NotificationEventType eventType, Element newElement, Element previous,
			Element changed) {
		for (Subscription s : subscriptions) {
			if (!s.elementTypes().contains(type) || !s.eventCodes().contains(eventType.value())) {
				continue;
			}
			Set<String> names = s.filter().get(PROPERTY_CLASS.get(type));
			Element changedKept = filtered(changed, names);
			if (eventType.value() == CRNotificationEventType.EVENT_MODIFY_OBJECT.value() && changedKept != null
					&& changedKept.getProperties().getProperties().length == 0) {
				continue;
			}
			NotificationEvent event = new NotificationEvent(type, eventType, filtered(newElement, names),
					filtered(previous, names), changedKept);
			if (s.queue() != null) {
				s.queue().add(event);
				continue;
			}
			try {
				s.listener().eventOccurred(event);
			} catch (RemoteException | RuntimeException e) {
				LOG.log(Level.WARNING, "Listener failed on " + event, e);
			}
		}
	}

	private Subscription queued(String notificationID) throws RemoteException, InvalidParameterException {
		runtime.checkRunning();
		for (Subscription s : subscriptions) {
			if (s.notificationID() != null && s.notificationID().equals(notificationID)) {
				return s;
			}
		}
		throw new InvalidParameterException("No notification " + notificationID);
	}

	private static Subscription subscription(EventNotificationListener listener, String notificationID,
			ElementType[] elementTypes, NotificationEventType[] eventTypes, PropertySet<?> filterKeys)
			throws InvalidParameterException {
		if (elementTypes == null || eventTypes == null) {
			throw new InvalidParameterException("Element types and event types are required");
		}
		Set<Integer> codes = new HashSet<>();
		for (NotificationEventType t : eventTypes) {
			if (t != null) {
				codes.add(t.value());
			}
		}
		Map<String, Set<String>> filter = new HashMap<>();
		if (filterKeys != null) {
			for (PropertyPair p : filterKeys.getProperties()) {
				if (!(p.getValue() instanceof String[] names)) {
					throw new InvalidParameterException("Filter entry " + p.getName() + " is not a String[]");
				}
				filter.put(p.getName().trim(), new HashSet<>(Arrays.asList(names)));
			}
		}
		return new Subscription(listener, notificationID, new HashSet<>(Arrays.asList(elementTypes)), codes, filter,
				listener == null ? new ConcurrentLinkedQueue<>() : null);
	}

	private static Element filtered(Element element, Set<String> names) {
		return element == null ? null : new Element(element.getId(), CoreRuntime.copy(element.getProperties(), names));
	}
}
