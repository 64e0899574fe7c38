/*
 * Runs the start-up and shutdown of an OSGi bundle. It publishes an event router, a data model
 * manager and an event notification service, and tracks five external services. Each tracked
 * service lands in a static field, and a notifyAll on that service's monitor wakes the static
 * getters that block waiting for it. When CoreRuntimeService arrives, two threads start: one
 * subscribes the event listener and one runs a one-off resynch. A demon thread repeats the
 * wait-for-services, subscribe and resynch pass every ten minutes until stop() sets the shared
 * stopped flag and notifies its mutex. The activator also listens for manageable-element events on
 * DPSM virtual servers and users, and resets a few server properties on each.
 */
package com.ibm.dpsm.event.core;

import com.ibm.dpsm.api.CoreRuntimeService;
import com.ibm.dpsm.api.ops.EventNotificationListener;
import com.ibm.dpsm.api.ops.EventNotificationManagement;
import com.ibm.dpsm.datamodel.util.DPSMDataModelUtil;
import com.ibm.dpsm.datamodel.util.LocalShutdownListenerThreadEventPlugin;
import com.ibm.dpsm.datamodel.wb.DataModelManagementImpl;
import com.ibm.dpsm.event.consumer.DPSMIEventConsumerImpl;
import com.ibm.dpsm.event.consumer.DPSMRebuildConsumerImpl;
import com.ibm.dpsm.event.consumer.MESPEventConsumerImpl;
import com.ibm.dpsm.event.provider.DPSMProvider;
import com.ibm.dpsm.event.services.EventNotificationService;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.logging.services.Loggable.Level;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.console.navigator.model.ext.UsmiService;
import com.ibm.usmi.properties.RevokeAccessSupportedProperty;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementListener;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.ManageableElementEvent;
import com.ibm.usmi.services.security.IUser;

import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * 
 * Activator of the event core plugin.
 * 
 */
