/*
 * JMX interface of the TraffickingAlerts group, whose one scalar is read as an int.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ireasoning.protocol.snmp.SnmpPdu;

public interface CmsTraffickingAlertsGroupMBean {

    int getCmsTraffickingAlertsUnresolved(SnmpPdu pdu);

    void setCmsTraffickingAlertsUnresolvedValue(Object newValue, SnmpPdu pdu);
}
