/*
 * Keeps one routing tree node: its consumers in a hash set, its children in a hash map keyed by
 * id, and a parent link that is null for the topmost node. A tree builds paths by creating each
 * node with its parent and registering it through addChildNode. getIdsFromRoot walks the parent
 * links back up to rebuild that path, and destroy empties both collections before a node is
 * unlinked. No method takes a lock of its own.
 */
package com.ibm.dpsm.event.core.routing;

import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Routing Node Implementation.
 */
public class RoutingNodeImpl implements PEventRoutingNode {

	private PEventRoutingNodeType type;

	private String id;

	public final static String PACKAGE_NAME = RoutingNodeImpl.class.getPackage().getName();
	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	private HashSet<PEventConsumer> consumerSet;

	private PEventRoutingNode parentNode;

	private HashMap<String, PEventRoutingNode> childrenMap;

	public RoutingNodeImpl(String _id, PEventRoutingNode _parentNode) {
		// Nodes made without a type are NODE_GENERAL.
		this(_id, _parentNode, PEventRoutingNodeType.NODE_GENERAL);
	}

	public RoutingNodeImpl(String _id, PEventRoutingNode _parentNode, PEventRoutingNodeType _type) {

		consumerSet = new HashSet<PEventConsumer>();
		childrenMap = new HashMap<String, PEventRoutingNode>();

		id = _id;
		parentNode = _parentNode;
		type = _type;

	}

	@Override
	public PEventRoutingNodeType getType() {
		return type;
	}

	@Override
	public void addConsumer(PEventConsumer consumer) {
		// Membership uses the consumer's equals and hashCode. Removing before adding makes the set
		// hold the instance passed in, since HashSet.add would otherwise keep the equal element
		// already stored.
		if (this.isConsumerAlreadyPresent(consumer)) {
			logger.log(Loggable.Level.INFO, new StringBuilder("The Consumer already exists, renewing it to avoid Lock issues").append(consumer.getName()).toString());
			removeConsumer(consumer);
		}
		consumerSet.add(consumer);
	}

	/**
	 * Check if the consumer is already in the consumer set.
	 */
	private boolean isConsumerAlreadyPresent(PEventConsumer consumer) {
		if (this.consumerSet.contains(consumer)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean hasConsumer() {
		return (!consumerSet.isEmpty());
	}

	@Override
	public void removeConsumer(PEventConsumer consumer) {
		consumerSet.remove(consumer);
	}

	@Override
	public Set<PEventConsumer> getConsumers() {
		// Returns the live set, not a copy, so callers see later changes and can alter the node's
		// consumers through it.
		return consumerSet;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String[] getIdsFromRoot() {
		ArrayList<String> idList = new ArrayList<String>();
		/** Add itself **/
		idList.add(getId());
		/** Bubbling up the branch until reach the root node **/
		PEventRoutingNode parent = getParentNode();
		while (parent != null) {
			idList.add(parent.getId());

			parent = parent.getParentNode();
		}

		/** Reverse the order **/
		Collections.reverse(idList);

		// For node "b" with parent "a" under "Root", the loop collects [b, a, Root] and the
		// reverse gives [Root, a, b], with the topmost ancestor first.
		return idList.toArray(new String[0]);
	}

	@Override
	public void setParentNode(PEventRoutingNode _parentNode) {
		parentNode = _parentNode;
	}

	@Override
	public PEventRoutingNode getParentNode() {
		return parentNode;
	}

	@Override
	public boolean hasChild() {
		return (!childrenMap.keySet().isEmpty());
	}

	@Override
	public List<PEventRoutingNode> getAllChildNodes() {
		List<PEventRoutingNode> result = new ArrayList<PEventRoutingNode>();
		for (PEventRoutingNode node : childrenMap.values()) {
			result.add(node);
		}

		// Copying into a fresh list lets callers add or remove children while iterating the
		// result.
		return Collections.<PEventRoutingNode> unmodifiableList(result);
	}

	@Override
	public PEventRoutingNode getChildNodeById(String Id) {
		return childrenMap.get(Id);
	}

	@Override
	public void addChildNode(String id, PEventRoutingNode node) {
		// An existing child under the same key is replaced without being destroyed, and the key is
		// not checked against the node's own id.
		childrenMap.put(id, node);
	}

	@Override
	public void removeChildNode(String Id) {
		childrenMap.remove(Id);
	}

	@Override
	public void destroy() {
		consumerSet.clear();
		childrenMap.clear();
	}

	@Override
	public String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("Node: ").append(Arrays.toString(this.getIdsFromRoot())).append("\n");
		for (PEventConsumer consumer : consumerSet) {
			sb.append("\tConsumer: ").append(consumer.getName()).append("\n");
		}

		return sb.toString();
	}

}
