/*
 * Checks whether the Telephony (JTAPI) provider works for the local Unified CCX node and records
 * the outcome in a PluginResult. execute first asks the local engine config service for subsystem
 * status and returns OK at once if the Telephony subsystem is in service or in partial service.
 * Otherwise it loads the provider login and Unified CM hosts from stored configuration and opens a
 * JTAPI client to each host. Per-host outcomes collect in shared fields: the first error, the
 * first mapped assertion message and a host status list. verifyProviderConfiguration turns these
 * into the final result and metadata, and RmCmConfigPlugin reuses the same fields and methods for
 * the RmCm provider.
 */
package com.cisco.ccbu.healthcheck.plugins.ucm;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.beans.ProviderCredentials;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.ClusterUtil;
import com.cisco.ccbu.healthcheck.utils.ConfigAttributes;
import com.cisco.ccbu.healthcheck.utils.ConfigUtil;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.JtapiClient;
import com.cisco.jtapi.PlatformExceptionImpl;
import com.cisco.util.password.PasswordUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class JTAPIConfigPlugin implements HealthCheckPlugin {

	private final String PROVIDER_CONFIG_NOT_FOUND_MSG = "Unable to get %s Provider details. Verify the Unified CM %s Provider Configuration in Unified CCX.";
	private final String CCM_NOT_REACHABLE_MSG = "Unable to connect to Unified CM. Verify the connectivity.";
	private final String USER_NOT_HAVING_CTIENABLED_ROLE_MSG = "The configured %s Provider is not assigned with the Standard CTI Enabled role in Unified CM.";
	private final String LOCKED_PROVIDER_USER_MSG = "The configured %s Provider is locked in Unified CM.";
	private final String UNAUTHORIZED_JTAPI_USER_MSG = "The configured Telephony Provider's User Prefix or Password is incorrect.";
	private final String UNAUTHORIZED_RMCM_USER_MSG = "The configured RmCm Provider's User Id or Password is incorrect.";
	private final String PROVIDER_CONFIG_NOT_FOUND_ERR_MSG = "%s Provider Configuration not found";
	private final String PROVIDER_CONFIG_EMPTY_ERR_MSG = "%s Provider Configuration is empty";
	private final String PROVIDER_CONFIG_NOT_FOUND_IN_HAOWAN_ERR_MSG = "Unable to fetch node specific %s Provider configuration";
	private final String LOCAL_NODE_ID_NOT_AVAILABLE_MSG = "Unable to get local node Id";
	private final String PROVIDER_NOT_IN_SERVICE_MSG = "Did not receive %s Provider In-Service event";
	protected final String JTAPI_PROVIDER_NAME = "Telephony";
	protected final String JTAPI_HOSTS_METADATA_KEY = "JTAPI_Hosts";
	protected final String RMCM_HOSTS_METADATA_KEY = "RmCm_Hosts";

	/**
	 * Created by execute and then filled in by the helper methods; RmCmConfigPlugin creates and
	 * writes it the same way.
	 */
	protected PluginResult pluginResult;
	/**
	 * Must be assigned before verifyProviderConfiguration runs, since it supplies the host list
	 * and the login used for every connection.
	 */
	protected ProviderCredentials jtapiProviderCredentials;
	/**
	 * Holds the first message mapped from a known JTAPI error code on any host; when it is
	 * present, a failed check is reported as NOT OK rather than exec-failed.
	 */
	protected Optional<String> mayBeFirstAssertionMsg = Optional.absent();
	/**
	 * Holds the first error text from any host, kept so that later host failures don't overwrite
	 * it.
	 */
	protected Optional<String> mayBeFirstErrorMsg = Optional.absent();
	/**
	 * Holds one map per contacted host with "hostname" and "status"; execute does not clear these
	 * three fields, so they accumulate across calls on the same instance.
	 */
	protected List<Map<String, String>> jtapiHostStatusList = Lists.newArrayList();
	@Override
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		try {
			pluginResult = new PluginResult();
			pluginResult.setPluginName(plugin.getName());
			pluginResult.setCategoryName(categoryName);

			// The node id selects the subsystem entry in the status response and, for Telephony,
			// the suffix of the login name.
			Optional<String> mayBeLocalNodeId = ClusterUtil.getLocalNodeId(true);
			if (!mayBeLocalNodeId.isPresent()) {
				pluginResult.populateExecFailedResult(LOCAL_NODE_ID_NOT_AVAILABLE_MSG);
				return pluginResult;
			}

			// A subsystem already in service means the provider works, so the per-host JTAPI login
			// is skipped and no host metadata is added.
			boolean isJtapiSubsystemUp = isSubsystemUp("Unified CM Telephony Subsystem", mayBeLocalNodeId.get());
			if (isJtapiSubsystemUp) {
				pluginResult.populateOkResult();
				return pluginResult;
			}
			jtapiProviderCredentials = fetchProviderCredentials(JTAPI_PROVIDER_NAME, mayBeLocalNodeId.get());
			verifyProviderConfiguration(JTAPI_PROVIDER_NAME);
		} catch (HealthCheckException e) {
			if (e.getConsoleMessage().equals(e.getMessage())) {
				pluginResult.populateExecFailedResult(e.getMessage());
			} else {
				pluginResult.populateNotOkResult(e.getMessage(), e.getConsoleMessage());
			}
		} catch (Throwable e) {
			pluginResult.populateExecFailedResult(e.toString());
		}
		return pluginResult;
	}

	/**
	 * Picks the Telephony or RmCm config name, reads the first entry of that stored configuration
	 * and builds the login and host list from it. Throws HealthCheckException when the
	 * configuration is absent or empty, or has no Unified CM hosts for this node.
	 */
	protected ProviderCredentials fetchProviderCredentials(String providerName, String localNodeId) throws HealthCheckException {
		String configName = providerName.equals(JTAPI_PROVIDER_NAME) ?
				"com.cisco.crs.jtapi.JTAPIProviderConfig" :
				"com.cisco.crs.rmcm.IAQJtapiProviderConfig";
		Optional<String> mayBeJtapiProvideCfg = ConfigUtil.getAllConfigs(configName);
		if (!mayBeJtapiProvideCfg.isPresent()) {
			// Once initial admin setup is done, the missing config is thrown with a single
			// message, which execute reports as exec-failed; before setup it carries a separate
			// console message, which execute reports as NOT OK.
			if (ConfigUtil.isInitialAppAdminConfigDone()) {
				throw new HealthCheckException(String.format(PROVIDER_CONFIG_NOT_FOUND_ERR_MSG, providerName));
			}
			throw new HealthCheckException(String.format(PROVIDER_CONFIG_NOT_FOUND_ERR_MSG, providerName),
					String.format(PROVIDER_CONFIG_NOT_FOUND_MSG, providerName, providerName));
		}

		// Only element 0 of the array is used; an empty array is rejected just below.
		JsonArray jtapiProviderCfg = new JsonParser().parse(mayBeJtapiProvideCfg.get()).getAsJsonArray();
		if (jtapiProviderCfg.size() == 0) {
			throw new HealthCheckException(String.format(PROVIDER_CONFIG_EMPTY_ERR_MSG, providerName));
		}
		JsonObject jtpaiProviderObj = jtapiProviderCfg.get(0).getAsJsonObject();

		String nodeSpecificDataKey =providerName.equals(JTAPI_PROVIDER_NAME) ?
				"nodeSpecificData" :
				"nodeSpecificData";
		String callManagerHostKey =providerName.equals(JTAPI_PROVIDER_NAME) ?
				"callmanager" :
				"callmanager";
		String[] ccmHosts = ConfigUtil.getCCMHosts(jtpaiProviderObj, nodeSpecificDataKey, callManagerHostKey, true);
		if (ccmHosts.length == 0) {
			throw new HealthCheckException(String.format(PROVIDER_CONFIG_NOT_FOUND_IN_HAOWAN_ERR_MSG, providerName));
		}

		String jtapiUsername, jtapiPassword = "";
		if (providerName.equals(JTAPI_PROVIDER_NAME)) {
			// Telephony logins are per node: userid "ccxuser" on node "2" gives "ccxuser_2", and
			// the stored password is decrypted first.
			jtapiUsername = jtpaiProviderObj.get("userid").getAsString() + "_" + localNodeId;
			jtapiPassword = PasswordUtils.decryptPassword(jtpaiProviderObj.get("password").getAsString());
		} else {
			// RmCm uses the stored userid and password as they are, with no node suffix and no
			// decryption.
			jtapiUsername = jtpaiProviderObj.get("userid").getAsString();
			jtapiPassword = jtpaiProviderObj.get("password").getAsString();
		}

		return new ProviderCredentials(jtapiUsername, jtapiPassword, ccmHosts);
	}

	/**
	 * Tries every host and records each outcome. It sets OK for Telephony when any host reports in
	 * service; otherwise it sets exec-failed or NOT OK from the first collected messages. Returns
	 * whether any host was in service.
	 */
	protected boolean verifyProviderConfiguration(String providerName) {
		boolean jtapiProviderInServiceResult = false;
		for (String ccmHost : jtapiProviderCredentials.getProviderHosts()) {
			// The call comes before the || so it runs for every host, even after one succeeds, and
			// every host lands in the status list.
			jtapiProviderInServiceResult = isJtapiProviderInService(ccmHost, providerName) || jtapiProviderInServiceResult;
		}

		if (jtapiProviderInServiceResult) {
			// For RmCm a success leaves the result unset here, because execute in RmCmConfigPlugin
			// follows up with the role check that sets it.
			if (providerName.equals(JTAPI_PROVIDER_NAME)) {
				pluginResult.populateOkResult();
			}
		} else if (!mayBeFirstAssertionMsg.isPresent()) {
			pluginResult.populateExecFailedResult(mayBeFirstErrorMsg.get());
		} else {
			pluginResult.populateNotOkResult(mayBeFirstErrorMsg.get(), mayBeFirstAssertionMsg.get());
		}
		// Host statuses are stored under a provider-specific key whether the check succeeded or
		// failed.
		String hostsKey = providerName.equals(JTAPI_PROVIDER_NAME) ? JTAPI_HOSTS_METADATA_KEY : RMCM_HOSTS_METADATA_KEY;
		pluginResult.addMetadata(hostsKey, jtapiHostStatusList);
		return jtapiProviderInServiceResult;
	}

	/**
	 * Opens a JTAPI session to one host with the shared credentials and reports whether the
	 * provider In-Service event arrived. Try-with-resources closes the client on every path, and
	 * failures are recorded instead of thrown, so the caller's loop moves on to the next host.
	 */
	private boolean isJtapiProviderInService(String ccmHost, String providerName) {
		try (JtapiClient jtapiClient =
				 new JtapiClient(ccmHost, jtapiProviderCredentials.getProviderName(), jtapiProviderCredentials.getProviderPassword())) {
			if (jtapiClient.isProviderInServiceEventReceived()) {
				jtapiHostStatusList.add(getJtapiHostStatus(ccmHost, Constants.AssertionResult.OK.getValue()));
				return true;
			}
			populateExecFailedMsgs(String.format(PROVIDER_NOT_IN_SERVICE_MSG, providerName), ccmHost);
			return false;
		} catch (PlatformExceptionImpl e) {
			printError("Exception Occurred while checking if Jtapi Provider is In-Service", e);
			populateKnownExceptionMsgs(e, ccmHost, providerName);
		} catch (Exception e) {
			printError("Exception Occurred while checking if Jtapi Provider is In-Service", e);
			populateExecFailedMsgs(e.getMessage(), ccmHost);
		}
		return false;
	}

	/**
	 * Maps the exception's error code to an assertion message, keeps the first error and first
	 * assertion seen, and adds the host with the exception text as its status. A code not listed
	 * leaves the assertion empty, so it adds only to the error.
	 */
	private void populateKnownExceptionMsgs(PlatformExceptionImpl e, String ccmHost, String providerName) {
		String assertionMsg = "";
		switch (e.getErrorCode()) {
		case -559038737:
			assertionMsg = CCM_NOT_REACHABLE_MSG;
			break;

		case -1932787617:
			assertionMsg = String.format(USER_NOT_HAVING_CTIENABLED_ROLE_MSG, providerName);
			break;

		case -1932787616:
			// The wording depends on the provider; the Telephony text speaks of a user prefix,
			// matching the node suffix added to its login.
			assertionMsg = JTAPI_PROVIDER_NAME.equals(providerName) ? UNAUTHORIZED_JTAPI_USER_MSG : UNAUTHORIZED_RMCM_USER_MSG;
			break;

		case -1932787425:
			assertionMsg = String.format(LOCKED_PROVIDER_USER_MSG, providerName);
			break;

		default:
			break;
		}

		if (!mayBeFirstErrorMsg.isPresent()) {
			mayBeFirstErrorMsg = Optional.of(e.getMessage());
		}

		if (!assertionMsg.isEmpty() && !mayBeFirstAssertionMsg.isPresent()) {
			mayBeFirstAssertionMsg = Optional.of(assertionMsg);
		}
		jtapiHostStatusList.add(getJtapiHostStatus(ccmHost, e.getMessage()));
	}

	/**
	 * Records a failure that has no mapped assertion: keeps the first error text and adds the host
	 * with that text as its status.
	 */
	private void populateExecFailedMsgs(String errMsg, String ccmHost) {
		if (!mayBeFirstErrorMsg.isPresent()) {
			mayBeFirstErrorMsg = Optional.of(errMsg);
		}
		jtapiHostStatusList.add(getJtapiHostStatus(ccmHost, errMsg));
	}

	private Map<String, String> getJtapiHostStatus(String hostname, String status) {
		Map<String, String> jtapiHostStatusMap = Maps.newHashMap();
		jtapiHostStatusMap.put("hostname", hostname);
		jtapiHostStatusMap.put("status", status);
		return jtapiHostStatusMap;
	}

	/**
	 * Queries the local engine config HTTPS endpoint and returns true only when the named
	 * subsystem on this node is "IN SERVICE" or "PARTIAL SERVICE". A non-200 response, an
	 * IOException, or a missing node or subsystem all give false.
	 */
	protected boolean isSubsystemUp(String subsystemName, String localNodeId) {
		HttpsURLConnection conn = null;
		try {
			URL url = new URL("https", "localhost", ConfigAttributes.ENGINECONFIG_PORT, "/engineconfig/systeminfo?withSubsystems");
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setReadTimeout(ConfigAttributes.SYSTEMINFO_CONN_TIMEOUT_IN_MILLIS);

			if (conn.getResponseCode() != 200) {
				System.err.println("SystemInfo API did not return 200 OK response code");
				// The error body is printed to stderr only for diagnosis; the method then reports
				// the subsystem as down.
				String errorResponse = IOUtils.toString(conn.getErrorStream());
				System.err.println(errorResponse);
				return false;
			}

			String response = IOUtils.toString(conn.getInputStream());
			Optional<String> subsystemStatus = getSubsystemStatus(subsystemName, response, localNodeId);
			if (subsystemStatus.isPresent()) {
				return "IN SERVICE".equals(subsystemStatus.get()) ||
						"PARTIAL SERVICE".equals(subsystemStatus.get());
			}
			System.err.println(String.format("Didn't get the subsystem: %s status", subsystemName));
		} catch (IOException e) {
			System.err.println(String.format("Exception occurred while checking if Subsystem %s is UP", subsystemName));
			e.printStackTrace(System.err);
		} finally {
			// Disconnect runs on every exit, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return false;
	}

	/**
	 * Skips entries for other nodes or without a subsystems list, and returns the status of the
	 * first subsystem with the given name in the matching node entry. The result is absent when
	 * nothing matches.
	 */
	private Optional<String> getSubsystemStatus(String subsystemName, String response, String localNodeId) {
		JsonArray systemsInfo = new JsonParser().parse(response).getAsJsonArray();
		for (JsonElement systemInfo : systemsInfo) {
			JsonObject systemInfoObj = systemInfo.getAsJsonObject();
			boolean isLocalNodeObj = systemInfoObj.has("nodeId") &&
					localNodeId.equals(systemInfoObj.get("nodeId").getAsString());

			if (!isLocalNodeObj || !systemInfoObj.has("subsystems")) {
				continue;
			}

			JsonArray subsystems = systemInfoObj.get("subsystems").getAsJsonArray();
			for (JsonElement subsystem : subsystems) {
				JsonObject subsystemObj = subsystem.getAsJsonObject();
				if (subsystemObj.has("name") &&
						subsystemName.equals(subsystemObj.get("name").getAsString())) {
					return Optional.of(subsystemObj.get("status").getAsString());
				}
			}
		}
		return Optional.absent();
	}

	private void printError(String errMsg, Exception e) {
		System.err.println(errMsg);
		e.printStackTrace(System.err);
	}
}
