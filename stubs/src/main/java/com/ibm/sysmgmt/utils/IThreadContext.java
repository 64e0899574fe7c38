// Stand-in for the host server's utilities: the context of the calling thread.
package com.ibm.sysmgmt.utils;

import java.util.Locale;

/** The context of the calling thread. */
public interface IThreadContext {
	/** Returns the caller's locale. */
	Locale getLocale();
}
