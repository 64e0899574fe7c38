/*
 * Builds and prunes a routing tree whose root has the id "Root", addressing nodes by a path of ids
 * below it. addConsumer creates missing nodes along the path, and getRoutingNode walks an existing
 * path and throws when a step is missing. The removal methods detach a consumer or select a node,
 * then hand it to the shared helper, which prunes empty nodes up toward the root. The mutating
 * methods are synchronized on the tree; getRoutingNode, getConsumers and dump are not.
 */
package com.ibm.dpsm.event.core.routing;

import com.ibm.dpsm.event.api.PEventConsumer;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingException;
import com.ibm.dpsm.event.core.routing.exception.PEventRoutingExceptionReason;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Routing Tree Implementation.
 * 
 */
public class RoutingTreeImpl implements PEventRoutingTree {
	private static final String PACKAGE_NAME = RoutingTreeImpl.class.getPackage().getName();
	private final PEventRoutingNode root;
	private final RoutingTreeImplHelper helper;

	private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGE_NAME);

	public RoutingTreeImpl() {
		// The root has no parent, which is where the helper stops pruning.
		root = new RoutingNodeImpl(new String("Root"), null);
		helper = RoutingTreeImplHelper.onlyInstance();
	}

	@Override
	public PEventRoutingNode getRoot() {
		return root;
	}

	@Override
	public synchronized void addConsumer(String[] id, PEventConsumer consumer) {
		logger.log(Loggable.Level.INFO, new StringBuilder("Adding consumer: ").append(consumer).append(" to path ").append(Arrays.toString(id)).toString());

		// Start from root
		PEventRoutingNode node = root;
		// An empty path leaves node at the root, so the consumer is registered on the root itself.
		for (int i = 0; i < id.length; i++) {
			PEventRoutingNode temp = node.getChildNodeById(id[i]);
			if (temp == null) {
				logger.log(Loggable.Level.INFO, new StringBuilder("Adding Routing Node: ").append(Arrays.toString(id)).toString());
				temp = new RoutingNodeImpl(id[i], node);
				node.addChildNode(id[i], temp);
			}
			node = temp;
		}

		node.addConsumer(consumer);
		logger.log(Loggable.Level.INFO, new StringBuilder("path=").append(Arrays.toString(id)).append("Total consumers=").append(node.getConsumers()).toString());

	}

	@Override
	public synchronized void removeConsumer(String[] id, PEventConsumer consumer) throws PEventRoutingException {
		logger.log(Loggable.Level.INFO, new StringBuilder("Removing consumer: ").append(consumer.getName()).append(" from path ").append(Arrays.toString(id)).toString());
		PEventRoutingNode node = getRoutingNode(id);
		node.removeConsumer(consumer);

		// Pruning runs even if the consumer was not on the node, so an empty leaf reached by the
		// path is removed together with any ancestors it leaves empty.
		helper.clearBranch(node, true);
	}

	@Override
	public synchronized void removeConsumer(PEventConsumer consumer) {
		logger.log(Loggable.Level.INFO, new StringBuilder("Removing consumer: ").append(consumer.getName()).append(" from all pathes").toString());
		// Go all pathes and remove the consumer if 'equals' in the consumers set
		ArrayList<PEventRoutingNode> cache = new ArrayList<PEventRoutingNode>();
		cache.add(root);
		while (!cache.isEmpty()) {
			PEventRoutingNode node = cache.remove(0);
			// Only nodes holding consumers are pruned here, so empty nodes left by other means
			// stay in the tree.
			if (node.hasConsumer()) {
				node.removeConsumer(consumer);

				helper.clearBranch(node, true);
			}

			cache.addAll(node.getAllChildNodes());
		}
	}

	@Override
	public Set<PEventConsumer> getConsumers(String[] id) throws PEventRoutingException {
		PEventRoutingNode node = getRoutingNode(id);
		return node.getConsumers();
	}

	@Override
	public PEventRoutingNode getRoutingNode(String[] id) throws PEventRoutingException {
		// Start from root first
		if (root == null) {
			throw new PEventRoutingException(PEventRoutingExceptionReason.ROUTINGTREE_NOTEXIST);
		}

		PEventRoutingNode node = root;
		for (int i = 0; i < id.length; i++) {
			PEventRoutingNode temp = node.getChildNodeById(id[i]);
			if (temp == null) {
				// Unlike addConsumer, missing steps are never created: for path [a, c] where only
				// a/b exists, the second step throws ROUTINGNODE_NOTEXIST.
				throw new PEventRoutingException(PEventRoutingExceptionReason.ROUTINGNODE_NOTEXIST);
			}
			node = temp;
		}

		return node;
	}

	@Override
	public synchronized void removeRoutingNode(String[] id) throws PEventRoutingException {
		logger.log(Loggable.Level.INFO, new StringBuilder("Removing Routing Node: ").append(Arrays.toString(id)).toString());
		PEventRoutingNode node = getRoutingNode(id);

		// The node is removed only if it has no consumers and no children; otherwise the tree is
		// left unchanged, and the root is never removed.
		helper.clearBranch(node, true);
	}

	@Override
	public String dump() {
		StringBuffer sb = new StringBuffer();
		// Walk all nodes breadth-first and dump each one
		ArrayList<PEventRoutingNode> cache = new ArrayList<PEventRoutingNode>();
		cache.add(root);
		while (!cache.isEmpty()) {
			PEventRoutingNode node = cache.remove(0);

			sb.append(node.dump()).append("\n");

			cache.addAll(node.getAllChildNodes());
		}

		return sb.toString();
	}

}
