/*
 * Stand-in for the iReasoning SNMP library (com.ireasoning.protocol.snmp), which no registry serves:
 * an SNMP agent error.
 */
package com.ireasoning.protocol.snmp;

public class SnmpException extends Exception {
	private static final long serialVersionUID = 1L;

	public SnmpException(String message) {
		super(message);
	}
}
