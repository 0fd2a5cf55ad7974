/*
 * JMX interface of the MessageOffload queue group, with an int getter and a setter for each of its
 * four scalars; because every method also takes an SnmpPdu, JMX sees them as operations, not
 * attributes.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ireasoning.protocol.snmp.SnmpPdu;

public interface CmsQueuesMessageOffloadGroupMBean {

    int getCmsQueuesMessageOffloadAverageQueueDelay(SnmpPdu pdu);

    void setCmsQueuesMessageOffloadAverageQueueDelayValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesMessageOffloadMaxSize(SnmpPdu pdu);

    void setCmsQueuesMessageOffloadMaxSizeValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesMessageOffloadCurrentSize(SnmpPdu pdu);

    void setCmsQueuesMessageOffloadCurrentSizeValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesMessageOffloadTotal(SnmpPdu pdu);

    void setCmsQueuesMessageOffloadTotalValue(Object newValue, SnmpPdu pdu);
}
