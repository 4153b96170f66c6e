/*
 * Shared keys for reading cluster configuration and engine status: fully qualified config names to
 * request, attribute keys to pull out of the returned JSON, subsystem display names, and the parts
 * of the local engine systeminfo request with its response keys.
 */
package com.cisco.ccbu.healthcheck.utils;

/**
 * This class contains the configuration attributes name
 * which are used by this health check application. 
 */
public class ConfigAttributes {
	
	/*
	 * Config names
	 */
    public static final String NODE_CONFIG = "com.cisco.crs.cluster.config.NodeConfig";
    
    /**
     * ConfigUtil.getCCMHosts reads a comma-separated host list such as "cm1,cm2" under ccmHost, or
     * under the local node's entry in nodeSpecificData when that object is non-empty.
     */
    public static final String CCM_AUTHENTICATION_CONFIG = "com.cisco.crs.cluster.config.CCMAuthenticationConfig";
    
    public static final String APPADMIN_SETUP_CONFIG = "com.cisco.crs.cluster.config.AppAdminSetupConfig";
    
    public static final String JTAPI_PROVIDER_CONFIG = "com.cisco.crs.jtapi.JTAPIProviderConfig";
    
    public static final String RMCM_PROVIDER_CONFIG = "com.cisco.crs.rmcm.IAQJtapiProviderConfig";
    
    /*
     * CCM Configuration Attributes
     */
    public static final String CCM_CONFIG_AXL_USERNAME = "axlUid";
    
    public static final String CCM_CONFIG_AXL_PASSWORD = "axlPwd";
    
    public static final String CCM_CONFIG_NODE_SPECIFIC_DATA = "nodeSpecificData";
    
    public static final String CCM_CONFIG_CM_HOST = "ccmHost";
    
    /*
     * NodeConfig Attributes
     */
    public static final String NODE_CONFIG_COMPUTER_NAME = "computerName";

    public static final String NODE_CONFIG_IP_ADDRESS = "ipAddrs";
    
    public static final String NODE_CONFIG_NODE_ID = "nodeId";

    public static final String NODE_CONFIG_OVA_PROFILE = "ovaProfile";
    
    /*
     * AppAdminSetupConfig Attributes
     */
    public static final String APPADMIN_SETUP_CONFIG_SETUP = "setup";
    
    /**
     * ConfigUtil.isInitialAppAdminConfigDone treats any setup value other than this one as meaning
     * initial setup is done; the comparison is case sensitive.
     */
    public static final String APPADMIN_SETUP_FRESH_INSTALL_STATE = "FRESH_INSTALL";
    
    /*
     * JTAPIProviderConfig Attributes
     */
    public static final String JTAPI_PROVIDER_CONFIG_CM_HOST = "callmanager";
	
    public static final String JTAPI_PROVIDER_CONFIG_USER_ID = "userid";
    
    public static final String JTAPI_PROVIDER_CONFIG_PASSWORD = "password";
    
    public static final String JTAPI_PROVIDER_CONFIG_NODE_SPECIFIC_DATA = "nodeSpecificData";
    
    /*
     * IAQJtapiProviderConfig Attributes
     */
    public static final String RMCM_PROVIDER_CONFIG_CM_HOST = "callmanager";
	
    public static final String RMCM_PROVIDER_CONFIG_USER_ID = "userid";
    
    public static final String RMCM_PROVIDER_CONFIG_PASSWORD = "password";
    
    public static final String RMCM_PROVIDER_CONFIG_NODE_SPECIFIC_DATA = "nodeSpecificData";
    
    /*
     * Subsystem names
     */
    public static final String JTAPI_SUBSYSTEM_NAME = "Unified CM Telephony Subsystem";
   
    public static final String RMCM_SUBSYSTEM_NAME = "RmCm Subsystem";
     
    /*
     * EngineConfig URL 
     */
    public static final String LOCALHOST = "localhost";
    
    public static final int ENGINECONFIG_PORT = 9443;
     
    /**
     * Used after LOCALHOST and ENGINECONFIG_PORT to query the local engine; the withSubsystems
     * flag carries no value.
     */
    public static final String SYSTEMINFO_WITH_SUBSYSTEMS_URI = "/engineconfig/systeminfo?withSubsystems";
    
    /**
     * 10000 milliseconds, that is ten seconds.
     */
    public static final int SYSTEMINFO_CONN_TIMEOUT_IN_MILLIS = 10000;
    
    /**
     * Status values have a space between the words, as they appear under the status key of each
     * subsystems entry.
     */
    public static final String SUBSYSTEM_STATUS_IN_SERVICE = "IN SERVICE";
    
    public static final String SUBSYSTEM_STATUS_PARTIAL_SERVICE = "PARTIAL SERVICE";
    
    public static final String SYSTEMINFO_RESPONSE_SUBSYSTEMS_KEY = "subsystems";
    
    public static final String SYSTEMINFO_RESPONSE_SUBSYSTEM_NAME_KEY = "name";
    
    public static final String SYSTEMINFO_RESPONSE_SUBSYSTEM_STATUS_KEY = "status";
    
    public static final String SYSTEMINFO_RESPONSE_NODEID_KEY = "nodeId";
    
    
    /**
     * A JSON key spelled hostName, distinct from the HOSTNAME environment variable that Constants
     * reads.
     */
    public static final String HOSTNAME = "hostName"; 
    
}
