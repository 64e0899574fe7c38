// Stand-in for the host server's resource collection API: a typed link between two resources.
package com.ibm.sysmgmt.resource.collection;

/** A relationship (id, type, source and target). Existence false marks it for deletion. */
public class RelationshipInstance {
	private String relationshipId;
	private final String relationshipType;
	private boolean existence;
	private ResourceReference source;
	private ResourceReference target;

	/** Creates a relationship that exists; the id may be null (the cache then assigns one). */
	public RelationshipInstance(String relationshipId, String relationshipType) {
		this(relationshipId, relationshipType, true);
	}

	/** Creates a relationship with the given existence flag. */
	public RelationshipInstance(String relationshipId, String relationshipType, boolean existence) {
		this.relationshipId = relationshipId;
		this.relationshipType = relationshipType;
		this.existence = existence;
	}

	/** Sets the source end (a reference or a resource instance). */
	public void setSourceReference(ResourceReference source) {
		this.source = source;
	}

	/** Sets the target end (a reference or a resource instance). */
	public void setTargetReference(ResourceReference target) {
		this.target = target;
	}

	/** Returns the source end. */
	public ResourceReference getSourceReference() {
		return source;
	}

	/** Returns the target end. */
	public ResourceReference getTargetReference() {
		return target;
	}

	/** Sets whether the relationship exists; false means delete it on commit. */
	public void setExistence(boolean existence) {
		this.existence = existence;
	}

	/** Returns the existence flag. */
	public boolean getExistence() {
		return existence;
	}

	/** Returns the id, or null if none was given or assigned. */
	public String getRelationshipId() {
		return relationshipId;
	}

	/** Sets the id. */
	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	/** Returns the relationship type, e.g. "hosts". */
	public String getRelationshipType() {
		return relationshipType;
	}

	@Override
	public String toString() {
		return relationshipType + "[" + relationshipId + ": " + source + " -> " + target + "]";
	}
}
