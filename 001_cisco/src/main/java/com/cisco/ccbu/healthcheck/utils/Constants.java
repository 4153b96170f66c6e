/*
 * Process-wide paths, identity values and display enums for the health check, built once when the
 * class loads. The static block derives every directory from UCCX_HOME, lets the
 * HEALTH_CHECK_BASE_DIR system property replace the base, then reads the host name and local IP
 * address; a failure there aborts class loading. Status and AssertionResult supply the printable
 * text for results, and AssertionResult adds ANSI color codes.
 */
package com.cisco.ccbu.healthcheck.utils;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class Constants {
	
	/**
	 * UCCX_HOME must be set, because Paths.get throws NullPointerException for a null first
	 * element, and that call runs before the system property override is checked.
	 */
	private static String UCCX_HOME = System.getenv().get("UCCX_HOME");
	public static String HEALTH_CHECK_BASE_DIR;
	public static String HEALTH_CHECK_CONF_DIR;
	public static String HEALTH_CHECK_CATEGORIES_CONF_DIR;
	public static String HEALTH_CHECK_PLUGINS_DIR;
	public static String HEALTH_CHECK_REPORT_DIR;
	public static String HEALTH_CHECK_CONF_MAINFILE;
	public static String HEALTH_CHECK_JAVAPLUGINS_PACKAGE;
	public static final String PYTHON = "python";
	public static final String JAVA = "java";
	public static final String SCRIPT = "script";
	
	public static final String DATABASE_DB_CRA = "db_cra";
	public static final String DATABASE_SYSMASTER = "sysmaster";
	
	public static final String PRODUCT_NAME = "ContactCenterXpress";
	
	private Constants() {
		throw new AssertionError();
	}
	
		

	static{
		 HEALTH_CHECK_BASE_DIR = Paths.get(UCCX_HOME,
				"healthcheck").toString();
		String healthCheckBaseDir = System.getProperty("HEALTH_CHECK_BASE_DIR");
		if(!StringUtils.isBlank(healthCheckBaseDir)) {
			// With -DHEALTH_CHECK_BASE_DIR=/tmp/hc the main file becomes
			// /tmp/hc/conf/healthcheckConf.json; a blank value keeps UCCX_HOME/healthcheck.
			HEALTH_CHECK_BASE_DIR = healthCheckBaseDir;
		}
		 HEALTH_CHECK_JAVAPLUGINS_PACKAGE = "com.cisco.ccbu.healthcheck.plugins.";
		 HEALTH_CHECK_CONF_DIR = Paths.get(HEALTH_CHECK_BASE_DIR,
				"conf").toString();
		 HEALTH_CHECK_CATEGORIES_CONF_DIR = Paths.get(
				HEALTH_CHECK_CONF_DIR, "categories").toString();
		 HEALTH_CHECK_CONF_MAINFILE = Paths.get(HEALTH_CHECK_CONF_DIR,
				"healthcheckConf.json").toString();
		 HEALTH_CHECK_PLUGINS_DIR = Paths.get(HEALTH_CHECK_BASE_DIR,
				 "bin", "scripts").toString();
		 // An absolute path, independent of the base directory: /var/log/active/healthcheck on
		 // Unix.
		 HEALTH_CHECK_REPORT_DIR = Paths.get(File.separator, 
				 "var", "log", "active", "healthcheck").toString(); 
		
		try {
			UCCX_HOSTNAME = System.getenv().get("HOSTNAME");
			UCCX_IP_ADDRESS = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			HealthCheckLogger.getInstance(Constants.class.getName()).error("Unable to get System IP Address and Hostname", e);
			// Thrown from a static initializer, this reaches the first user of Constants as an
			// ExceptionInInitializerError.
			throw new RuntimeException("Initializing Health check failed", e);
		}
	}

	
	public enum Status {
		SUCCESS("Success"), 
		FAILED("Failed");
		
		private String value;
		Status(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return getValue();
		}
	}

	public static final String ANSI_RESET = "\u001B[0m";
	private static final String ANSI_RED = "\u001B[31m";
	private static final String ANSI_GREEN = "\u001B[32m";
	private static final String ANSI_BLUE = "\u001B[34m";

	/**
	 * Assigned in the static block above, so these must stay without initializers: static
	 * initializers run in source order, and an initializer here would overwrite those values.
	 */
	public static String UCCX_HOSTNAME;
	public static String UCCX_IP_ADDRESS;

	public enum AssertionResult {
		OK("OK"), NOT_OK("Not OK"), NA("NA");
		
		private String value;
		private String color = ANSI_RESET;
		AssertionResult(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return getValue();
		}
		
		public String toColorString() {
			return getColor() + getValue();
		}
		
		/**
		 * Sets and returns this constant's color, such as red for NOT_OK. The toColorString result
		 * has no trailing ANSI_RESET, so later output stays colored until the reset is printed.
		 */
		public String getColor() {
			switch (this) {
			case OK: 	color = ANSI_GREEN;
						break;
			case NOT_OK:color = ANSI_RED;
						break;
			case NA: 	color = ANSI_BLUE;
						break;
			default:
				break;
			}
			
			return color;
		}
	}

	public static final String STANDALONE_CUIC = "standaloneCUIC";

	public static final String CUIC_NOT_CONFIGURED = "Not Configured";
	
	public static final String CUIC_NOT_CONNECTED = "Not Connected";
	
	public static final String CUIC_HOST_IGNORED = "Ignored";

	public static final String EXTERNAL_CLIENTS = "externalClients";
	
	public static final String CONFIGURED_SIZE = "configuredSize";
	
	public static final String EXCEEDED_ITEMS_COUNT = "nonCompliantItemsCount";
	
	public static final String EXCEEDED_ITEMS = "nonCompliantItems";
	

}
