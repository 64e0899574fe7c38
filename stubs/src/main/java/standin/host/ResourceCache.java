// Stand-in for the host server's resource cache (in memory).
package standin.host;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The host's resource cache, in memory. Resources and relationships live in an immutable state
 * that each commit replaces as a whole, so reads need no lock and an all-or-nothing commit is
 * simply not published when a step fails. Each new resource gets an id, {@code OID} (Long),
 * {@code Guid}, {@code ChangedDate} and, if missing, {@code ObjectType} (its resource type);
 * {@code ChangedDate} is renewed on each real change. A new resource without id whose type and
 * {@code Name} equal a stored one's updates that one (the naming rule). Listeners are called
 * after each commit in the committing thread, outside any lock, so they may call back in.
 */
public class ResourceCache implements ResourceCachingService {
	private static final Logger LOG = Logger.getLogger(ResourceCache.class.getName());
	/** The direct super-type of each resource type that has one; queries include subtypes. */
	private static final Map<String, String> SUPERTYPES = Map.of("LogicalVolume", "StorageExtent",
			"StorageExtent", "LogicalDevice", "PortController", "LogicalDevice", "FCPort", "LogicalDevice");
	/** Properties the cache keeps itself; values given for them are ignored. */
	private static final Set<String> MANAGED = Set.of("OID", "Guid", "ChangedDate");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private static final int ADDED = 1, REMOVED = 2, CHANGED = 4;

	private record State(Map<String, ResourceInstance> resources, Map<String, RelationshipInstance> relationships) {
	}

	private record Registration(ResourceCachingListener listener, ResourceListCriteria criteria, int mask) {
	}

	private interface Step {
		void run() throws ResourceCachingException;
	}

	private interface Work {
		void run(Tx tx) throws ResourceCachingException;
	}

	private final Object commitLock = new Object();
	private volatile State state = new State(new LinkedHashMap<>(), new LinkedHashMap<>());
	private long lastOid;
	private long lastRelationship;
	private final List<Registration> registrations = new CopyOnWriteArrayList<>();
	private final Map<String, Predicate<ResourceInstance>> queries = new ConcurrentHashMap<>();

	// ---- queries

