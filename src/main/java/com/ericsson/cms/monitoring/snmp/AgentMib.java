/*
 * Registers the group behind each direct child of the OID tree's root as an MBean named after the
 * group's class, and turns any JMX failure into an SnmpException.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpException;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the groups of the OID tree as MBeans.
 */
public class AgentMib {

	private static final String MBEAN_DOMAIN = "com.ericsson.cms.monitoring.snmp";

	/**
	 * Registers each group of the tree in the server as a standard MBean, named
	 * com.ericsson.cms.monitoring.snmp:type=&lt;group class&gt;.
	 */
	public static void registerMBeans(MBeanServer server, OIDTreeNode root) throws SnmpException {
		for (OIDTreeNode node : root.getChildren()) {
			// Two groups of one class would get one name; the second registration then fails and
			// ends the loop, leaving the earlier groups registered.
			String name = MBEAN_DOMAIN + ":type=" + node.getGroup().getClass().getSimpleName();
			try {
				server.registerMBean(node.getGroup(), new ObjectName(name));
			} catch (JMException e) {
				throw new SnmpException("Unable to register MBean " + name + ": " + e);
			}
		}
	}
}
