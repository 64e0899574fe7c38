// Stand-in for the core runtime's client bridge: the base of services that call the core runtime.
package com.ibm.dpsm.plugin.westbound.services;

import com.ibm.dpsm.api.CoreRuntimeFactory;
import com.ibm.dpsm.api.rest.RESTRPCClient;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a service that reaches the core runtime through the running core runtime's factory and
 * keeps the callbacks registered with it, by path.
 */
public abstract class AbstractRestService {

	private static volatile CoreRuntimeFactory factory;

	private final Map<String, Object> callbacks = new ConcurrentHashMap<>();

	/** A service with no callbacks. */
	protected AbstractRestService() {
	}

	/** Sets (or, with null, clears) the factory of the running core runtime. */
	public static void setFactory(CoreRuntimeFactory runningFactory) {
		factory = runningFactory;
	}

	/** Prepares the service; subclasses extend it and call it first. Nothing to prepare in memory. */
	protected void initialize() {
	}

	/** The factory of the running core runtime; RemoteException when none runs. */
	protected CoreRuntimeFactory getFactory() throws RemoteException {
		CoreRuntimeFactory current = factory;
		if (current == null) {
			throw new RemoteException("The core runtime is not running");
		}
		return current;
	}

	/** The client through which the service calls the core runtime. */
	protected abstract RESTRPCClient getClient();

	/**
	 * Keeps the callback under the path, replacing an earlier one. The callback must implement the
	 * interface named by interfaceName.
	 */
	public void addCallback(String path, Object callback, String interfaceName) {
		if (path == null || callback == null || !implementsInterface(callback.getClass(), interfaceName)) {
			throw new IllegalArgumentException("Callback for " + path + " does not implement " + interfaceName);
		}
		callbacks.put(path, callback);
	}

	/** The callback kept under the path, or null. */
	public Object getCallback(String path) {
		return callbacks.get(path);
	}

	private static boolean implementsInterface(Class<?> type, String interfaceName) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				if (i.getName().equals(interfaceName) || implementsInterface(i, interfaceName)) {
					return true;
				}
			}
		}
		return false;
	}
}
