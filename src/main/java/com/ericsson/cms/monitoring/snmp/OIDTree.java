/*
 * Builds a fresh tree on each call: the root sits at Agent.MONITORING_OID, each group constructor
 * hangs its node on that root at .1 to .4, and under each group its scalars are numbered from 1.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;

/**
 * The OID tree of the CMS monitoring MIB: the four groups under the monitoring OID, each scalar
 * served by its group's get method of the same name.
 */
public class OIDTree {

	/**
	 * The order fixes the sub-identifiers in all three queue groups, e.g. MaxSize is .2 and is
	 * joined to the prefix as cmsQueuesProcessLogMaxSize; reordering moves the OIDs.
	 */
	private static final String[] QUEUE_SCALARS = { "AverageQueueDelay", "MaxSize", "CurrentSize", "Total" };

	public static OIDTreeNode getTree() {
		OIDTreeNode root = new OIDTreeNode(Agent.MONITORING_OID);
		addScalars(new CmsQueuesMessageOffloadGroup(root, Agent.MONITORING_OID + ".1", null), "cmsQueuesMessageOffload", QUEUE_SCALARS);
		addScalars(new CmsQueuesProcessLogGroup(root, Agent.MONITORING_OID + ".2", null), "cmsQueuesProcessLog", QUEUE_SCALARS);
		addScalars(new CmsQueuesResourceLogGroup(root, Agent.MONITORING_OID + ".3", null), "cmsQueuesResourceLog", QUEUE_SCALARS);
		addScalars(new CmsTraffickingAlertsGroup(root, Agent.MONITORING_OID + ".4", null), "cmsTraffickingAlerts", "Unresolved");
		return root;
	}

	/** Adds the scalars at .1, .2, ... of the group, in the order of the group's fields. */
	private static void addScalars(SnmpBaseGroup group, String groupName, String... scalars) {
		for (int i = 0; i < scalars.length; i++) {
			group.addScalar(i + 1, groupName + scalars[i]);
		}
	}
}