	@Override
	public ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
		State s = state;
		List<ResourceInstance> out = new ArrayList<>();
		try {
			for (ResourceInstance r : s.resources().values()) {
				if (matches(criteria, r, s)) {
					out.add(copy(r));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new ResourceCachingException(e.getMessage(), e);
		}
		return out.toArray(new ResourceInstance[0]);
	}

	@Override
	public RelationshipInstance[] getRelationships(RelationshipListCriteria criteria) throws ResourceCachingException {
		State s = state;
		List<RelationshipInstance> out = new ArrayList<>();
		try {
			for (RelationshipInstance rel : s.relationships().values()) {
				if (matches(criteria, rel, s)) {
					out.add(copy(rel, s));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new ResourceCachingException(e.getMessage(), e);
		}
		return out.toArray(new RelationshipInstance[0]);
	}

	@Override
	public ResourceInstance[] getRelatedResources(ResourceReference resource, String relationshipType, String relatedType) {
		State s = state;
		String id = find(s.resources(), resource);
		Set<ResourceInstance> out = new LinkedHashSet<>();
		for (RelationshipInstance rel : s.relationships().values()) {
			if (id == null || (relationshipType != null && !relationshipType.equals(rel.getRelationshipType()))) {
				continue;
			}
			String other = id.equals(sourceId(rel)) ? targetId(rel) : id.equals(targetId(rel)) ? sourceId(rel) : null;
			ResourceInstance r = other == null ? null : s.resources().get(other);
			if (r != null && (relatedType == null || isA(r.getResourceType(), relatedType))) {
				out.add(r);
			}
		}
		return out.stream().map(ResourceCache::copy).toArray(ResourceInstance[]::new);
	}

	@Override
	public ResourceReference[] getRelatedReferences(ResourceReference resource, String relationshipType, String relatedType) {
		ResourceInstance[] related = getRelatedResources(resource, relationshipType, relatedType);
		ResourceReference[] out = new ResourceReference[related.length];
		for (int i = 0; i < related.length; i++) {
			out[i] = related[i].getResourceReference();
		}
		return out;
	}

	// ---- changes

	@Override
	public void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException {
		commit(tx -> tx.apply(collection));
	}

	@Override
	public void changeResource(ResourceInstance resource) throws ResourceCachingException {
		if (resource == null || resource.getResourceId() == null) {
			throw new ResourceCachingException("Only a stored resource can be changed: " + resource);
		}
		commit(tx -> tx.put(resource));
	}

	@Override
	public void removeResource(ResourceReference resource) throws ResourceCachingException {
		removeResources(new ResourceReference[] { resource });
	}

	@Override
	public void removeResources(ResourceReference[] resources) throws ResourceCachingException {
		if (resources != null) {
			commit(tx -> {
				for (ResourceReference ref : resources) {
					String id = find(tx.resources, ref);
					if (id != null) {
						tx.removeResource(id);
					}
				}
			});
		}
	}

	@Override
	public void removeRelationship(String relationshipId) throws ResourceCachingException {
		removeRelationships(new String[] { relationshipId });
	}

	@Override
	public void removeRelationships(String[] relationshipIds) throws ResourceCachingException {
		if (relationshipIds != null) {
			commit(tx -> {
				for (String id : relationshipIds) {
					tx.removeRelationship(id);
				}
			});
		}
	}

	/**
	 * Stores a resource as the host's discovery does (new, or an update of the resource with the
	 * same id, or type and Name) and returns a copy of what is stored. Input method of the host.
	 */
	public ResourceInstance store(ResourceInstance resource) throws ResourceCachingException {
		String[] id = new String[1];
		commit(tx -> id[0] = tx.put(resource));
		return get(id[0]);
	}

	// ---- listeners

	@Override
	public void registerListener(ResourceCachingListener listener, ResourceListCriteria criteria, int mask)
			throws ResourceCachingException {
		if (listener == null) {
			throw new ResourceCachingException("No listener given");
		}
		try {
			if (criteria != null) {
				query(criteria.getQueryString());
				criteria.getResourceFilters().forEach(f -> query(f.getFilterString()));
			}
		} catch (IllegalArgumentException e) {
			throw new ResourceCachingException(e.getMessage(), e);
		}
		registrations.add(new Registration(listener, criteria, mask));
	}

	@Override
	public void deregisterListener(ResourceCachingListener listener) {
		registrations.removeIf(g -> g.listener() == listener);
	}

	/** Registers a listener for every change of every resource (used by the element service). */
	void addListener(ResourceCachingListener listener) {
		registrations.add(new Registration(listener, null, ADDED | REMOVED | CHANGED));
	}

	// ---- package access for the element service

	/** Returns a copy of the stored resource with that id, or null. */
	ResourceInstance get(String id) {
		ResourceInstance r = id == null ? null : state.resources().get(id);
		return r == null ? null : copy(r);
	}

	/** Returns copies of all stored resources. */
	List<ResourceInstance> all() {
		return state.resources().values().stream().map(ResourceCache::copy).toList();
	}

	/** Tells whether a resource matches list criteria (a bad query matches nothing). */
	boolean matches(ResourceListCriteria criteria, ResourceInstance resource) {
		return test(criteria, resource, state);
	}

	/** Returns the string form of a property, or null. */
	static String value(ResourceInstance r, String name) {
		Property p = r.getProperty(name);
		return p == null ? null : p.getValue();
	}

	// ---- commit and notification

	private void commit(Work work) throws ResourceCachingException {
		Tx tx;
		synchronized (commitLock) {
			tx = new Tx();
			work.run(tx);
			tx.after = new State(tx.resources, tx.relationships);
			state = tx.after;
		}
		for (Registration g : registrations) {
			try {
				deliver(g, tx);
			} catch (RuntimeException e) {
				LOG.log(Level.WARNING, "Resource cache listener failed", e);
			}
		}
	}

	private void deliver(Registration g, Tx tx) {
		ResourceCachingListener l = g.listener();
		if ((g.mask() & ADDED) != 0) {
			ResourceInstance[] added = select(tx.added, g.criteria(), tx.after);
			if (added.length > 0) {
				l.resourcesAdded(added);
			}
			RelationshipInstance[] rels = selectRelationships(tx.addedRelationships, g.criteria(), tx.after);
			if (rels.length > 0) {
				l.relationshipsAdded(rels);
			}
		}
		if ((g.mask() & CHANGED) != 0) {
			List<ResourceInstance> olds = new ArrayList<>();
			List<ResourceInstance> news = new ArrayList<>();
			for (int i = 0; i < tx.changedNew.size(); i++) {
				if (test(g.criteria(), tx.changedNew.get(i), tx.after)) {
					olds.add(copy(tx.changedOld.get(i)));
					news.add(copy(tx.changedNew.get(i)));
				}
			}
			if (!news.isEmpty()) {
				l.resourcesChanged(olds.toArray(new ResourceInstance[0]), news.toArray(new ResourceInstance[0]));
			}
		}
		if ((g.mask() & REMOVED) != 0) {
			ResourceInstance[] removed = select(tx.removed, g.criteria(), tx.before);
			if (removed.length > 0) {
				l.resourcesRemoved(removed);
			}
			RelationshipInstance[] rels = selectRelationships(tx.removedRelationships, g.criteria(), tx.before);
			if (rels.length > 0) {
				l.relationshipsRemoved(rels);
			}
		}
	}

	private ResourceInstance[] select(List<ResourceInstance> list, ResourceListCriteria c, State s) {
		return list.stream().filter(r -> test(c, r, s)).map(ResourceCache::copy).toArray(ResourceInstance[]::new);
	}

	/** Relationships with an end that matches the criteria. */
	private RelationshipInstance[] selectRelationships(List<RelationshipInstance> list, ResourceListCriteria c, State s) {
		return list.stream().filter(rel -> {
			ResourceInstance src = s.resources().get(sourceId(rel));
			ResourceInstance tgt = s.resources().get(targetId(rel));
			return (src != null && test(c, src, s)) || (tgt != null && test(c, tgt, s));
		}).map(rel -> copy(rel, s)).toArray(RelationshipInstance[]::new);
	}

	/** One commit: works on copies of the maps and records what changed. */
	private final class Tx {
		final State before = state;
		final Map<String, ResourceInstance> resources = new LinkedHashMap<>(before.resources());
		final Map<String, RelationshipInstance> relationships = new LinkedHashMap<>(before.relationships());
		final List<ResourceInstance> added = new ArrayList<>();
		final List<ResourceInstance> removed = new ArrayList<>();
		final List<ResourceInstance> changedOld = new ArrayList<>();
		final List<ResourceInstance> changedNew = new ArrayList<>();
		final List<RelationshipInstance> addedRelationships = new ArrayList<>();
		final List<RelationshipInstance> removedRelationships = new ArrayList<>();
		State after;

		/** Applies a collection: relationship deletions, resource deletions, resources, relationships. */
		void apply(ResourceCollection c) throws ResourceCachingException {
			boolean all = c.isAllOrNothing();
			Map<ResourceInstance, String> ids = new IdentityHashMap<>();
			List<ResourceInstance> fresh = new ArrayList<>();
			for (RelationshipInstance rel : c.getRelationshipInstances()) {
				if (!rel.getExistence()) {
					removeRelationship(rel.getRelationshipId());
				}
			}
			for (ResourceInstance r : c.getResourceInstances()) {
				if (!r.getExistence()) {
					String id = find(resources, r);
					if (id != null) {
						removeResource(id);
					}
				}
			}
			for (ResourceInstance r : c.getResourceInstances()) {
				if (r.getExistence()) {
					step(all, () -> {
						ids.put(r, put(r));
						if (r.getResourceId() == null) {
							fresh.add(r);
						}
					});
				}
			}
			for (RelationshipInstance rel : c.getRelationshipInstances()) {
				if (rel.getExistence()) {
					step(all, () -> relate(rel, resolve(rel.getSourceReference(), ids, fresh),
							resolve(rel.getTargetReference(), ids, fresh)));
				}
			}
		}

		private void step(boolean allOrNothing, Step step) throws ResourceCachingException {
			try {
				step.run();
			} catch (ResourceCachingException e) {
				if (allOrNothing) {
					throw e;
				}
				LOG.warning("Skipped in resource collection: " + e.getMessage());
			}
		}

		/** Creates or updates a resource and returns its id. */
		String put(ResourceInstance in) throws ResourceCachingException {
			String id = in.getResourceId() != null ? in.getResourceId() : sameName(in);
			ResourceInstance old = id == null ? null : resources.get(id);
			if (old == null) {
				if (id != null) {
					throw new ResourceCachingException("No stored resource with id " + id);
				}
				return create(in);
			}
			String name = in.getResourceName() != null ? in.getResourceName() : old.getResourceName();
			ResourceInstance updated = old.copy(name, id);
			boolean changed = !Objects.equals(name, old.getResourceName());
			for (Property p : in.getProperties()) {
				Property o = old.getProperty(p.getName());
				if (!MANAGED.contains(p.getName()) && (o == null || !Objects.equals(o.getValue(), p.getValue()))) {
					set(updated, p.copy());
					changed = true;
				}
			}
			if (changed) {
				set(updated, property("ChangedDate", now()));
				resources.put(id, updated);
				changedOld.add(old);
				changedNew.add(updated);
			}
			return id;
		}

		private String sameName(ResourceInstance in) {
			String name = value(in, "Name");
			for (ResourceInstance r : resources.values()) {
				if (name != null && r.getResourceType().equals(in.getResourceType()) && name.equals(value(r, "Name"))) {
					return r.getResourceId();
				}
			}
			return null;
		}

		private String create(ResourceInstance in) {
			long oid = ++lastOid;
			String id = String.valueOf(oid);
			ResourceInstance r = in.copy(in.getResourceName(), id);
			r.setExistence(true);
			set(r, property("OID", oid));
			set(r, property("Guid", UUID.randomUUID().toString().replace("-", "").toUpperCase()));
			set(r, property("ChangedDate", now()));
			if (r.getProperty("ObjectType") == null) {
				set(r, property("ObjectType", r.getResourceType()));
			}
			resources.put(id, r);
			added.add(r);
			return id;
		}

		/** Finds a relationship end: the same object, its id, its name, or the one new resource of its type. */
		private String resolve(ResourceReference ref, Map<ResourceInstance, String> ids, List<ResourceInstance> fresh)
				throws ResourceCachingException {
			if (ref == null) {
				throw new ResourceCachingException("A relationship end is missing");
			}
			String id = ids.get(ref);
			if (id == null && ref.getResourceId() != null && resources.containsKey(ref.getResourceId())) {
				id = ref.getResourceId();
			}
			for (Map.Entry<ResourceInstance, String> e : ids.entrySet()) {
				if (id == null && isA(e.getKey().getResourceType(), ref.getResourceType())
						&& named(e.getKey(), ref.getResourceName())) {
					id = e.getValue();
				}
			}
			if (id == null && ref.getResourceId() == null) {
				id = find(resources, ref);
			}
			if (id == null) {
				List<ResourceInstance> sameType = fresh.stream().filter(r -> isA(r.getResourceType(), ref.getResourceType())).toList();
				id = sameType.size() == 1 ? ids.get(sameType.get(0)) : null;
			}
			if (id == null || !resources.containsKey(id)) {
				throw new ResourceCachingException("Cannot resolve relationship end " + ref);
			}
			return id;
		}

		private void relate(RelationshipInstance in, String source, String target) {
			for (RelationshipInstance r : relationships.values()) {
				if (r.getRelationshipType().equals(in.getRelationshipType()) && source.equals(sourceId(r)) && target.equals(targetId(r))) {
					return;
				}
			}
			String id = in.getRelationshipId();
			if (id == null || relationships.containsKey(id)) {
				id = "R" + (++lastRelationship);
			}
			RelationshipInstance r = new RelationshipInstance(id, in.getRelationshipType());
			r.setSourceReference(resources.get(source).getResourceReference());
			r.setTargetReference(resources.get(target).getResourceReference());
			relationships.put(id, r);
			addedRelationships.add(r);
		}

		void removeResource(String id) {
			ResourceInstance r = resources.remove(id);
			if (r != null) {
				removed.add(r);
				for (RelationshipInstance rel : new ArrayList<>(relationships.values())) {
					if (id.equals(sourceId(rel)) || id.equals(targetId(rel))) {
						removeRelationship(rel.getRelationshipId());
					}
				}
			}
		}

		void removeRelationship(String id) {
			RelationshipInstance rel = id == null ? null : relationships.remove(id);
			if (rel != null) {
				removedRelationships.add(rel);
			}
		}
	}

	// ---- matching

	private boolean test(ResourceListCriteria c, ResourceInstance r, State s) {
		try {
			return matches(c, r, s);
		} catch (IllegalArgumentException e) {
			LOG.warning(e.getMessage());
			return false;
		}
	}

	private boolean matches(ResourceListCriteria c, ResourceInstance r, State s) {
		if (c == null) {
			return true;
		}
		String id = c.getResourceId();
		if (id != null && !id.equals(r.getResourceId()) && !id.equals(value(r, "Guid"))) {
			return false;
		}
		if (c.getResourceType() != null && !isA(r.getResourceType(), c.getResourceType())) {
			return false;
		}
		return query(c.getQueryString()).test(r)
				&& (c.getResourceFilters().isEmpty() || c.getResourceFilters().stream().anyMatch(f -> matches(f, r, s)));
	}

	private boolean matches(ResourceFilter f, ResourceInstance r, State s) {
		if (f == null) {
			return true;
		}
		if ((f.getResourceType() != null && !isA(r.getResourceType(), f.getResourceType()))
				|| (f.getResourceId() != null && !f.getResourceId().equals(r.getResourceId()))
				|| !query(f.getFilterString()).test(r)) {
			return false;
		}
		for (RelationshipFilterClause clause : f.getRelationshipFilterClauses()) {
			Predicate<RelationshipFilter> linked = rf -> linked(r, rf, s);
			boolean ok = "intersection".equalsIgnoreCase(clause.getOperator())
					? clause.getRelationshipFilters().stream().allMatch(linked)
					: clause.getRelationshipFilters().stream().anyMatch(linked);
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** Whether the resource has a relationship matching the filter whose other end matches its resource filter. */
	private boolean linked(ResourceInstance r, RelationshipFilter rf, State s) {
		for (RelationshipInstance rel : s.relationships().values()) {
			boolean asSource = r.getResourceId().equals(sourceId(rel));
			boolean asTarget = r.getResourceId().equals(targetId(rel));
			if ((asSource || asTarget) && matches(rel, rf, s)) {
				ResourceInstance other = s.resources().get(asSource ? targetId(rel) : sourceId(rel));
				if (other != null && matches(rf.getResourceFilter(), other, s)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matches(RelationshipInstance rel, RelationshipFilter f, State s) {
		if (f.getRelationshipType() != null && !f.getRelationshipType().equals(rel.getRelationshipType())) {
			return false;
		}
		ResourceInstance src = s.resources().get(sourceId(rel));
		ResourceInstance tgt = s.resources().get(targetId(rel));
		return src != null && tgt != null && matches(f.getSourceResourceFilter(), src, s)
				&& matches(f.getTargetResourceFilter(), tgt, s);
	}

	private boolean matches(RelationshipListCriteria c, RelationshipInstance rel, State s) {
		if (c.getRelationshipType() != null && !c.getRelationshipType().equals(rel.getRelationshipType())) {
			return false;
		}
		return c.getRelationshipFilters().isEmpty() || c.getRelationshipFilters().stream().anyMatch(f -> matches(rel, f, s));
	}

	private Predicate<ResourceInstance> query(String text) {
		return text == null || text.isBlank() ? r -> true : queries.computeIfAbsent(text, Query::parse);
	}

	// ---- helpers

	private static boolean isA(String type, String wanted) {
		for (String t = type; t != null; t = SUPERTYPES.get(t)) {
			if (t.equals(wanted)) {
				return true;
			}
		}
		return false;
	}

	private static boolean named(ResourceInstance r, String name) {
		return name != null && (name.equals(r.getResourceName()) || name.equals(value(r, "Name")));
	}

	/** The id of the referenced resource: by id if given, else by type and name; null if none. */
	private static String find(Map<String, ResourceInstance> resources, ResourceReference ref) {
		if (ref == null) {
			return null;
		}
		if (ref.getResourceId() != null) {
			return resources.containsKey(ref.getResourceId()) ? ref.getResourceId() : null;
		}
		for (ResourceInstance r : resources.values()) {
			if (isA(r.getResourceType(), ref.getResourceType()) && named(r, ref.getResourceName())) {
				return r.getResourceId();
			}
		}
		return null;
	}

	private static String sourceId(RelationshipInstance rel) {
		return rel.getSourceReference().getResourceId();
	}

	private static String targetId(RelationshipInstance rel) {
		return rel.getTargetReference().getResourceId();
	}

	private static ResourceInstance copy(ResourceInstance r) {
		return r.copy(r.getResourceName(), r.getResourceId());
	}

	/** A copy of a stored relationship whose ends carry the resources' current names. */
	private static RelationshipInstance copy(RelationshipInstance rel, State s) {
		RelationshipInstance out = new RelationshipInstance(rel.getRelationshipId(), rel.getRelationshipType());
		ResourceInstance src = s.resources().get(sourceId(rel));
		ResourceInstance tgt = s.resources().get(targetId(rel));
		out.setSourceReference(src != null ? src.getResourceReference() : rel.getSourceReference());
		out.setTargetReference(tgt != null ? tgt.getResourceReference() : rel.getTargetReference());
		return out;
	}

	private static String now() {
		return ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DATE);
	}

	private static Property property(String name, Object value) {
		try {
			return new Property(name, value);
		} catch (ResourceCollectionException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(ResourceInstance r, Property p) {
		try {
			r.setProperty(p);
		} catch (ResourceCollectionException e) {
			throw new IllegalStateException(e);
		}
	}
}
