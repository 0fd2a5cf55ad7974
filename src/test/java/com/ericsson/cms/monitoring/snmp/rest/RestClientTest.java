/*
 * Checks the REST clients against the services that RestServices starts: reading an attribute,
 * resolving an ObjectName pattern, counting MBeans by name prefix, a pattern that matches nothing,
 * and refusing a server whose certificate is not trusted or is not made out to the host used. Each
 * test first rewrites the values files it needs, because those files are shared.
 */
package com.ericsson.cms.monitoring.snmp.rest;

import static com.ericsson.cms.monitoring.snmp.RestServices.CMS_VALUES;
import static com.ericsson.cms.monitoring.snmp.RestServices.MQ;
import static com.ericsson.cms.monitoring.snmp.RestServices.PROCESS_LOGGER;
import static com.ericsson.cms.monitoring.snmp.RestServices.SCHEDULE_MONITOR;
import static com.ericsson.cms.monitoring.snmp.RestServices.WORKFLOW_VALUES;
import static com.ericsson.cms.monitoring.snmp.RestServices.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;

import javax.management.ObjectName;

import org.junit.Test;

import restservice.MonitoringRestService;

public class RestClientTest {

	@Test
	public void readsValuesPatternsAndCountsFromTheServices() throws Exception {
		serve(WORKFLOW_VALUES, MQ + " AverageDelay 2.5", PROCESS_LOGGER + " Size 3");
		serve(CMS_VALUES, SCHEDULE_MONITOR + " Planner 4");

		assertEquals(2.5, WorkflowRestClient.getInstance().getDoubleAttributeVal(MQ, "AverageDelay"), 0);
		// The service sends the canonical name of the first match, and ObjectName equality
		// compares canonical names, so the parsed result equals new ObjectName(MQ).
		assertEquals(new ObjectName(MQ), WorkflowRestClient.getInstance().getMbeanByPattern("com.tandbergtv.watchpoint:name=mq,*"));
		// MQ and PROCESS_LOGGER both start with the prefix, giving 2.
		assertEquals(2, WorkflowRestClient.getInstance().getMbeanCount("com.tandbergtv.watchpoint:type=Queue,"));
		assertEquals(4, CMSRestClient.getInstance().getMbeanAttribute(SCHEDULE_MONITOR, "Planner"));
	}

	@Test
	public void patternWithoutMBeanGivesTheEmptyName() throws Exception {
		serve(CMS_VALUES, SCHEDULE_MONITOR + " Planner 4");

		assertEquals(new ObjectName(""), CMSRestClient.getInstance().getMbeanByPattern("com.tandbergtv.watchpoint:type=Queue,*"));
	}

	@Test
	public void serviceThatTheTrustStoreDoesNotVouchForGivesNoValue() throws Exception {
		serve(WORKFLOW_VALUES, MQ + " Size 3");
		// A separate fresh key, which the trust store set up by RestServices does not contain.
		HttpsServer untrusted = MonitoringRestService.start(MonitoringRestService.selfSignedContext(Files.createTempFile("untrusted", ".p12")),
				9443, "/workflow/snmp/", WORKFLOW_VALUES);
		try {
			assertNull(client("https://localhost:9443/workflow/snmp/").getMbeanAttribute(MQ, "Size"));
			// the trusted key is made out to localhost, not to this address
			assertNull(client("https://127.0.0.1:7443/workflow/snmp/").getMbeanAttribute(MQ, "Size"));
		} finally {
			// stop(0) ends the server at once rather than waiting for open exchanges.
			untrusted.stop(0);
		}
	}

	private static RestClient client(String baseUrl) {
		return new RestClient() {
			protected String getBaseUrl() {
				return baseUrl;
			}
		};
	}
}
