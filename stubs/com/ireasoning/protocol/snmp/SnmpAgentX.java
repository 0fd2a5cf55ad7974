/*
 * Stand-in for the iReasoning SNMP library (com.ireasoning.protocol.snmp), which no registry serves:
 * the base of an AgentX subagent. It loads the XML configuration, builds the OID tree, registers the
 * MBeans, and opens sessions to the master agent (see SubAgentSession).
 */
package com.ireasoning.protocol.snmp;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.xml.parsers.DocumentBuilderFactory;

public abstract class SnmpAgentX {
	protected OIDTreeNode _root;
	protected MBeanServer _mbeanServer;

	/** Uses the platform MBean server. */
	public SnmpAgentX(String configFileName, boolean subAgent) throws Exception {
		this(ManagementFactory.getPlatformMBeanServer(), configFileName, subAgent);
	}

	/**
	 * @throws Exception when the configuration file is missing or is no XML document
	 */
	public SnmpAgentX(MBeanServer server, String configFileName, boolean subAgent) throws Exception {
		// The document is only parsed and then dropped here, while the library's agent reads its
		// settings from this configuration.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFileName));
		_mbeanServer = server;
		setOIDTree();
		registerMBeans();
	}

	protected abstract void setOIDTree();

	protected abstract void registerMBeans() throws SnmpException;

	/**
	 * Opens an AgentX session to the master agent, which then sends its requests for the registered
	 * subtrees to the OID tree.
	 *
	 * @throws IOException when no master answers
	 */
	public SubAgentSession connect(String host, int port) throws IOException {
		return new SubAgentSession(_root, host, port);
	}
}
