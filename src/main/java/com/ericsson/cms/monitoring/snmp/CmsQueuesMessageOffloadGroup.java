/*
 * Exposes four gauges for the message offload queue to the SNMP agent: average queue delay,
 * maximum size, current size and total. Each getter fetches the named attribute of the queue's
 * object from the WorkflowRestClient singleton at request time, so values are read live rather
 * than cached. The setters only store the incoming value in a protected field, and the getters
 * never read those fields back.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ericsson.cms.monitoring.snmp.rest.WorkflowRestClient;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpPdu;

public class CmsQueuesMessageOffloadGroup extends SnmpBaseGroup implements CmsQueuesMessageOffloadGroupMBean {
    private static final long serialVersionUID = -3868674390687741153L;
    protected int _cmsQueuesMessageOffloadAverageQueueDelay = 0;
    protected int _cmsQueuesMessageOffloadMaxSize = 0;
    protected int _cmsQueuesMessageOffloadCurrentSize = 0;
    protected int _cmsQueuesMessageOffloadTotal = 0;
    private static final String SIZE_ATTR = "Size";
    private static final String TOTAL_ATTR = "Total";
    private static final String MAX_SIZE_ATTR = "MaxSize";
    private static final String AVERAGE_DELAY_ATTR = "AverageDelay";

    /**
     * args is not used; only root and oid are passed to SnmpBaseGroup.
     */
    public CmsQueuesMessageOffloadGroup(OIDTreeNode root, String oid, Object args[]) {
        super(root, oid);
    }

    /**
     * Synchronized on this group, so concurrent SNMP requests for any of its values wait while one
     * REST lookup is in flight.
     */
    public synchronized int getCmsQueuesMessageOffloadAverageQueueDelay(SnmpPdu pdu) {
        long delay = WorkflowRestClient.getInstance().getLongAttributeVal ("com.tandbergtv.watchpoint:type=Queue,name=mq", AVERAGE_DELAY_ATTR);
    	// The cast keeps the low 32 bits, so a delay of 2147483648 is reported as -2147483648.
    	return (int) delay;
    }

    public synchronized void setCmsQueuesMessageOffloadAverageQueueDelayValue(Object newValue, SnmpPdu pdu) {
        // The value must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException.
        _cmsQueuesMessageOffloadAverageQueueDelay = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesMessageOffloadMaxSize(SnmpPdu pdu) {
    	// Returned as-is from getIntAttributeVal, so whatever that method yields for a failed
    	// lookup is what the manager sees.
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,name=mq", MAX_SIZE_ATTR);
    }

    public synchronized void setCmsQueuesMessageOffloadMaxSizeValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesMessageOffloadMaxSize = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesMessageOffloadCurrentSize(SnmpPdu pdu) {
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,name=mq", SIZE_ATTR);
    }

    public synchronized void setCmsQueuesMessageOffloadCurrentSizeValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesMessageOffloadCurrentSize = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesMessageOffloadTotal(SnmpPdu pdu) {
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,name=mq", TOTAL_ATTR);
    }

    public synchronized void setCmsQueuesMessageOffloadTotalValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesMessageOffloadTotal = ((Integer) newValue).intValue();
    }
}
