/*
 * Publishes the process logger's queue statistics to SNMP: average delay, maximum size, current
 * size and total. Each getter asks WorkflowRestClient for one attribute of the process-logger[0]
 * queue object when the request arrives, so every read makes its own remote lookup. Setters keep
 * the supplied number in a protected field that no getter returns.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ericsson.cms.monitoring.snmp.rest.WorkflowRestClient;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpPdu;

public class CmsQueuesProcessLogGroup extends SnmpBaseGroup implements CmsQueuesProcessLogGroupMBean {
    private static final long serialVersionUID = 4004545239065073374L;
    protected int _cmsQueuesProcessLogAverageQueueDelay = 0;
    protected int _cmsQueuesProcessLogMaxSize = 0;
    protected int _cmsQueuesProcessLogCurrentSize = 0;
    protected int _cmsQueuesProcessLogTotal = 0;
    private static final String SIZE_ATTR = "Size";
    private static final String TOTAL_ATTR = "Total";
    private static final String MAX_SIZE_ATTR = "MaxSize";
    private static final String AVERAGE_DELAY_ATTR = "AverageDelay";

    /**
     * args is ignored; the group is built from only its tree root and OID.
     */
    public CmsQueuesProcessLogGroup(OIDTreeNode root, String oid, Object args[]) {
        super(root, oid);
    }

    public synchronized int getCmsQueuesProcessLogAverageQueueDelay(SnmpPdu pdu) {
        // The remote delay is a long. Narrowing it to int drops the high 32 bits, so 4294967301
        // (2^32 + 5) would be reported as 5.
        long delay = WorkflowRestClient.getInstance().getLongAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=process-logger[0]", AVERAGE_DELAY_ATTR);
    	return (int) delay;
    }

    public synchronized void setCmsQueuesProcessLogAverageQueueDelayValue(Object newValue, SnmpPdu pdu) {
        // Casts to Integer, so a non-Integer value fails with ClassCastException and null fails
        // with NullPointerException. The stored field does not change what later reads return.
        _cmsQueuesProcessLogAverageQueueDelay = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesProcessLogMaxSize(SnmpPdu pdu) {
    	return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=process-logger[0]", MAX_SIZE_ATTR);
}

   public synchronized void setCmsQueuesProcessLogMaxSizeValue(Object newValue, SnmpPdu pdu) {
       _cmsQueuesProcessLogMaxSize = ((Integer) newValue).intValue();
   }

   public synchronized int getCmsQueuesProcessLogCurrentSize(SnmpPdu pdu) {
       // Reads Size, the current depth, as distinct from MaxSize above and Total below. All three
       // target the same object name string.
       return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=process-logger[0]", SIZE_ATTR);
    }

    public synchronized void setCmsQueuesProcessLogCurrentSizeValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesProcessLogCurrentSize = ((Integer) newValue).intValue();
    }

    public synchronized int getCmsQueuesProcessLogTotal(SnmpPdu pdu) {
        return WorkflowRestClient.getInstance().getIntAttributeVal ("com.tandbergtv.watchpoint:type=Queue,category=Logger,name=process-logger[0]", TOTAL_ATTR);
    }

    public synchronized void setCmsQueuesProcessLogTotalValue(Object newValue, SnmpPdu pdu) {
        _cmsQueuesProcessLogTotal = ((Integer) newValue).intValue();
    }
}
