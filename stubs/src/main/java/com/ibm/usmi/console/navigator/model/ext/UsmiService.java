// Stand-in for the host server's console services: static access to the element service.
package com.ibm.usmi.console.navigator.model.ext;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.usmi.services.manageableelement.IManageableElementListener;
import standin.host.ManageableElements;

/** Static access to host services. */
public final class UsmiService {
	private UsmiService() {
	}

	/** Static access to the manageable element service of the running host. */
	public static final class ManageableElement {
		private static volatile ManageableElements service;

		private ManageableElement() {
		}

		/** Points the static API at the host's element service (called by the host). */
		public static void setService(ManageableElements elements) {
			service = elements;
		}

		/** Registers a listener for created, changed and deleted elements matching the criteria. */
		public static void registerNotificationListener(IManageableElementListener listener,
				ResourceCollectionCriteria criteria) {
			ManageableElements s = service;
			if (s == null) {
				throw new IllegalStateException("No manageable element service is running");
			}
			s.registerNotificationListener(listener, criteria);
		}
	}
}
