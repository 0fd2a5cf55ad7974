/*
 * Tests the agent end to end: the class setup starts an snmpd master and waits for its AgentX
 * port, each test serves known values through RestServices and starts an Agent on its own
 * MBeanServer, and the assertions read the master through the net-snmp tools. Tests that need
 * other values rewrite the files mid-test, because the services read them on every request.
 */
package com.ericsson.cms.monitoring.snmp;

import static com.ericsson.cms.monitoring.snmp.RestServices.CMS_VALUES;
import static com.ericsson.cms.monitoring.snmp.RestServices.MQ;
import static com.ericsson.cms.monitoring.snmp.RestServices.PROCESS_LOGGER;
import static com.ericsson.cms.monitoring.snmp.RestServices.RESOURCE_LOGGER;
import static com.ericsson.cms.monitoring.snmp.RestServices.SCHEDULE_MONITOR;
import static com.ericsson.cms.monitoring.snmp.RestServices.WORKFLOW_VALUES;
import static com.ericsson.cms.monitoring.snmp.RestServices.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent behind Debian's snmpd as AgentX master (stubs/snmpd.conf), read with snmpget and
 * snmpwalk as a user reads it.
 */
public class AgentTest {
	/**
	 * The groups sit at .1 to .4 below this OID, and each scalar instance at .group.scalar.0.
	 */
	private static final String BASE = ".1.3.6.1.4.1.11021.20.3";
	private static final String PRODUCT_DIR = "com.tandbergtv.cms.product.dir";
	private static final String CONFIG = new File("conf/cms-snmp-subagent/SnmpAgent.xml").getAbsolutePath();
	private static Process snmpd;

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh server and its own
	 * registrations.
	 */
	private final MBeanServer server = MBeanServerFactory.newMBeanServer();
	private final StringWriter log = new StringWriter();
	private final WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
	private Agent agent;

