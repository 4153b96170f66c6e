package com.cisco.ccbu.healthcheck.utils;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Configuration Util used to read configuration and to find CCM host.
 *
 */
public class ConfigUtil {
	
	private static HealthCheckLogger log = HealthCheckLogger.getInstance(ConfigUtil.class.getName());
	
	/**
	 * Gets Config Client Payload for the given configName
	 * 
	 * @param configName - Name of the Configuration to fetch
	 * @return Input Msg JSON for config client API
	 */
	private static String getConfigClientPayload(String configName) {
		// Produces, for example, {"configName":"com.cisco.crs.cluster.config.NodeConfig"}.
		JsonObject cfgClientPayloadJson = new JsonObject();
		cfgClientPayloadJson.addProperty("configName", configName);
		return cfgClientPayloadJson.toString();
	}

	/**
	 * Gets Config Client Payload for the given configName and primary key
	 * 
	 * @param configName - Name of the Configuration to fetch
	 * @param p_key - Primary key of the configuration
	 * @return Input Msg JSON for config client API
	 */
	private static String getConfigClientPayload(String configName, String p_key) {
		JsonObject cfgClientPayloadJson = new JsonObject();
		cfgClientPayloadJson.addProperty("configName", configName);
		// Adds the primary key, for example {"configName":"...AppAdminSetupConfig","p_key":"1"}.
		cfgClientPayloadJson.addProperty("p_key", p_key);
		return cfgClientPayloadJson.toString();
	}
	
	/**
	 * Fetches all entries from the given Configuration Name
	 * 
	 * @param configName Name of the Configuration to fetch
	 * 
	 * @return JSON String of the Configuration Fetch. If absent then failed to fetch configuration.
	 */
	public static Optional<String> getAllConfigs(String configName) {
		// Each call opens and closes its own connection. Any exception, including a failure reply
		// from the processor or a refused connection, is logged and returned as absent.
		try(ConfigClient cfgClient = new ConfigClient()) {
			String cfgPayload = getConfigClientPayload(configName);
			return cfgClient.fetchConfig(cfgPayload);
		}
		catch(Exception e) {
			log.error(String.format("Unable to fetch Config: %s", configName), e);
		}
		return Optional.absent();
	}

	/**
	 * Fetches entries from the given Configuration Name with given primary key
	 * 
	 * @param configName Name of the Configuration to fetch
	 * @param p_key Primary key of the configuration
	 * 
	 * @return JSON String of the Configuration Fetch. If absent then failed to fetch configuration.
	 */
	public static Optional<String> getConfig(String configName, String p_key) {
		try(ConfigClient cfgClient = new ConfigClient()) {
			String cfgPayload = getConfigClientPayload(configName, p_key);
			return cfgClient.fetchConfig(cfgPayload);
		}
		catch(Exception e) {
			log.error(String.format("Unable to fetch Config: %s", configName), e);
		}
		return Optional.absent();
	}
	
	/**
	 * Checks to determine whether the initial AppAdmin Config Activation has been done
	 * 
	 * @return true if the initial AppAdmin Config Activation has been done; otherwise false
	 */
	public static boolean isInitialAppAdminConfigDone() {
		Optional<String> localNodeId = ClusterUtil.getLocalNodeId(false);
		// Without a local node id, activation is reported as not done.
		if(!localNodeId.isPresent()) return false;
		
		Optional<String> mayBeAppAdminSetupConfig = getConfig(
				ConfigAttributes.APPADMIN_SETUP_CONFIG, localNodeId.get());
		if (mayBeAppAdminSetupConfig.isPresent()) {
			JsonObject jsonObj = new Gson().<JsonObject> fromJson(
					mayBeAppAdminSetupConfig.get(), JsonObject.class);
			// Only the value FRESH_INSTALL means not done. Any other setup value returns true.
			return !ConfigAttributes.APPADMIN_SETUP_FRESH_INSTALL_STATE.equals(jsonObj
					.get(ConfigAttributes.APPADMIN_SETUP_CONFIG_SETUP)
					.getAsString());
		}
		else return false;
	}
	
	/**
	 * Parse out the CCM hosts from json provided as param <code> ccmHostObj </code>.
	 * @param ccmHostObj - Object having host information about CCM
	 * @param nodeSpecificDataKey - key used to fetch the NodeSpecificData under ccmHostObj
	 * @param ccmHostKey - key used to fetch the ccm hosts under ccmHostObj 
	 * @param isPrintOnErrStream - print errors on the error stream instead of the log
	 * @return CCM hosts array, empty array in case of any validation failures.
	 */
	public static String[] getCCMHosts(JsonObject ccmHostObj, String nodeSpecificDataKey,
			String ccmHostKey, boolean isPrintOnErrStream) {
		String mayBeCCMHosts[] = new String[]{};
		try {
			//Check if nodeSpecificDataKey is present
			boolean isHAoWANConf = ccmHostObj.has(nodeSpecificDataKey) ? (ccmHostObj
			.getAsJsonObject(nodeSpecificDataKey).entrySet().size() != 0)
			: false;
			
			if (isHAoWANConf) {
				Optional<String> mayBeLocalNodeId = ClusterUtil.getLocalNodeId(true);
				// No local node id returns an empty array and logs nothing here.
				if(!mayBeLocalNodeId.isPresent()) return new String[] {};
				
				// getAsJsonObject returns null when this node has no entry; the check below then
				// leaves the array empty.
				JsonObject nodeSpecificCCMConfig = ccmHostObj
					.getAsJsonObject(nodeSpecificDataKey)
					.getAsJsonObject(mayBeLocalNodeId.get());
				
				// Capture the CCM host information if exists
				if (nodeSpecificCCMConfig != null && nodeSpecificCCMConfig.has(ccmHostKey)) {
					// "cm1,cm2" splits to ["cm1","cm2"]. Parts are not trimmed, so "cm1, cm2"
					// gives " cm2".
					mayBeCCMHosts = nodeSpecificCCMConfig
							.get(ccmHostKey)
							.getAsString().split(",");
				}
			} else {
				if(ccmHostObj.has(ccmHostKey)) {
					mayBeCCMHosts = ccmHostObj.get(ccmHostKey).getAsString().split(",");	
				} else {
					// Only the top-level branch reports a missing key. The per-node branch returns
					// an empty array silently.
					if (isPrintOnErrStream)	System.err.println(String.format("Unable to fetch CCM host in %s", ccmHostObj.toString()));
					else log.error(String.format("Unable to fetch CCM host in %s", ccmHostObj.toString()));
				}
			}
		} catch (JsonParseException e) {
			if (isPrintOnErrStream) {
				System.err.println("Unable to fetch CCM host");
				e.printStackTrace(System.err);
			}
			else log.error("Unable to fetch CCM host", e);
		}
		// The result is never null; on any validation failure it is an empty array.
		return mayBeCCMHosts;
	}
}
