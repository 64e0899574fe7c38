// Stand-in for the core runtime's client API: the service type under which the core runtime is published.
package com.ibm.dpsm.api;

/**
 * OSGi service type of a running core runtime. Its arrival tells the plug-in that the core
 * runtime's managers and event manager can be used.
 */
public interface CoreRuntimeService {
}
