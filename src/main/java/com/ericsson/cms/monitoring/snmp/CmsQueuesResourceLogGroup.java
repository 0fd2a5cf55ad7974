/*
 * Serves the resource logger queue's delay and size counters to SNMP managers. Each of the four
 * getters fetches one attribute of the resource-logger[0] queue object through the
 * WorkflowRestClient singleton at read time. The matching setters only record the value in a
 * protected field that the getters ignore, so a SET does not change what a later GET reports.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ericsson.cms.monitoring.snmp.rest.WorkflowRestClient;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpPdu;

public class CmsQueuesResourceLogGroup extends SnmpBaseGroup implements CmsQueuesResourceLogGroupMBean {
    private static final long serialVersionUID = -8833406244728237377L;
    /**
     * These start at zero and change only through the setters below.
     */
    protected int _cmsQueuesResourceLogAverageQueueDelay = 0;
    protected int _cmsQueuesResourceLogMaxSize = 0;
    protected int _cmsQueuesResourceLogCurrentSize = 0;
    protected int _cmsQueuesResourceLogTotal = 0;
    private static final String SIZE_ATTR = "Size";
    private static final String TOTAL_ATTR = "Total";
    private static final String MAX_SIZE_ATTR = "MaxSize";
    private static final String AVERAGE_DELAY_ATTR = "AverageDelay";

    public CmsQueuesResourceLogGroup(OIDTreeNode root, String oid, Object args[]) {
        super(root, oid);
    }

    /**
     * Holds this group's lock during the remote call, so a slow lookup delays other reads and
     * writes on the same group.
     */
    public synchronized int getCmsQueuesResourceLogAverageQueueDelay(SnmpPdu pdu) {
    	long delay =WorkflowRestClient.getInstance().getLongAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=resource-logger[0]", AVERAGE_DELAY_ATTR);
    	// Narrowing keeps only the low 32 bits, so a delay of 3000000000 would come back as
    	// -1294967296.
    	return (int) delay;
    }

    public synchronized void setCmsQueuesResourceLogAverageQueueDelayValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesResourceLogAverageQueueDelay = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesResourceLogMaxSize(SnmpPdu pdu) {
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=resource-logger[0]", MAX_SIZE_ATTR);
    }

    public synchronized void setCmsQueuesResourceLogMaxSizeValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesResourceLogMaxSize = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesResourceLogCurrentSize(SnmpPdu pdu) {
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=resource-logger[0]", SIZE_ATTR);
    }

    public synchronized void setCmsQueuesResourceLogCurrentSizeValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesResourceLogCurrentSize = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesResourceLogTotal(SnmpPdu pdu) {
    	// Total arrives as an int from getIntAttributeVal, like the other counters, so it cannot
    	// exceed 2147483647 here.
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=resource-logger[0]", TOTAL_ATTR);   
    }

    public synchronized void setCmsQueuesResourceLogTotalValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesResourceLogTotal = ((Integer) newValue).intValue();
    }
}
