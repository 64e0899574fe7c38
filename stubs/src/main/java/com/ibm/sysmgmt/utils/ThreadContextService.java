// Stand-in for the host server's utilities: access to the calling thread's context.
package com.ibm.sysmgmt.utils;

import java.util.Locale;

/** Gives the calling thread's context. */
public final class ThreadContextService {
	private ThreadContextService() {
	}

	/** Returns the context of the calling thread; its locale is the JVM default. */
	public static IThreadContext getCurrent() {
		return Locale::getDefault;
	}
}
