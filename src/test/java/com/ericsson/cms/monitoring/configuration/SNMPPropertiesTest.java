/*
 * Checks that SNMPProperties finds conf/monitoring/agent.properties under the folder named by a
 * system property: the test writes that file into a temporary folder, sets the property to that
 * folder and reads poll.interval back.
 */
package com.ericsson.cms.monitoring.configuration;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SNMPPropertiesTest {

	@Rule
	public TemporaryFolder installFolder = new TemporaryFolder();

	@Test
	public void readsAgentPropertiesUnderTheInstallFolder() throws Exception {
		File monitoring = installFolder.newFolder("conf", "monitoring");
		Files.write(new File(monitoring, "agent.properties").toPath(), "poll.interval=5\n".getBytes());
		System.setProperty("/opt/tandbergtv/watchpoint/cms-snmp-subagent", installFolder.getRoot().getPath());

		assertEquals("5", SNMPProperties.getInstance().getProperty("poll.interval"));
	}
}
