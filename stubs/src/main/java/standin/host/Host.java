// Stand-in for the host server itself: builds and connects its in-memory services.
package standin.host;

import com.ibm.director.statusmgr.common.StatusManagerHelperMethods;
import com.ibm.usmi.console.navigator.model.ext.UsmiService;

/**
 * The host's services: one resource cache shared by the element service, plus the event log
 * and the local system. Register them as OSGi services under their interface names.
 */
public final class Host {
	private final ResourceCache resourceCache = new ResourceCache();
	private final ManageableElements manageableElements = new ManageableElements(resourceCache);
	private final EventLog eventLog = new EventLog();
	private final LocalSystem localSystem = new LocalSystem();

	private Host() {
	}

	/** Builds the services and points the host's static APIs at them. */
	public static Host create() {
		Host host = new Host();
		UsmiService.ManageableElement.setService(host.manageableElements);
		StatusManagerHelperMethods.setEventRouter(host.eventLog);
		return host;
	}

	/** Returns the resource cache (ResourceCachingService). */
	public ResourceCache resourceCache() {
		return resourceCache;
	}

	/** Returns the element service (IManageableElementService). */
	public ManageableElements manageableElements() {
		return manageableElements;
	}

	/** Returns the event log (IEventRouterService). */
	public EventLog eventLog() {
		return eventLog;
	}

	/** Returns the local system (ILocalSystemService). */
	public LocalSystem localSystem() {
		return localSystem;
	}
}