	@BeforeClass
	public static void startMaster() throws Exception {
		// -f keeps snmpd in the foreground so that destroy ends it, -C with -c reads only the
		// given configuration, and -Lf logs to the file.
		snmpd = new ProcessBuilder("snmpd", "-f", "-C", "-c", "stubs/snmpd.conf", "-Lf", "target/snmpd.log").start();
		// Tries every 100 ms: the 51st failed connect, after about five seconds, rethrows and
		// fails the class.
		for (int tries = 0;; tries++) {
			try (Socket agentX = new Socket("localhost", 705)) {
				break;
			} catch (IOException e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopMaster() {
		snmpd.destroy();
	}

	@Before
	public void startAgent() throws Exception {
		// The values follow the scalar order, so the MessageOffload group reads 350, 1000, 12,
		// 4711.
		serve(WORKFLOW_VALUES, queue(MQ, "350", "1000", "12", "4711") + queue(PROCESS_LOGGER, "25", "500", "3", "880")
				+ queue(RESOURCE_LOGGER, "40", "600", "7", "1290"));
		// Two ScheduleMonitor attributes whose sum, 4 + 2 = 6, the TraffickingAlerts scalar is
		// expected to show.
		serve(CMS_VALUES, SCHEDULE_MONITOR + " Planner 4", SCHEDULE_MONITOR + " PitchSchedule 2");
		Logger.getRootLogger().addAppender(appender);
		agent = new Agent(server, CONFIG);
		agent.start();
		// the first poll pings the master 1 ms after start; a stop during that ping would race with it
		Thread.sleep(200);
	}

	@After
	public void stopAgent() {
		agent.stop();
		Logger.getRootLogger().removeAppender(appender);
	}

	@Test
	public void mainStartsTheAgentFromTheProductDir() throws Exception {
		// Stops the agent from startAgent first, so that only the agent main builds serves the
		// subtree during the test.
		agent.stop();
		log.getBuffer().setLength(0);
		// The working directory, the same base that CONFIG is resolved against.
		System.setProperty(PRODUCT_DIR, new File("").getAbsolutePath());
		Agent.main(new String[0]);
		// main keeps its Agent in a private static field, which is read here by reflection so the
		// agent can be stopped.
		Field started = Agent.class.getDeclaredField("agent");
		started.setAccessible(true);
		try {
			assertTrue(log.toString().contains("CMS Monitoring started"));
			assertEquals("350", snmpget(BASE + ".1.1.0"));
		} finally {
			((Agent) started.get(null)).stop();
		}
	}

	@Test
	public void mainWithoutProductDirLogsAndReturns() {
		System.clearProperty(PRODUCT_DIR);
		Agent.main(new String[0]);
		assertTrue(log.toString().contains("Failed to initialize SNMP sub agent"));
	}

	@Test
	public void servesTheMessageOffloadQueue() throws Exception {
		assertEquals("350 1000 12 4711", snmpget(group(1)));
	}

	@Test
	public void servesTheProcessLogQueue() throws Exception {
		assertEquals("25 500 3 880", snmpget(group(2)));
	}

	@Test
	public void servesTheResourceLogQueue() throws Exception {
		assertEquals("40 600 7 1290", snmpget(group(3)));
	}

	@Test
	public void servesUnresolvedTraffickingAlertsAsPlannerPlusPitchSchedule() throws Exception {
		assertEquals("6", snmpget(BASE + ".4.1.0"));
	}

	@Test
	public void averageQueueDelayKeepsTheLow32Bits() throws Exception {
		// 2147483648 is 2^31, one past Integer.MAX_VALUE; its low 32 bits, read as a signed int,
		// give -2147483648.
		serve(WORKFLOW_VALUES, MQ + " AverageDelay 2147483648");
		assertEquals("-2147483648", snmpget(BASE + ".1.1.0"));
	}

	@Test
	public void walkGivesTheThirteenObjectsInOrder() throws Exception {
		List<String> expected = new ArrayList<>();
		String[] values = { "350", "1000", "12", "4711", "25", "500", "3", "880", "40", "600", "7", "1290" };
		for (int i = 0; i < values.length; i++) {
			// i / 4 picks the group and i % 4 the scalar: i = 5 gives .2.2.0 with 500.
			expected.add(BASE + "." + (i / 4 + 1) + "." + (i % 4 + 1) + ".0 " + values[i]);
		}
		expected.add(BASE + ".4.1.0 6");
		// -On prints numeric OIDs and -Oq leaves one "OID value" per line, matching the joined
		// list.
		assertEquals(String.join("\n", expected), snmp("snmpwalk", "-On", "-Oq", BASE));
	}

	@Test
	public void missingAttributeReadsZeroAndTheAgentGoesOn() throws Exception {
		// Only Size is served, so MaxSize at .1.2.0 has no value; the agent is expected to log,
		// answer 0 and still serve Size at .1.3.0.
		serve(WORKFLOW_VALUES, MQ + " Size 12");
		assertEquals("0", snmpget(BASE + ".1.2.0"));
		assertTrue(log.toString().contains("[Monitoring Error]"));
		assertEquals("12", snmpget(BASE + ".1.3.0"));
	}

	@Test
	public void embeddedAgentRegistersItsGroupsAndStops() throws Exception {
		assertEquals(4, server.queryNames(new ObjectName("com.ericsson.cms.monitoring.snmp:*"), null).size());
		agent.stop();
		// With the agent stopped, the master has nothing to serve for this OID.
		assertTrue(snmpget(BASE + ".1.1.0").startsWith("No Such Object"));
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads named Timer- come from java.util.Timer; a non-daemon one left running would
			// keep the JVM alive, so each gets one second to end.
			if (thread.getName().startsWith("Timer-") && !thread.isDaemon()) {
				thread.join(1000);
				assertFalse(thread.isAlive());
			}
		}
	}

	private static String queue(String mbean, String delay, String maxSize, String size, String total) {
		return mbean + " AverageDelay " + delay + "\n" + mbean + " MaxSize " + maxSize + "\n" + mbean + " Size " + size
				+ "\n" + mbean + " Total " + total + "\n";
	}

	private static String[] group(int group) {
		String[] oids = new String[4];
		for (int i = 0; i < 4; i++) {
			oids[i] = BASE + "." + group + "." + (i + 1) + ".0";
		}
		return oids;
	}

	/** @return the values, one a line, joined by spaces */
	private static String snmpget(String... oids) throws Exception {
		List<String> command = new ArrayList<>(List.of("snmpget", "-Oqv"));
		command.addAll(List.of(oids));
		return snmp(command.toArray(new String[0])).replace('\n', ' ');
	}

	private static String snmp(String... command) throws Exception {
		List<String> line = new ArrayList<>(List.of(command[0], "-v2c", "-c", "public", "127.0.0.1:1161"));
		line.addAll(List.of(command).subList(1, command.length));
		Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the tool.
		String output = new String(process.getInputStream().readAllBytes()).trim();
		process.waitFor();
		return output;
	}
}
