// Stand-in for the host server's local system API: the local system service interface.
package com.ibm.usmi.services.localsystem;

/** The host's own system: keeps the tasks to run on shutdown. */
public interface ILocalSystemService {
	/** Registers a task to run on shutdown. */
	void registerShutdownListenerThread(ILocalShutDownListenerThread listener);
}
