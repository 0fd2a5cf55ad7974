/*
 * Loads the subagent's settings once into a shared Properties singleton. The first getInstance
 * call runs the constructor, which reads agent.properties from the directory that
 * ConfigurationHelper.getConfigDir resolves. If that fails, the error is logged and the same file
 * name is loaded from the classpath instead. Later calls return the already loaded instance
 * without rereading anything.
 */
package com.ericsson.cms.monitoring.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Properties holder for the SNMP subagent
 *
 */
public class SNMPProperties extends Properties {
	private static final long serialVersionUID = 3246548553139268548L;
	private static final String PROPERTY_FILE_NAME = "agent.properties";
    /**
     * Created lazily by getInstance and never reset, so changes to the file after the first call
     * are not picked up.
     */
    private static SNMPProperties _instance = null;
    private static Logger logger = Logger.getLogger(SNMPProperties.class);
    
    private SNMPProperties() throws FileNotFoundException, IOException {
        loadProperties();
    }
    
    /**
     * @return a single instance of SNMPProperties
     * @throws IOException 
     */
    public static SNMPProperties getInstance() throws IOException {
        if (_instance == null) {
            _instance = new SNMPProperties();
        }
        return _instance;
    }
    
    /**
     * Load properties from the configuration directory, falling back to the classpath
     * @throws IOException 
     */
    private void loadProperties() throws IOException {
        try {
        	logger.info("loading properties file : " + new File(ConfigurationHelper.getConfigDir(), PROPERTY_FILE_NAME).getPath());
            try (InputStream is = new FileInputStream(new File(ConfigurationHelper.getConfigDir(), PROPERTY_FILE_NAME))) {
                load(is);
            }
        } catch (final Exception ex) {
        	logger.error("Error loading " + PROPERTY_FILE_NAME + " file");
        	logger.error(ex.toString());
            readPropertiesFromClasspath();                               	
        }
    }
    
    private void readPropertiesFromClasspath() {
    	InputStream is = null;
    	try {
            is = getClass().getClassLoader().getResourceAsStream(PROPERTY_FILE_NAME);
            load(is);
        } catch (Exception e) {
            logger.error("Cannot load properties: " + PROPERTY_FILE_NAME, e);
        } finally {
        	if (is != null) {
        		// closing input stream
        		try {
					is.close();
				} catch (IOException e) {
					logger.error("Cannot close input stream for properties file: " + PROPERTY_FILE_NAME, e);
				}
        	}
        }
    }
}
