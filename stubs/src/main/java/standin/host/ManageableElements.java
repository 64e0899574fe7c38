// Stand-in for the host server's manageable element service (in memory, backed by the resource cache).
package standin.host;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.properties.OperatingStateProperty;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementListener;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.ManageableElementEvent;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.security.IUser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The host's manageable elements: each Server and PowerUnit resource of the cache is an
 * endpoint (and component), each User resource a user. Elements read and write the cache;
 * registered listeners hear of creation, property changes and deletion of the elements their
 * criteria match, driven by the cache's change notifications.
 */
public class ManageableElements implements IManageableElementService {
	private static final Logger LOG = Logger.getLogger(ManageableElements.class.getName());

	private record Registration(IManageableElementListener listener, ResourceCollectionCriteria criteria) {
	}

	private final ResourceCache cache;
	private final List<Registration> registrations = new CopyOnWriteArrayList<>();

	/** Creates the service over a resource cache. */
	public ManageableElements(ResourceCache cache) {
		this.cache = cache;
		cache.addListener(new Relay());
	}

	@Override
	public List<IManageableElement> getByCriteria(ResourceCollectionCriteria criteria) throws MessageException {
		Map<String, IManageableElement> found = new LinkedHashMap<>();
		try {
			for (ResourceListCriteria c : criteria.getResourceListCriteria()) {
				for (ResourceInstance r : cache.getResources(c)) {
					IManageableElement e = element(r);
					if (e != null) {
						found.putIfAbsent(r.getResourceId(), e);
					}
				}
			}
		} catch (ResourceCachingException e) {
			throw new MessageException("Bad element criteria: " + e.getMessage(), e);
		}
		return new ArrayList<>(found.values());
	}

	@Override
	public List<IManageableElement> getByGUID(String guid) {
		List<IManageableElement> out = new ArrayList<>();
		for (ResourceInstance r : cache.all()) {
			IManageableElement e = element(r);
			if (e != null && guid != null && guid.equals(ResourceCache.value(r, "Guid"))) {
				out.add(e);
			}
		}
		return out;
	}

	/** Returns the elements implementing the named interface (empty for an unknown name). */
	@Override
	public List<IManageableElement> getByType(String typeName) {
		List<IManageableElement> out = new ArrayList<>();
		try {
			Class<?> wanted = Class.forName(typeName, false, IManageableElement.class.getClassLoader());
			for (ResourceInstance r : cache.all()) {
				IManageableElement e = element(r);
				if (wanted.isInstance(e)) {
					out.add(e);
				}
			}
		} catch (ClassNotFoundException e) {
			LOG.warning("Unknown element type " + typeName);
		}
		return out;
	}

	/** Registers a listener for the elements matching any of the criteria. */
	public void registerNotificationListener(IManageableElementListener listener, ResourceCollectionCriteria criteria) {
		registrations.add(new Registration(Objects.requireNonNull(listener), Objects.requireNonNull(criteria)));
	}

	private IManageableElement element(ResourceInstance r) {
		switch (r.getResourceType()) {
		case "Server":
		case "PowerUnit":
			return new Endpoint(r);
		case "User":
			return new User(r);
		default:
			return null;
		}
	}

	/** Calls each listener whose criteria match the resource. */
	private void fire(ResourceInstance r, Consumer<IManageableElementListener> call) {
		for (Registration g : registrations) {
			if (g.criteria().getResourceListCriteria().stream().anyMatch(c -> cache.matches(c, r))) {
				try {
					call.accept(g.listener());
				} catch (RuntimeException e) {
					LOG.log(Level.WARNING, "Element listener failed", e);
				}
			}
		}
	}

	/** Turns the cache's changes into element notifications. */
	private final class Relay implements ResourceCachingListener {
		@Override
		public void resourcesAdded(ResourceInstance[] added) {
			for (ResourceInstance r : added) {
				IManageableElement e = element(r);
				if (e != null) {
					fire(r, l -> l.manageableElementCreated(new ManageableElementEvent(e, null)));
				}
			}
		}

		@Override
		public void resourcesChanged(ResourceInstance[] oldResources, ResourceInstance[] newResources) {
			for (int i = 0; i < newResources.length; i++) {
				IManageableElement e = element(newResources[i]);
				if (e != null) {
					String[] names = changedNames(oldResources[i], newResources[i]);
					fire(newResources[i], l -> l.manageableElementPropertiesChanged(new ManageableElementEvent(e, names)));
				}
			}
		}

