// Stand-in for the host server's status manager: helpers that connect providers to the host.
package com.ibm.director.statusmgr.common;

import com.ibm.usmi.services.events.IEventListener;
import java.util.logging.Logger;
import standin.host.EventLog;

/** Helpers that connect status providers to the host's event router. */
public final class StatusManagerHelperMethods {
	private static final Logger LOG = Logger.getLogger(StatusManagerHelperMethods.class.getName());
	private static volatile EventLog eventRouter;

	private StatusManagerHelperMethods() {
	}

	/** Points the helpers at the host's event router (called by the host). */
	public static void setEventRouter(EventLog router) {
		eventRouter = router;
	}

	/** A thread that subscribes an event listener to the host's event router. */
	public static class AddEventListener extends Thread {
		private final IEventListener listener;

		/** Creates the thread; start() subscribes the listener. */
		public AddEventListener(String name, IEventListener listener) {
			super(name);
			this.listener = listener;
		}

		/** Subscribes the listener to the event router. */
		@Override
		public void run() {
			EventLog router = eventRouter;
			if (router == null) {
				LOG.warning("No event router; listener " + getName() + " not subscribed");
			} else {
				router.addEventListener(listener);
			}
		}
	}
}
