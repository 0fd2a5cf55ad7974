/*
 * Reports one SNMP value, the count of unresolved trafficking alerts. It is computed on each read
 * as the sum of the ScheduleMonitor object's Planner and PitchSchedule attributes, both fetched
 * through CMSRestClient.
 */
package com.ericsson.cms.monitoring.snmp;

import com.ericsson.cms.monitoring.snmp.rest.CMSRestClient;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpPdu;

import org.apache.log4j.Logger;

public class CmsTraffickingAlertsGroup extends SnmpBaseGroup implements CmsTraffickingAlertsGroupMBean {
	
	private static final long serialVersionUID = 5203208548689965088L;
	protected int _cmsTraffickingAlertsUnresolved = 0;
	private static final String PLANNER_ATTR = "Planner";
	private static final String PITCH_ATTR = "PitchSchedule";
    
	private static Logger logger = Logger.getLogger(CmsTraffickingAlertsGroup.class);

    public CmsTraffickingAlertsGroup(OIDTreeNode root, String oid, Object args[]) {
        super(root, oid);
    }

    /**
     * Makes two separate REST lookups, so the sum can combine counts taken at slightly different
     * moments. The int addition wraps, so 2147483647 plus 1 gives -2147483648.
     */
    public synchronized int getCmsTraffickingAlertsUnresolved(SnmpPdu pdu) {
    	logger.info("getting Cms Trafficking Alerts Unresolved...");
        int plannerAlerts = CMSRestClient.getInstance().getIntAttributeVal("com.tandbergtv.watchpoint:type=ScheduleMonitor", PLANNER_ATTR);
        int pitchAlerts = CMSRestClient.getInstance().getIntAttributeVal("com.tandbergtv.watchpoint:type=ScheduleMonitor", PITCH_ATTR);
        return plannerAlerts+pitchAlerts;
    }    

    public synchronized void setCmsTraffickingAlertsUnresolvedValue(Object newValue, SnmpPdu pdu) {
        // Stored only; the getter always recomputes the count from the REST client.
        _cmsTraffickingAlertsUnresolved = ((Integer) newValue).intValue();
    }
}
