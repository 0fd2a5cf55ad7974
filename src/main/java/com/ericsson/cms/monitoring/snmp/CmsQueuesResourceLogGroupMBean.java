/*
 * JMX interface of the ResourceLog queue group, with the same four scalars as the other queues;
 * the extra SnmpPdu parameter makes each method a JMX operation, not an attribute.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ireasoning.protocol.snmp.SnmpPdu;

public interface CmsQueuesResourceLogGroupMBean {

    int getCmsQueuesResourceLogAverageQueueDelay(SnmpPdu pdu);

    void setCmsQueuesResourceLogAverageQueueDelayValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesResourceLogMaxSize(SnmpPdu pdu);

    void setCmsQueuesResourceLogMaxSizeValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesResourceLogCurrentSize(SnmpPdu pdu);

    void setCmsQueuesResourceLogCurrentSizeValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesResourceLogTotal(SnmpPdu pdu);

    void setCmsQueuesResourceLogTotalValue(Object newValue, SnmpPdu pdu);
}
