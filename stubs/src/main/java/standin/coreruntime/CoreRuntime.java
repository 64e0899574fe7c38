// Stand-in for the core runtime server, which drives hardware these machines lack: frames, CECs, LPARs and controller connections, held in memory.
package standin.coreruntime;

import com.ibm.dpsm.api.CoreRuntimeFactory;
import com.ibm.dpsm.api.CoreRuntimeService;
import com.ibm.dpsm.api.data.Element;
import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.NotificationEventType;
import com.ibm.dpsm.api.data.PropertyPair;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.api.ops.EventNotificationManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.runtime.CRNotificationEventType;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.plugin.westbound.services.AbstractRestService;
import com.ibm.dpsm.plugin.westbound.services.WestboundService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * An in-memory core runtime. It holds elements (an ElementID with its PropertySet) and answers the
 * discovery, CEC and frame managers from them. The input methods play the hardware: each addition,
 * change or removal of an element, and each sent notification, is delivered by the event manager,
 * synchronously on the caller's thread, to the matching listeners while the core runtime runs.
 */
public class CoreRuntime implements CoreRuntimeService, CoreRuntimeFactory {

	/** An element as stored: the ElementID it was added with and its current properties (never changed in place). */
	record Stored(ElementID id, PropertySet<?> properties) {
	}

	private static final List<ElementType> FRAME_TYPES = List.of(ElementType.TYPE_PHYSICAL_FRAME,
			ElementType.TYPE_POWERUNIT_FRAME, ElementType.TYPE_SYSTEM_FRAME);

	private final Map<ElementID, Stored> elements = new LinkedHashMap<>();
	private final HardwareManagement managers = new HardwareManagement(this);
	private final EventManager eventManager = new EventManager(this);
	private volatile boolean running;

	/** Starts serving: publishes the managers in WestboundService and this factory to AbstractRestService. */
	public synchronized void start() {
		running = true;
		WestboundService.CECManagement = managers;
		WestboundService.FrameManagement = managers;
		WestboundService.DiscoveryManagement = managers;
		AbstractRestService.setFactory(this);
	}

	/** Stops serving: clears what start() published; managers then throw RemoteException. */
	public synchronized void stop() {
		running = false;
		WestboundService.CECManagement = null;
		WestboundService.FrameManagement = null;
		WestboundService.DiscoveryManagement = null;
		AbstractRestService.setFactory(null);
	}

	/** Whether the core runtime runs. */
	public boolean isRunning() {
		return running;
	}

	@Override
	public EventNotificationManagement getEventManager() {
		return eventManager;
	}

	@Override
	public CECManagement getCECManagement() {
		return managers;
	}

	@Override
	public FrameManagement getFrameManagement() {
		return managers;
	}

	@Override
	public DiscoveryManagement getDiscoveryManagement() {
		return managers;
	}

	/**
	 * Adds an element of the given type (the type of its ID) with its properties and sends
	 * EVENT_ADD_OBJECT. A CEC or frame ID is {@code new ElementID("MT-MODEL*SN", type)}, an LPAR ID
	 * {@code new ElementID(cecMtms, lparId, TYPE_VIRTUAL_SERVER)}, a controller connection ID
	 * {@code new ElementID(mtms, objectId, TYPE_CONTROLLER_CONNECTION)}.
	 *
	 * @throws IllegalArgumentException if the types differ or the element exists
	 */
	public void addElement(ElementType type, ElementID id, PropertySet<?> props) {
		Element added;
		synchronized (this) {
			if (type == null || id == null || id.getElementType() != type) {
				throw new IllegalArgumentException("Element type " + type + " does not match ID " + id);
			}
			if (elements.containsKey(id)) {
				throw new IllegalArgumentException("Element exists: " + id);
			}
			PropertySet<?> stored = copy(props, null);
			elements.put(id, new Stored(id, stored));
			added = new Element(id, stored);
		}
		publish(type, CRNotificationEventType.EVENT_ADD_OBJECT, added, null, null);
	}

