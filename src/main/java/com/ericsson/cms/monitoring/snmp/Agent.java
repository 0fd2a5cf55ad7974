package com.ericsson.cms.monitoring.snmp;

import com.ericsson.cms.monitoring.configuration.ConfigurationHelper;
import com.ireasoning.protocol.snmp.SnmpAgentX;
import com.ireasoning.protocol.snmp.SnmpException;
import com.ireasoning.protocol.snmp.SubAgentSession;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * CMS SNMP sub agent connecting to the master agent over AgentX.
 */
public class Agent extends SnmpAgentX {

	private static final long serialVersionUID = -6773451484823151698L;
	
	private SubAgentSession session = null;

	// master agent port
	private static final int AGENT_PORT = 705;
	// master agent host
	private static final String AGENT_HOST = "localhost";

	static final String MONITORING_OID = ".1.3.6.1.4.1.11021.20.3";
	private static final String AGENT_CONFIG_FILE = "SnmpAgent.xml";

	private static int DEFAULT_POLL = 5;
	private static Logger logger = Logger.getLogger(Agent.class);

	private Timer monitoringTimer;
	private static Agent agent = null;
	
	// reconnect to master sleep duration in sec
	private static final int RECONNECT_MASTER_SLEEP_DURATION = 5;

	/**
	 * Any startup failure, including an unset product directory property, is logged and main
	 * returns without an error exit code.
	 */
	public static void main(String[] args) {
        try {
        	logger.info("Starting CMS Monitoring");
        	String agentConfig = new File(ConfigurationHelper.getSNMPConfigurationDirectory(), AGENT_CONFIG_FILE).getAbsolutePath();
            // creating an instance 
            agent = new Agent(agentConfig);
            logger.debug("Starting Agent");
            agent.start();
        } catch (final Throwable ex) {
            logger.error("Failed to initialize SNMP sub agent", ex);
        }
    }

    public Agent(String configFileName) throws Exception {
    	super (configFileName, true);
    	logger.info("configuration file name : " + configFileName);
    }

    public Agent(MBeanServer server, String configFileName) throws Exception {
        super(server, configFileName, true);
    }

    /**
     * Start this subagent.
     * Connect to master agent and registers CMS monitoring object identifier.  
     */
    public void start() {
    	try {
	    	logger.info("Starting cms sub agent");
	    	// The poll interval is in minutes: 5 becomes 5 * 60 * 1000 = 300000 ms between checks,
	    	// and the first check runs after 1 ms.
	    	logger.debug("Poll Interval : " + DEFAULT_POLL);
	    	// Blocks until the master answers, retrying every 5 s, so start() does not return
	    	// while the master is down.
	    	connectToMasterAgent();
	    	session.register(MONITORING_OID);
	    	// start the timer task
	    	monitoringTimer = new Timer();
			// java.util.Timer runs tasks on a non-daemon thread, which keeps the process alive
			// after main returns.
			TimerTask monitoringTask = new TimerTask() {
				public void run() {
					boolean pingResult = false;
					// Stays true if the ping throws. That case already reconnects in the catch, so
					// the later check skips a second reconnect.
					boolean exception = true;

					logger.debug("## In timer task ##");
					if(session==null) {
						return;
					}
					try {
						pingResult = session.pingMasterAgent();
						logger.debug("##################### Can ping master? = "+pingResult);
						exception = false;
					} catch (Throwable t) {
						exception = true;
						// Only one attempt per tick. If it fails, the next try waits a full poll
						// interval.
						reconnectToMaster(AGENT_HOST, AGENT_PORT, MONITORING_OID);
					}

					if (!exception && !pingResult) {
						logger.info("Connection to master lost, reconnecting ...");
						reconnectToMaster(AGENT_HOST, AGENT_PORT, MONITORING_OID);
					}
				}
			};
			//run poll interval in minutes, convert it to milliseconds
			monitoringTimer.schedule(monitoringTask, 1, DEFAULT_POLL * 60 * 1000L);
			logger.info("CMS Monitoring started");
    	} catch(final Throwable ex) {
    		logger.error("Unable to start SNMP monitoring", ex);
    	}
    }
    
	/**
	 * Connect to master agent. if connection fails, keep waiting until the master is UP 
	 */
	private void connectToMasterAgent() throws Exception {
		while (true) {
			try {
				logger.info("Connecting to master agent..");
				// Port 705 is the standard AgentX port on the local master.
				session = connect(AGENT_HOST, AGENT_PORT);
				logger.info("Connected to master");
				break;
			} catch (Exception e) {
				logger.error("Failed to connect to master agent");
				// 5 * 1000 = 5000 ms. An interrupt escapes as InterruptedException and is logged
				// by start().
				Thread.sleep(RECONNECT_MASTER_SLEEP_DURATION * 1000);
			}
		}
	}

	/**
	 * Release all resources. Invoked when sub agent stops normally.
	 */
	public void stop() {
		// Both fields may still be null if stop runs before start finished connecting.
		if(session != null) {
			session.close();
		}

		if (monitoringTimer != null) {
			monitoringTimer.cancel();
		}

		logger.info("Monitoring stopped");
	}

	/**
	 * Build the OID tree and link all SNMP data collectors here.
	 */
	protected void setOIDTree() {
		_root = OIDTree.getTree();
	}

	/**
	 * Register MBeans for sub-agents enterprise
	 */
	protected void registerMBeans() throws SnmpException {
		AgentMib.registerMBeans(_mbeanServer, _root);
	}

	/**
	 * Unregister MBeans
	 */
	protected void unregisterMBeans() {

	}

	/**
	 * Method used to reconnect the snmp sub-agent to master.  
	 */
	private void reconnectToMaster(String host, int port, String monitoringOID) {
		try {
			session.close();
			session = this.connect(host, port);
			// The new session replaces the old one, so the OID is registered again, as in start().
			session.register(monitoringOID);
		}
		catch(Exception ex) {
			logger.error("Unable to reconnect to master: " + ex.getMessage(), ex);
		}
	}
}