		@Override
		public void resourcesRemoved(ResourceInstance[] removed) {
			for (ResourceInstance r : removed) {
				IManageableElement e = element(r);
				if (e != null) {
					fire(r, l -> l.manageableElementDeleted(new ManageableElementEvent(e, null)));
				}
			}
		}

		@Override
		public void relationshipsAdded(RelationshipInstance[] added) {
		}

		@Override
		public void relationshipsChanged(RelationshipInstance[] oldRelationships, RelationshipInstance[] newRelationships) {
		}

		@Override
		public void relationshipsRemoved(RelationshipInstance[] removed) {
		}

		private String[] changedNames(ResourceInstance before, ResourceInstance after) {
			Set<String> names = new LinkedHashSet<>();
			for (Property p : after.getProperties()) {
				if (!p.getName().equals("ChangedDate") && !Objects.equals(p.getValue(), ResourceCache.value(before, p.getName()))) {
					names.add(p.getName());
				}
			}
			return names.toArray(new String[0]);
		}
	}

	/** An element: reads its resource from the cache, or its last known state once deleted. */
	private class Element implements IManageableElement {
		final ResourceInstance snapshot;

		Element(ResourceInstance snapshot) {
			this.snapshot = snapshot;
		}

		ResourceInstance current() {
			ResourceInstance r = cache.get(snapshot.getResourceId());
			return r != null ? r : snapshot;
		}

		@Override
		public Property getProperty(String name, Locale locale) {
			return typed(current().getProperty(name), locale);
		}

		@Override
		public List<Property> getProperties(List<String> names, Locale locale) {
			ResourceInstance r = current();
			List<Property> out = new ArrayList<>();
			for (String name : names) {
				Property p = typed(r.getProperty(name), locale);
				if (p != null) {
					out.add(p);
				}
			}
			return out;
		}

		@Override
		public void setProperty(Property property) {
			try {
				ResourceInstance change = new ResourceInstance(null, snapshot.getResourceId(), snapshot.getResourceType());
				change.setProperty(property.copy());
				cache.changeResource(change);
			} catch (ResourceCollectionException | ResourceCachingException e) {
				LOG.log(Level.WARNING, "Cannot set " + property + " on " + this, e);
			}
		}

		@Override
		public String getGUID() {
			return ResourceCache.value(current(), "Guid");
		}

		@Override
		public long getObjectID() {
			Property p = current().getProperty("OID");
			return p != null && p.getValueObject() instanceof Number n ? n.longValue() : 0L;
		}

		@Override
		public String getResourceType() {
			return snapshot.getResourceType();
		}

		@Override
		public String toString() {
			return getResourceType() + "[OID=" + getObjectID() + ", Name=" + ResourceCache.value(current(), "Name") + "]";
		}

		/** Gives OperatingState as an OperatingStateProperty. */
		private Property typed(Property p, Locale locale) {
			if (p != null && p.getName().equals("OperatingState") && p.getValue() != null) {
				try {
					return new OperatingStateProperty(Integer.valueOf(p.getValue().trim()), locale);
				} catch (NumberFormatException | ResourceCollectionException e) {
					LOG.warning("OperatingState is not an integer: " + p);
				}
			}
			return p;
		}
	}

	/** A Server or PowerUnit element. */
	private final class Endpoint extends Element implements IManageableEndpoint, IManageableComponent {
		Endpoint(ResourceInstance snapshot) {
			super(snapshot);
		}

		@Override
		public void delete() {
			try {
				cache.removeResource(snapshot.getResourceReference());
			} catch (ResourceCachingException e) {
				LOG.log(Level.WARNING, "Cannot delete " + this, e);
			}
		}
	}

	/** A User element. */
	private final class User extends Element implements IUser {
		User(ResourceInstance snapshot) {
			super(snapshot);
		}

		@Override
		public String getName() {
			String name = ResourceCache.value(current(), "Name");
			return name != null ? name : current().getResourceName();
		}

		/** Stores the choice as the user's Displayable property. */
		@Override
		public void setDisplayable(boolean displayable) {
			try {
				setProperty(new Property("Displayable", Boolean.valueOf(displayable)));
			} catch (ResourceCollectionException e) {
				LOG.log(Level.WARNING, "Cannot set Displayable on " + this, e);
			}
		}
	}
}
