// Stand-in for the core runtime's client API: the marker of objects that talk to the core runtime.
package com.ibm.dpsm.api.rest;

/** Marks an object through which a client calls the core runtime. */
public interface RESTRPCClient {
}
