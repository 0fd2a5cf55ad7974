/*
 * Stand-in for the iReasoning SNMP library (com.ireasoning.protocol.snmp), which no registry serves:
 * the request a group's accessor is called for. The project's groups read nothing from it.
 */
package com.ireasoning.protocol.snmp;

/**
 * Empty here, where the library's SnmpPdu carries the request's type and variable bindings.
 */
public class SnmpPdu {
}
