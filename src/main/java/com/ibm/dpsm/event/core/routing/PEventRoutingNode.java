package com.ibm.dpsm.event.core.routing;

import com.ibm.dpsm.event.api.PEventConsumer;

import java.util.List;
import java.util.Set;

/**
 * Node of an event Routing Tree. Each node holds a set of consumers, a
 * reference to its parent node and its child nodes keyed by id.
 * 
 */
public interface PEventRoutingNode {

	/**
	 * Get the node type
	 */
	public PEventRoutingNodeType getType();

	/**
	 * Add an event consumer
	 */
	public void addConsumer(PEventConsumer consumer);

	/**
	 * Return if it has consumer
	 */
	public boolean hasConsumer();

	/**
	 * Remove one consumer
	 */
	public void removeConsumer(PEventConsumer consumer);

	/**
	 * Get all consumers
	 */
	public Set<PEventConsumer> getConsumers();

	/**
	 * Get Node ID
	 */
	public String getId();

	/**
	 * Get Node Ids from Root
	 */
	public String[] getIdsFromRoot();

	/**
	 * Set parent Node
	 */
	public void setParentNode(PEventRoutingNode parentNode);

	/**
	 * Get parent Node
	 */
	public PEventRoutingNode getParentNode();

	/**
	 * Return is it has child
	 */
	public boolean hasChild();

	/**
	 * Get direct children
	 */
	public List<PEventRoutingNode> getAllChildNodes();

	/**
	 * Get direct child with certain id
	 */
	public PEventRoutingNode getChildNodeById(String Id);

	/**
	 * Add child node
	 */
	public void addChildNode(String id, PEventRoutingNode node);

	/**
	 * Remove child node
	 */
	public void removeChildNode(String Id);

	/**
	 * Destroy this node, and release register memory resource if needed
	 */
	public void destroy();

	/**
	 * Dump
	 */
	public String dump();
}
