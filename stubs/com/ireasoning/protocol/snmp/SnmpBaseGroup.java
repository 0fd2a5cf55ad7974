/*
 * Stand-in for the iReasoning SNMP library (com.ireasoning.protocol.snmp), which no registry serves:
 * a group of scalars under one OID, each read through the group's get<Name>(SnmpPdu).
 */
package com.ireasoning.protocol.snmp;

public abstract class SnmpBaseGroup {
	private final OIDTreeNode node;

	protected SnmpBaseGroup(OIDTreeNode root, String oid) {
		node = new OIDTreeNode(root, oid, null, this);
	}

	/** Adds the scalar name at the group's OID + "." + subId, served by get<Name>(SnmpPdu). */
	public void addScalar(int subId, String name) {
		new OIDTreeNode(node, node.oid + "." + subId, name, this);
	}
}
