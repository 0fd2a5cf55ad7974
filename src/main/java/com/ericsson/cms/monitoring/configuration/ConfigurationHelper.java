package com.ericsson.cms.monitoring.configuration;

import java.io.File;

/**
 * 
 * The CMS configuration layout helper methods.
 *
 */
public class ConfigurationHelper {

	private static final String INSTALL_FOLDER_PROPERTY = "/opt/tandbergtv/watchpoint/cms-snmp-subagent";
	private static final String CONFIG_FOLDER_NAME = "conf";
	private static final String MONITORING_FOLDER_NAME = "monitoring";
	private static final String PRODUCT_FOLDER_PROPERTY = "com.tandbergtv.cms.product.dir";
	/**
	 * Resolved under the product directory, e.g. a product dir of /x gives
	 * /x/conf/cms-snmp-subagent.
	 */
	private static final String RELATIVE_CONFIG_FOLDER_PATH = CONFIG_FOLDER_NAME + "/" + "cms-snmp-subagent";

	/**
	 * Get the configuration base directory of the CMS SNMP configuration
	 * 
	 * @return an absolute path to the CMS SNMP configuration directory
	 */
	private static String getConfigurationBaseDir() {
		// When the system property is unset, getProperty returns null and File uses the child
		// alone, so the path resolves against the working directory.
		return new File(System.getProperty(INSTALL_FOLDER_PROPERTY), CONFIG_FOLDER_NAME).getAbsolutePath();
	}
	
	/**
	 * @return CMS SNMP configuration directory path
	 */
	public static String getConfigDir() {
		return new File(getConfigurationBaseDir(), MONITORING_FOLDER_NAME).getAbsolutePath();
	}
	
	/** Get the directory where the product is installed. */
	public static final File getProductDirectory() {
		String productPath = System.getProperty(PRODUCT_FOLDER_PROPERTY);
		// Unlike the config directory lookup, a missing product property fails fast with an
		// unchecked exception.
		if (productPath == null) {
			throw new RuntimeException("The product folder path property[" + PRODUCT_FOLDER_PROPERTY + "] is not configured.");
		}
		return new File(productPath);
	}
	
	/** Get the directory where the SNMP agent configuration file is located. */
	public static final File getSNMPConfigurationDirectory() {
		return new File(getProductDirectory(), RELATIVE_CONFIG_FOLDER_PATH);
	}
}
