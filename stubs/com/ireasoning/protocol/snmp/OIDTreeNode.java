/*
 * Stand-in for the iReasoning SNMP library (com.ireasoning.protocol.snmp), which no registry serves:
 * a node of the agent's OID tree, the root, a group or a scalar that its group serves.
 */
package com.ireasoning.protocol.snmp;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.OID;

public class OIDTreeNode {
	final OID oid;
	final String name;
	final SnmpBaseGroup group;
	final List<OIDTreeNode> children = new ArrayList<>();

	public OIDTreeNode(String oid) {
		this(null, oid, null, null);
	}

	OIDTreeNode(OIDTreeNode parent, String oid, String name, SnmpBaseGroup group) {
		this.oid = new OID(oid);
		this.name = name;
		this.group = group;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public List<OIDTreeNode> getChildren() {
		return children;
	}

	/** @return the group that serves this node, null for the root */
	public SnmpBaseGroup getGroup() {
		return group;
	}
}
