/*
 * Static initialization makes both values files and a fresh self-signed key, points the JVM-wide
 * trust store properties at that key and starts both services on it; nothing here stops them. The
 * String names are compile-time constants and do not trigger that setup, while the first use of
 * WORKFLOW_VALUES, CMS_VALUES or serve does.
 */
package com.ericsson.cms.monitoring.snmp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import restservice.MonitoringRestService;

/**
 * The REST stand-in for the workflow and the CMS service, started once for the tests on values
 * files that the tests write. The agent trusts their key through the Java trust store properties.
 */
public final class RestServices {
	public static final String MQ = "com.tandbergtv.watchpoint:type=Queue,name=mq";
	public static final String PROCESS_LOGGER = "com.tandbergtv.watchpoint:type=Queue,category=Logger,name=process-logger[0]";
	public static final String RESOURCE_LOGGER = "com.tandbergtv.watchpoint:type=Queue,category=Logger,name=resource-logger[0]";
	public static final String SCHEDULE_MONITOR = "com.tandbergtv.watchpoint:type=ScheduleMonitor";

	public static final Path WORKFLOW_VALUES;
	public static final Path CMS_VALUES;

	static {
		try {
			WORKFLOW_VALUES = Files.createTempFile("workflow", ".txt");
			CMS_VALUES = Files.createTempFile("cms", ".txt");
			Path trustStore = Files.createTempFile("rest-service", ".p12");
			SSLContext sslContext = MonitoringRestService.selfSignedContext(trustStore);
			// These are set before any HTTPS call in the JVM, because the default SSL context
			// reads these properties once, when it is first built.
			System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
			MonitoringRestService.start(sslContext, 7443, "/workflow/snmp/", WORKFLOW_VALUES);
			MonitoringRestService.start(sslContext, 8443, "/services/snmp/", CMS_VALUES);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Serves these "MBeanName Attribute Value" lines from now on. */
	public static void serve(Path valuesFile, String... lines) throws IOException {
		// Files.write truncates the file first, so these lines replace all earlier ones.
		Files.write(valuesFile, Arrays.asList(lines));
	}
}
