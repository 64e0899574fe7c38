// Stand-in for the host server's event router and event log (in memory).
package standin.host;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventListener;
import com.ibm.usmi.services.events.IEventRouterService;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Keeps every queued event in order and hands each to the subscribed listeners. */
public class EventLog implements IEventRouterService {
	private static final Logger LOG = Logger.getLogger(EventLog.class.getName());
	private final List<IEvent> events = new ArrayList<>();
	private final CopyOnWriteArrayList<IEventListener> listeners = new CopyOnWriteArrayList<>();

	/** Logs the event, then delivers it to each listener in the queueing thread. */
	@Override
	public synchronized void queueEvent(IEvent event) {
		events.add(Objects.requireNonNull(event));
		for (IEventListener l : listeners) {
			try {
				l.receiveEvent(event);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "Event listener failed", e);
			}
		}
	}

	/** Subscribes a listener to the events queued from now on. */
	public void addEventListener(IEventListener listener) {
		listeners.addIfAbsent(Objects.requireNonNull(listener));
	}

	/** Returns the events queued so far, in order. */
	public synchronized List<IEvent> getEvents() {
		return List.copyOf(events);
	}
}
