/*
 * JMX interface of the ProcessLog queue group: a getter returning int and a setter for each
 * scalar, each taking an SnmpPdu, which makes them JMX operations rather than attributes.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ireasoning.protocol.snmp.SnmpPdu;

public interface CmsQueuesProcessLogGroupMBean {

    int getCmsQueuesProcessLogAverageQueueDelay(SnmpPdu pdu);

    void setCmsQueuesProcessLogAverageQueueDelayValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesProcessLogMaxSize(SnmpPdu pdu);

    void setCmsQueuesProcessLogMaxSizeValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesProcessLogCurrentSize(SnmpPdu pdu);

    void setCmsQueuesProcessLogCurrentSizeValue(Object newValue, SnmpPdu pdu);

    int getCmsQueuesProcessLogTotal(SnmpPdu pdu);

    void setCmsQueuesProcessLogTotalValue(Object newValue, SnmpPdu pdu);
}