public class Activator 
   implements BundleActivator,ServiceTrackerCustomizer,IManageableElementListener{
	
	/**
	 * Set in start() and read by addingService() through getService; it stays null until the
	 * framework starts the bundle.
	 */
	public static BundleContext bundleContext = null;
	//Registration for event management service
	private ServiceRegistration eventServiceReg;
	
	/**
	 * Every tracker passes this activator as its customizer, so addingService and removedService
	 * receive all five service types and tell them apart with instanceof.
	 */
	private ServiceTracker iManageableElementServiceTracker;	
	private ServiceTracker eventRouterServiceTracker;
	private ServiceTracker usmsLocalSystemServiceTracker;
    /**
     * These static service references are shared with the static getters below: each is null until
     * its tracker adds it, and removedService sets it back to null when it goes away.
     */
    private static IManageableElementService iManageableElementService;	
    private static ILocalSystemService usmsLocalSystemService;
    private static IEventRouterService eventRouterService;
    private static ResourceCachingService resourceCachingService;
    private ServiceTracker resourceCachingServiceTracker;
    private ServiceTracker coreRuntimeServiceTracker;
    private static CoreRuntimeService coreRuntimeService;
    
    static int count=0;
    
    // The shared instance
    private static Activator plugin = null;
    
    private final static String CLASS_NAME = Activator.class.getName();
    private final static String PACKAGE_NAME = Activator.class.getPackage().getName();
    private final static Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);
    
    /**
     * The two services are registered under these string names rather than under a Class name, so
     * a consumer must look them up by exactly these strings.
     */
    private static final String EVENTROUTER_SERVICE_NAME = "com.ibm.dpsm.event.core.PEventRouter";
    private static final String DATAMODELMANAGER_SERVICE_NAME = "com.ibm.dpsm.api.ops.DataModelManagement";

    // Registration for EventRouterService
    private ServiceRegistration eventRouterServiceRegistration = null;
    // Registration for DataModelMgmtService
    private ServiceRegistration datamodelMgmtServiceRegistration = null;
    
    private EventRouterImpl eventRouterImpl = null;
    private DataModelManagementImpl dataModelMgmtImpl = null;
    
    // Monitors signalled when the corresponding OSGi service is added
    private static Object _mutexMEService = new Object();
    /**
     * Each static getter waits on the monitor for its own service type, and addingService notifies
     * that same monitor; _resynchDemonMutex, declared further down, is a separate monitor for the
     * demon.
     */
    private static Object _mutexUSMSLocalSystemService = new Object();
    private static Object _mutexEventRouterService = new Object();
    private static Object _mutexResCacheService = new Object();
    
    /**
     * With 20 tries of up to 15000 ms each, a getter blocks for at most 300000 ms (five minutes)
     * and then returns whatever the field holds, possibly null.
     */
    private static final int OSGI_SERVICE_NO_OF_RETRY = 20;
    public static final int OSGI_SERVICE_WAIT_TIME = 15000;
    
    /**
     * The constructor
     */
	public Activator() {
		super();
		// Publishes the newest instance; ResynchDemon compares plugin with its own outer
		// Activator, so a demon from an earlier start exits once a new Activator replaces it.
		plugin = this;
	}
    
    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
	
	public static BundleContext getBundleContext() {
		return bundleContext;
	}
 
	public void start(BundleContext context) throws Exception {
		
		logger.entering("Event Core plugin started...");
		// Reset before the demon starts, so a bundle restarted after stop() does not see the old
		// true value and exit at once.
		stopped=false;
		bundleContext = context;
		if(bundleContext == null) {
			logger.log(Level.WARNING,"bundleContext is null");
		} else {
			
			// If either singleton lookup throws, the stack trace is printed, the field keeps its
			// previous value, and start continues with the registrations below.
			try {
				eventRouterImpl = (EventRouterImpl)PEventRoutingManager.onlyInstance().getEventRouter();
				dataModelMgmtImpl = DataModelManagementImpl.onlyInstance();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			logger.log(Level.INFO,"***registering EventRouterImpl Service***");
			eventRouterServiceRegistration = bundleContext.registerService(EVENTROUTER_SERVICE_NAME, eventRouterImpl, null);
			logger.log(Level.INFO,"***register EventRouter Service done***");
			logger.log(Level.INFO,"***registering DataModelManagement Service***");
			datamodelMgmtServiceRegistration = bundleContext.registerService(DATAMODELMANAGER_SERVICE_NAME, dataModelMgmtImpl, null);
			logger.log(Level.INFO,"***register DataModelManagement Service done***");
			// Registers EventNotificationService before the trackers open, so it is published
			// before any addingService callback can start threads that use it.
			registerServices();
			
			// open() can call addingService at once, on this thread, for services that are already
			// registered, so static fields may be filled before start() returns.
			iManageableElementServiceTracker = new ServiceTracker(context,
					IManageableElementService.class.getName(),this);
			iManageableElementServiceTracker.open();
			
			//Track the resource caching service
			resourceCachingServiceTracker = new ServiceTracker(context,
					ResourceCachingService.class.getName(),this);
			resourceCachingServiceTracker.open();
			
			eventRouterServiceTracker = new ServiceTracker(context,
					IEventRouterService.class.getName(),this);
			eventRouterServiceTracker.open();
									
			usmsLocalSystemServiceTracker = new ServiceTracker(context,
					ILocalSystemService.class.getName(),this);
			usmsLocalSystemServiceTracker.open();	
			
			coreRuntimeServiceTracker = new ServiceTracker(context,
					CoreRuntimeService.class.getName(),this);
			coreRuntimeServiceTracker.open();	
			
			// Each of the three consumers subscribes its own events right away; none of them waits
			// for the trackers to fill.
			MESPEventConsumerImpl mesConsumerImpl = new MESPEventConsumerImpl();
			mesConsumerImpl.subscribeEvents();
			
			
			DPSMRebuildConsumerImpl rebuildConsumerImpl = new DPSMRebuildConsumerImpl();
			rebuildConsumerImpl.subscribeEvents();
			
			DPSMIEventConsumerImpl dPSMIEventConsumerImpl = new DPSMIEventConsumerImpl();
			dPSMIEventConsumerImpl.subscribeEvents();
			
			
			String PLATFORM_MANAGER_TYPE = "PlatformManagerType";
			String DPSM = "DPSM";
			ResourceCollectionCriteria criteria = new ResourceCollectionCriteria();
			
			// With the values above, this builds the query PlatformManagerType = 'DPSM' AND
			// (Virtual='true'), which selects DPSM virtual servers; queryString1 selects User
			// objects.
			String queryString = PLATFORM_MANAGER_TYPE + " = '" + DPSM  + "'" + " AND (Virtual='true')";
			String queryString1 = "ObjectType='User'";
			ResourceListCriteria resListCriteriaForServer = new ResourceListCriteria("Server", null, queryString);
			ResourceListCriteria resListCriteriaForUser = new ResourceListCriteria("User", null, queryString1);
	    	criteria.addResourceListCriteria(resListCriteriaForServer);
	    	criteria.addResourceListCriteria(resListCriteriaForUser);
	    	
	    	// From here on, the manageableElement* callbacks below fire only for resources that
	    	// match one of the two list criteria.
	    	UsmiService.ManageableElement.registerNotificationListener(this, criteria);
	    	logger.log(Level.INFO, "IManageableElementListener has been registered successfully now.");
	    	
	    	// The demon starts last, after the services and listeners are in place; its first pass
	    	// blocks in the getters until the tracked services appear.
	    	resynchDemonThread = new Thread(new ResynchDemon());
	    	resynchDemonThread.start();
		}	
	}
	
	/**
	 * Unregisters the two services published by name, closes the trackers, then clears plugin
	 * before setting stopped, so a demon that wakes sees both exit conditions.
	 */
	public void stop(BundleContext context) throws Exception {  
		if(eventRouterServiceRegistration != null) {
			eventRouterServiceRegistration.unregister();
		}
		if(datamodelMgmtServiceRegistration != null) {
			datamodelMgmtServiceRegistration.unregister();
		}
		deregisterServices();
		
		Activator.plugin = null;
		
		// The flag is set and notify is called under the demon's mutex, so a demon that is inside
		// wait(600000) wakes and exits at the top of its loop; if a pass is still running, stop()
		// blocks here until the demon releases the mutex.
		synchronized(_resynchDemonMutex) {
			stopped = true;
			_resynchDemonMutex.notify();
		}
	}

	/**
	 * Called by each tracker for every matching service; the returned object is what the tracker
	 * tracks, and returning null (when getService fails or returns null) means that reference is
	 * not tracked.
	 */
	public Object addingService(ServiceReference serviceReference) {
		
		logger.log(Level.FINE, "EventCorePlugin:addingService:"+serviceReference);
		Object service = null;
		try{
			service = bundleContext.getService(serviceReference);
		} catch (Throwable th){
			th.printStackTrace();
		}
		// Only the first matching branch runs, so an object that implements more than one tracked
		// interface is stored only under the earliest type in this chain.
		if(service instanceof IEventRouterService) {
			logger.log(Level.INFO, "IEventRouterService is added");
			eventRouterService = (IEventRouterService)service;
			// notifyAll, not notify, because several threads may be blocked in
			// getEventRouterService at the same time.
			synchronized(_mutexEventRouterService) {
				_mutexEventRouterService.notifyAll();	
			}
			
		} else if (service instanceof IManageableElementService) {
			logger.log(Level.INFO, "IManageableElementService is added");
			iManageableElementService = (IManageableElementService)service;
			synchronized(_mutexMEService) {
				_mutexMEService.notifyAll();	
			}
		
		}
		else if (service instanceof ILocalSystemService) {
			logger.log(Level.INFO, "ILocalSystemService is added");
			usmsLocalSystemService = (ILocalSystemService)service;
			synchronized(_mutexUSMSLocalSystemService) {
				_mutexUSMSLocalSystemService.notifyAll();				
			}
			// The shutdown listener is registered once the local-system service is present,
			// presumably because it needs that service.
			LocalShutdownListenerThreadEventPlugin.registerDirectorShutdownListener();
			logger.log(Level.INFO, "Registering Events plugins LocalShutdownListenerThreadEventsPlugin to recieve director ShutDown Event");
			
		} else if (service instanceof ResourceCachingService) {
			logger.log(Level.INFO, "ResourceCachingService is added");
			resourceCachingService = (ResourceCachingService)service;
			synchronized(_mutexResCacheService) {
				_mutexResCacheService.notifyAll();	
			}
			
		}else if(service instanceof CoreRuntimeService){
			logger.log(Level.FINE, "got the coreruntime service again...");
			coreRuntimeService = (CoreRuntimeService)service;
						
			// Cleared before the threads start, so getResynchThreadStatus callers, the demon among
			// them, block until the new ResynchThread sets the status back to true.
			ResynchThreadStatus.getInstance().setStatus(false);
			
			Thread eventMgmtThread = new Thread(new EventManagementStarter());
			eventMgmtThread.start();
			
			Thread resynchThread = new Thread(new ResynchThread());
			resynchThread.start();
		}

		return service;
	}	
	
	/**
	 * Assigned by subscribeEventListener, which overwrites it on every call with the
	 * EventNotificationService singleton.
	 */
	EventNotificationService event_service =null;
    DPSMProvider dpsmProvider = null;
    
      
    public void startEventManager(){
    	
    	
    }
    /**
     * Serializes subscribeEventListener between EventManagementStarter and ResynchDemon, which can
     * both call it at the same time.
     */
    private static Object _dpsmProviderMutex = new Object();
    
	/**
	 * Started from addingService when CoreRuntimeService arrives; it runs on its own thread so the
	 * tracker callback returns without delay.
	 */
	public class EventManagementStarter implements Runnable {

		/**
		 * This method starts the event management infrastructure
		 * 
		 */
		public void run() {
			
			// Short delay before subscribing the event listener
			try {
				// If interrupted, the stack trace is printed and the subscription still runs, only
				// sooner.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			logger.entering("Inside EventManagementStarter::run()");
			
			Activator.this.subscribeEventListener();
			
		}// end of run
	}  
	
	/**
	 * Adds the DPSMProvider singleton as the callback at /eventlistener under the
	 * EventNotificationListener class name, hands it the service and subscribes it; the starter
	 * thread and every demon pass call this, so it runs many times over the bundle's life.
	 */
	private void subscribeEventListener() {
		logger.log(Level.FINE, "Subscribing Event Listener...");
		synchronized(_dpsmProviderMutex) {
			event_service =  EventNotificationService.getInstance();
			String cbPath = "/eventlistener";
	    
			DPSMProvider dpsmProvider = getDPSMProvider();
			event_service.addCallback(cbPath,dpsmProvider,EventNotificationListener.class.getName());
			dpsmProvider.setService(event_service);
			dpsmProvider.subscribe();
			// Wakes any thread waiting on _dpsmProviderMutex once the provider has subscribed.
			_dpsmProviderMutex.notifyAll();
		}   
	}
	private DPSMProvider getDPSMProvider(){
		return (DPSMProvider.getInstance());
	}
	
    /**
     * Shared by the demon's ten-minute sleep, the wake-up from stop() and the waits in
     * getResynchThreadStatus; a notify from either side can end any of these waits.
     */
    private static Object _resynchDemonMutex = new Object();
    public static boolean stopped = false;
    
    private Thread resynchDemonThread;
	
	/**
	 * Started once per start(); it ends only through the return at the top of its loop, because
	 * every exception is caught inside the loop.
	 */
	public class ResynchDemon implements Runnable {

		/**
		 * Body of the resynch demon thread: resynchs, then sleeps on the mutex until woken or timed out.
		 * 
		 */
		public void run() {
			
			while (true) {
				try {
					logger.log(Level.INFO,"ResynchDemon thread has woke up. Starting resynch");
					// Read at the top of the loop and before the sleep, so a stop() during a pass
					// ends the demon after that pass. A demon of an Activator that a restart has
					// replaced ends too, though the restart has reset the flag.
					if(stopped || plugin != Activator.this) {
						logger.log(Level.INFO,"Events plugin stopped. ResynchDemon Exiting...");
						return;
					}
					// The whole pass holds this mutex. The waits inside getResynchThreadStatus
					// release it, but the waits inside the other getters do not, so stop() can
					// block while those getters wait.
					synchronized (_resynchDemonMutex) {
						// Records the running demon's thread id in DPSMDataModelUtil for the
						// length of the pass; the finally block resets it to 0 even when the pass
						// throws.
						DPSMDataModelUtil.onlyInstance().resynchDemon = Thread.currentThread().getId();
					try {	
						// These three calls are used only as waits, and their results are
						// discarded: the pass goes on after a timeout even if a service is still
						// null, and any failure that follows is logged below.
						Activator.getIManageableElementService();
						Activator.getResourceCachingService();
						Activator.getResynchThreadStatus();
						Activator.this.subscribeEventListener();
						DPSMDataModelUtil.onlyInstance().resynchCECsAndLPARs();
					} catch(Exception ex) {
						logger.log(Level.WARNING,"Exception occured in ResynchDemon thread.",ex);
					} finally {
						
						DPSMDataModelUtil.onlyInstance().resynchDemon = 0;
						logger.log(Level.INFO,"ResynchDemon thread has finished resynching going to sleep.");
						// 600000 ms is 10 minutes. The wait releases the mutex, and stop()'s
						// notify ends it early. After a stop() whose notify a wait inside the pass
						// took, the demon does not sleep.
						if (!stopped && plugin == Activator.this) {
							// Object.wait releases this mutex even though it was entered again
							// from an outer synchronized block, so stop() and
							// getResynchThreadStatus can take it while the demon sleeps.
							_resynchDemonMutex.wait(600000);
						}
						logger.log(Level.INFO,"After sleep");
					}
					}
				} catch (InterruptedException e) {
					logger.log(Level.FINEST,"Just for info: ResynchDemon thread interrupted.");
				} catch (Exception e) {
					logger.log(Level.WARNING,"Exception occured in ResynchDemon thread.",e);
				}
			}
		}// end of run
	}  
	
	/**
	 * Started on each arrival of CoreRuntimeService. It runs one resynch, then sets the status to
	 * true, which ends the loop in getResynchThreadStatus the next time that loop checks.
	 */
	public class ResynchThread implements Runnable {

		/**
		 * This method starts the resynch.
		 * 
		 */
		public void run() {
			// Waits only once, for at most 2000 ms, and does not check again, so the resynch runs
			// even if the ME service is still null.
			if(iManageableElementService == null){
				synchronized(_mutexMEService){
					try {
						_mutexMEService.wait(2000);
					} catch (InterruptedException e) {
						logger.log(Level.FINEST,"_mutexMEService wait interrupted... in resynch thread.");
					}
				}
			}
			DPSMDataModelUtil.onlyInstance().resynch();
            ResynchThreadStatus.getInstance().setStatus(true);

		}// end of run
	}
	

	public void modifiedService(ServiceReference ref, Object service) {
		System.out.println("Inside modifiedService");
	}

	/**
	 * Clears the matching static field, so later getter calls block again until the service
	 * returns; closing a tracker also calls this once for each service it was tracking.
	 */
	public void removedService(ServiceReference ref, Object service) {
		if(service instanceof IEventRouterService) {
			eventRouterService = null;
		} else if (service instanceof IManageableElementService) {
			iManageableElementService = null;
		
		} else if (service instanceof ResourceCachingService) {
			resourceCachingService = null;		
			}
		else if (service instanceof CoreRuntimeService) {
			logger.log(Level.FINE, "got the remove on CoreruntimeService");
			// Operating state 1 is pushed to all MEPs before the reference is dropped and the
			// resynch status is cleared, so demon passes wait again in getResynchThreadStatus.
			DPSMDataModelUtil.onlyInstance().updateAllMEPSOperatingState(1);

			coreRuntimeService = null;
			ResynchThreadStatus.getInstance().setStatus(false);

		}
	}
	
	/**
	 * This method registers services for event management.
	 * 
	 */
	private void registerServices(){
		logger.entering("Activator:registerServices()...");
		// Publishes the EventNotificationService singleton as EventNotificationManagement; the
		// same singleton is also what subscribeEventListener hands to the provider.
		eventServiceReg = bundleContext.registerService(EventNotificationManagement.class.getName(), 
				EventNotificationService.getInstance(), null);
	    logger.exiting("Activator:registerServices() done...");
	}// registerServices()

	/**
	 * This method deregister services at the time of shutdown.
	 * 
	 */
	private void deregisterServices(){
		// ServiceTracker.close() calls removedService for each service it is tracking, so this
		// clears the matching static references.
		if (eventRouterServiceTracker !=null) {
			eventRouterServiceTracker.close();
		}
		if (iManageableElementServiceTracker !=null) {
			iManageableElementServiceTracker.close();
		}
		if (resourceCachingServiceTracker !=null) {
			resourceCachingServiceTracker.close();
		}		
	}// deregisterServices()
	
	/**
	 * Waits for and returns the IEventRouterService reference.
	 * 
	 */
	public static IEventRouterService getEventRouterService() {
		// Checks the field before each wait and leaves the loop as soon as it is set. An interrupt
		// is swallowed and uses up one of the 20 tries, so with no service this returns null after
		// at most 20 × 15000 ms.
		for(int i=0; i<OSGI_SERVICE_NO_OF_RETRY;i++){
			if(eventRouterService == null){
				synchronized(_mutexEventRouterService){
					try {
						_mutexEventRouterService.wait(OSGI_SERVICE_WAIT_TIME);
					} catch (InterruptedException e) {
					}
				}
			}else
				break;
		}
		return eventRouterService;
	}
	
	/**
	 * Sets the field without notifying its monitor, so threads already waiting in the getter see
	 * the value only after their current 15000 ms wait times out.
	 */
	public static void setEventRouterService(IEventRouterService iEventRouterService) {
		eventRouterService = iEventRouterService;
	}	

	/**
	 * Waits for and returns the IManageableElementService reference.
	 * 
	 */
	public static IManageableElementService getIManageableElementService() {
		// The same bounded wait as getEventRouterService, but written as a while loop: i counts
		// waits, and an interrupt counts as one wait.
		int i=0;
		while((i<OSGI_SERVICE_NO_OF_RETRY) && (iManageableElementService == null)){
				synchronized(_mutexMEService){
					try {
						_mutexMEService.wait(OSGI_SERVICE_WAIT_TIME);
					} catch (InterruptedException e) {
					}
					i++;
				}
		}
		return iManageableElementService;
	}// getIManageableElementService()
	
	public static ILocalSystemService getUSMSLocalSystemService() {
		logger.log(Level.INFO,"Obtained lock for USMSLocalSystemService in events plugin ");
		int i=0;
		while((i<OSGI_SERVICE_NO_OF_RETRY) && (usmsLocalSystemService == null)){

				synchronized(_mutexUSMSLocalSystemService){
					try {
						_mutexUSMSLocalSystemService.wait(OSGI_SERVICE_WAIT_TIME);
					} catch (InterruptedException e) {
						logger.log(Level.INFO,"Failed to get Lock on IlocalSystemService for Shutdown Listener");
					}
					i++;
				}
		}
		return usmsLocalSystemService;
	}
	
	/**
	 * Returns at once if a resynch has already finished. Otherwise it waits on the demon's mutex,
	 * is woken early by stop()'s notify, and re-checks the status after each wait; with the status
	 * false throughout, it gives up after 20 × 15000 ms = 300000 ms and returns false.
	 */
	public static boolean getResynchThreadStatus() {
		int i=0;
		while(i<OSGI_SERVICE_NO_OF_RETRY && !ResynchThreadStatus.getInstance().getStatus()) {
			synchronized(_resynchDemonMutex){
				try {
					_resynchDemonMutex.wait(OSGI_SERVICE_WAIT_TIME);
				} catch (Exception e) {
					logger.log(Level.FINEST,"Just for info: _resynchDemonMutex wait interrupted... in ResynchDemon thread.");
				}
				if(ResynchThreadStatus.getInstance().getStatus())
					break;
				else
					i++;
			}
		}
		return ResynchThreadStatus.getInstance().getStatus();
	}
	
	/**
	 * Set the IManageableElementService reference.
	 * 
	 */
	public static void setIManageableElementService(IManageableElementService imes) {
		iManageableElementService = imes;
	}// setIManageableElementService()


	/**
	 * Same bounded wait as the other getters; it returns the static field, which can still be null
	 * after the last try.
	 */
	public static ResourceCachingService getResourceCachingService() {
		int i=0;
		while(i<OSGI_SERVICE_NO_OF_RETRY && (resourceCachingService == null)){
			synchronized(_mutexResCacheService){
				try {
					_mutexResCacheService.wait(OSGI_SERVICE_WAIT_TIME);
				} catch (InterruptedException e) {
				}
				i=i+1;
			}
		}
		return Activator.resourceCachingService;
	}
	public static void setResourceCachingService(ResourceCachingService rcs) {
		Activator.resourceCachingService = rcs;
	}
	
	public static void setCoreRuntimeservice(CoreRuntimeService crs){
		Activator.coreRuntimeService = crs;
	}

	/**
	 * User events only hide the one account whose name matches the literal. For other resources,
	 * the RevokeAccessSupported, IsPingable and IsAccessSuppoorted properties are set back to 0,
	 * false and 0, each through updateMEPPropertyIfNeededNoSync.
	 */
	public void manageableElementCreated(ManageableElementEvent event) {
		
		IManageableElement iManageableElement = (IManageableElement) event.getSource();	
		if(iManageableElement.getResourceType().equals("User")){
			logger.log(Level.FINEST,"we got user ri");
			IUser user = (IUser)iManageableElement;
			if(user.getName().equals("ccfw"))
				user.setDisplayable(false);
			logger.log(Level.FINEST,"Name is "+ user.getName());
		}
		else{
		try {
			Property nameprop = iManageableElement.getProperty("Name",Locale.getDefault());
			logger.log(Level.INFO,"DPSMDataModelUtil: MEP Created MEP "+
					iManageableElement.getGUID()+" OID "+iManageableElement.getObjectID()+" Name="+(nameprop!=null?nameprop.getValue():"null"));
			
			// If the Name property is missing, getValue here throws NullPointerException; the
			// catch below prints it, and none of the property resets that follow run.
			logger.log(Level.FINEST,"nameprop is" + nameprop.getValue());
			
			// vsri is used only for the FINEST logging further down; a null result does not stop
			// the resets.
			ResourceInstance vsri = DPSMDataModelUtil.onlyInstance().getVSRI(nameprop.getValue());
			
			//for reverting the RevokeAccessSupported settings
			RevokeAccessSupportedProperty revokeAccessSupportedProperty = new RevokeAccessSupportedProperty(0,Locale.getDefault());
			DPSMDataModelUtil.onlyInstance().updateMEPPropertyIfNeededNoSync(iManageableElement,revokeAccessSupportedProperty);
		
			Property pingprop = iManageableElement.getProperty("IsPingable", Locale.getDefault());
			logger.log(Level.FINEST,"ping value is" + pingprop.getValue());
			
			boolean pingvalue = false;
			Property isPingableProperty = new Property("IsPingable",pingvalue);
			DPSMDataModelUtil.onlyInstance().updateMEPPropertyIfNeededNoSync(iManageableElement, isPingableProperty );
			
			// Read again only to log the value after the update.
			pingprop = iManageableElement.getProperty("IsPingable", Locale.getDefault());
			logger.log(Level.FINEST,"ping value is" + pingprop.getValue());
			
			//revert ping flag and accesssupported flag
			Property accessprop = iManageableElement.getProperty("IsAccessSuppoorted",Locale.getDefault());
			logger.log(Level.FINEST,"access value is" + accessprop);
			Property isAccessSupportedProperty = new Property("IsAccessSuppoorted",0);
			DPSMDataModelUtil.onlyInstance().updateMEPPropertyIfNeededNoSync(iManageableElement, isAccessSupportedProperty );
			
			
			//Machine type, model and serial number of the virtual server
			
			Property vsMachineType = iManageableElement.getProperty("MachineType",Locale.getDefault());
			Property vsModel = iManageableElement.getProperty("Model",Locale.getDefault());
			Property vsSerialNumb = iManageableElement.getProperty("SerialNumber",Locale.getDefault());
			
			// Machine type, model and serial number are logged only when the name matched a
			// virtual-server instance.
			if(vsri!=null){
				logger.log(Level.FINEST,"Method is manageableElementCreated Name of the Virtual Server is "+vsri.getProperty("Name").getValue());
				
				if(vsMachineType!=null)
					logger.log(Level.FINEST, "Method is manageableElementCreated Machine Type is "+vsMachineType.getValue());
				
				if(vsModel!=null)
					logger.log(Level.FINEST, "Method is manageableElementCreated Model is "+vsModel.getValue());
				
				if(vsSerialNumb!=null)
					logger.log(Level.FINEST, "Method is manageableElementCreated Serial Number is "+vsSerialNumb.getValue());
				
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
	}

	/**
	 * Only logs the deletion; the null check guards a missing Name property.
	 */
	public void manageableElementDeleted(ManageableElementEvent event) {
		IManageableElement iManageableElement = (IManageableElement) event.getSource();	
		Property nameprop = iManageableElement.getProperty("Name",Locale.getDefault());
		logger.log(Level.INFO,"DPSMDataModelUtil: MEP Deleted MEP "+
				iManageableElement.getGUID()+" OID "+iManageableElement.getObjectID()+" Name="+(nameprop!=null?nameprop.getValue():"null"));
	}

	/**
	 * Follows the same reset as manageableElementCreated, but here the RevokeAccessSupported reset
	 * runs before any property is read, and the ping and access resets run after the
	 * changed-property loop.
	 */
	public void manageableElementPropertiesChanged(ManageableElementEvent event) {
		 IManageableElement iManageableElement = (IManageableElement) event.getSource();	
		if(iManageableElement.getResourceType().equals("User")){
			logger.log(Level.FINEST,"we got user ri");
			IUser user = (IUser)iManageableElement;
			if(user.getName().equals("ccfw"))
				user.setDisplayable(false);
			logger.log(Level.FINEST,"Name is "+ user.getName());
		
		}
		else
		{
		try{
			
			//Revert the RevokeAccessSupported property to its default state
			RevokeAccessSupportedProperty revokeAccessSupportedProperty = new RevokeAccessSupportedProperty(0,Locale.getDefault());
			DPSMDataModelUtil.onlyInstance().updateMEPPropertyIfNeededNoSync(iManageableElement,revokeAccessSupportedProperty);
		    
			Property pingprop = iManageableElement.getProperty("IsPingable", Locale.getDefault());
			logger.log(Level.FINEST,"ping value is" + (pingprop!=null?pingprop.getValue():" null"));
		
			Property nameprop = iManageableElement.getProperty("Name",Locale.getDefault());
			logger.log(Level.FINEST,"nameprop is" + (nameprop!=null?nameprop.getValue():" null"));
			
			// Unlike the null-safe logging above, a missing Name throws here; the exception is
			// logged at INFO and the ping and access resets are skipped.
			ResourceInstance vsri = DPSMDataModelUtil.onlyInstance().getVSRI(nameprop.getValue()) ;
			
			String[] changedPropNames = event.getChangedPropertyNames();
			
			//Machine type, model and serial number of the virtual server

			Property vsMachineType = iManageableElement.getProperty("MachineType",Locale.getDefault());
			Property vsModel = iManageableElement.getProperty("Model",Locale.getDefault());
			Property vsSerialNumb = iManageableElement.getProperty("SerialNumber",Locale.getDefault());
			
			if(vsri!=null){
				logger.log(Level.FINEST,"Method is manageableElementPropertiesChanged Name of the Virtual Server is "+vsri.getProperty("Name").getValue());
				
				if(vsMachineType!=null)
					logger.log(Level.FINEST, "Method is manageableElementPropertiesChanged Machine Type is "+vsMachineType.getValue());
				
				if(vsModel!=null)
					logger.log(Level.FINEST, "Method is manageableElementPropertiesChanged Model is "+vsModel.getValue());
				
				if(vsSerialNumb!=null)
					logger.log(Level.FINEST, "Method is manageableElementPropertiesChanged Serial Number is "+vsSerialNumb.getValue());
			

			}
			
			
			// Each changed property is read, its value discarded, and its name logged; a null or
			// empty array skips the loop.
			if(changedPropNames!=null && changedPropNames.length>0){
				for (String propertyName:changedPropNames)
				  {
					iManageableElement.getProperty(propertyName,Locale.getDefault());
					logger.log(Level.FINEST, "Method is manageableElementPropertiesChanged Property Changed is "+ propertyName);
				  }
			}
			
			
			boolean pingvalue = false;
			Property isPingableProperty = new Property("IsPingable",pingvalue);
			DPSMDataModelUtil.onlyInstance().updateMEPPropertyIfNeededNoSync(iManageableElement, isPingableProperty );
			pingprop = iManageableElement.getProperty("IsPingable", Locale.getDefault());
			logger.log(Level.FINEST,"ping value is" + (pingprop!=null?pingprop.getValue():" null"));
			
			
			//revert ping flag and accesssupported flag
									
			Property accessprop = iManageableElement.getProperty("IsAccessSuppoorted",Locale.getDefault());
			logger.log(Level.FINEST,"access value is" + accessprop);
			Property isAccessSupportedProperty = new Property("IsAccessSuppoorted",0);
			DPSMDataModelUtil.onlyInstance().updateMEPPropertyIfNeededNoSync(iManageableElement, isAccessSupportedProperty );
			
		} catch(Exception ex){
			logger.log(Level.INFO,"In manageableElementPropertiesChanged",ex);
		}
		}
	
	}

}
