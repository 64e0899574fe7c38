package com.ibm.dpsm.event.core.routing;

/**
 * Helper Class for RoutingTree.
 *
 */
public class RoutingTreeImplHelper {
	
	private static RoutingTreeImplHelper me;
	
	private RoutingTreeImplHelper(){
		
	}
	
	protected static synchronized RoutingTreeImplHelper onlyInstance(){
		if (me == null){
			me = new RoutingTreeImplHelper();
		}
		
		return me;
	}
	
	/**
	 * Unlinks the node only if it is not null, not the root, and has no consumers and no children.
	 * With recursive set, it then retries on the parent, so pruning stops at the first ancestor
	 * still in use.
	 */
	protected void clearBranch(PEventRoutingNode node, boolean recursive){
		//Cases where the branch cannot be removed
		if(null==node || node.hasConsumer() || node.hasChild()){
			return;
		}
		
		//Case where Parent is null, means the current node is the root node
		PEventRoutingNode parentNode = node.getParentNode();
		if(null==parentNode){
			return;
		}
		
		//Remove this node, as we have already made sure there is no dependency
		node.destroy();
		//Disconnect from Parent
		parentNode.removeChildNode(node.getId());
		
		if(recursive){
			clearBranch(parentNode, recursive);
		}
	}

}
