package com.ibm.dpsm.event.core.routing;

import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingException;

import java.util.Set;

/**
 * <p>
 * Tree of Routing Nodes. Consumers are registered on the node reached by
 * following a path of node ids from the root.
 * </p>
 * 
 */
public interface PEventRoutingTree {

	/**
	 * Return root node of the routing tree.
	 */
	public PEventRoutingNode getRoot();

	/**
	 * Add a consumer to the node with the specified id
	 */
	public void addConsumer(String id[], PEventConsumer consumer);

	/**
	 * Remove a consumer from the node. If the node has neither consumers nor
	 * children after the operation, its branch is cleared
	 */
	public void removeConsumer(String id[], PEventConsumer consumer)
			throws PEventRoutingException;

	/**
	 * Remove a consumer from the tree
	 */
	public void removeConsumer(PEventConsumer consumer);

	/**
	 * Get the consumers to the node with the specified id
	 */
	public Set<PEventConsumer> getConsumers(String id[])
			throws PEventRoutingException;

	/**
	 * Get the node of the routing tree with specified id, throws if it does
	 * not exist
	 */
	public PEventRoutingNode getRoutingNode(String id[])
			throws PEventRoutingException;

	/**
	 * Remove the routing node and clear it branch if needed
	 */
	public void removeRoutingNode(String id[]) throws PEventRoutingException;

	/**
	 * Dump routing tree
	 */
	public String dump();

}