	/**
	 * Merges the changed pairs into the element and sends EVENT_MODIFY_OBJECT with the new,
	 * previous and changed element.
	 *
	 * @throws IllegalArgumentException if the element does not exist
	 */
	public void changeElement(ElementID id, PropertySet<?> changed) {
		Stored before;
		Stored after;
		synchronized (this) {
			before = require(id);
			PropertySet<?> merged = copy(before.properties(), null);
			merge(merged, changed);
			after = new Stored(before.id(), merged);
			elements.put(before.id(), after);
		}
		publish(before.id().getElementType(), CRNotificationEventType.EVENT_MODIFY_OBJECT,
				new Element(after.id(), after.properties()), new Element(before.id(), before.properties()),
				new Element(before.id(), copy(changed, null)));
	}

	/**
	 * Removes the element and sends EVENT_DELETE_OBJECT, whose new element is the element as it
	 * was. Elements inside it (LPARs, connections) stay until removed themselves.
	 *
	 * @throws IllegalArgumentException if the element does not exist
	 */
	public void removeElement(ElementID id) {
		Stored removed;
		synchronized (this) {
			removed = require(id);
			elements.remove(removed.id());
		}
		publish(removed.id().getElementType(), CRNotificationEventType.EVENT_DELETE_OBJECT,
				new Element(removed.id(), removed.properties()), null, null);
	}

	/**
	 * Sends a notification of another kind (e.g. EVENT_MSG_DISPLAY with COD_ASYNCH_MSG_LIST, or
	 * EVENT_REBUILD_FINISH) about an element without storing anything. Its new element is the
	 * element's properties with the given pairs merged in, its previous element the stored
	 * properties (null for an unknown element), its changed element the given pairs.
	 */
	public void sendNotification(ElementType type, NotificationEventType eventType, ElementID id, PropertySet<?> props) {
		Stored known;
		synchronized (this) {
			known = id == null ? null : elements.get(id);
		}
		ElementID eid = known == null ? id : known.id();
		PropertySet<?> current = copy(known == null ? null : known.properties(), null);
		merge(current, props);
		publish(type, eventType, new Element(eid, current),
				known == null ? null : new Element(eid, known.properties()), new Element(eid, copy(props, null)));
	}

	/** The listeners subscribed to the event manager now (what the core runtime would show an operator). */
	public List<EventNotificationListener> listeners() {
		return eventManager.listeners();
	}

	/** Throws RemoteException while the core runtime does not run. */
	void checkRunning() throws RemoteException {
		if (!running) {
			throw new RemoteException("The core runtime is not running");
		}
	}

	/** The element with the ID; a frame is found under any frame type. Null when unknown. */
	synchronized Stored find(ElementID id) {
		if (id == null) {
			return null;
		}
		if (FRAME_TYPES.contains(id.getElementType())) {
			for (ElementType t : FRAME_TYPES) {
				Stored s = elements.get(new ElementID(id.getSystemID(), t));
				if (s != null) {
					return s;
				}
			}
			return null;
		}
		return elements.get(id);
	}

	/** The elements whose IDs pass the test, in the order they were added. */
	synchronized List<Stored> select(Predicate<ElementID> test) {
		List<Stored> out = new ArrayList<>();
		for (Stored s : elements.values()) {
			if (test.test(s.id())) {
				out.add(s);
			}
		}
		return out;
	}

	/** Whether the type is a frame type. */
	static boolean isFrame(ElementType type) {
		return FRAME_TYPES.contains(type);
	}

	/** A copy of the set, keeping only the named pairs when names is not null. */
	@SuppressWarnings("rawtypes")
	static PropertySet<?> copy(PropertySet<?> source, Set<String> names) {
		PropertySet out = new PropertySet();
		if (source != null) {
			for (PropertyPair p : source.getProperties()) {
				if (names == null || names.contains(p.getName().trim())) {
					out.add(p);
				}
			}
		}
		return out;
	}

	private static void merge(PropertySet<?> target, PropertySet<?> source) {
		if (source != null) {
			for (PropertyPair p : source.getProperties()) {
				target.add(p);
			}
		}
	}

	private Stored require(ElementID id) {
		Stored s = id == null ? null : elements.get(id);
		if (s == null) {
			throw new IllegalArgumentException("No element " + id);
		}
		return s;
	}

	private void publish(ElementType type, NotificationEventType eventType, Element newElement, Element previous,
			Element changed) {
		if (running) {
			eventManager.publish(type, eventType, newElement, previous, changed);
		}
	}
}
