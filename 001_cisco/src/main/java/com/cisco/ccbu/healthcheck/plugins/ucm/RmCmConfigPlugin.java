/*
 * Reuses JTAPIConfigPlugin's credential loading, subsystem check and per-host JTAPI login for the
 * RmCm provider. Once the provider is known to be up, it checks through AXL that the provider's
 * application user holds three required CTI roles. The role check sets the final result when the
 * provider is up; otherwise the failure set by verifyProviderConfiguration stands.
 */
package com.cisco.ccbu.healthcheck.plugins.ucm;

import com.cisco.ccbu.healthcheck.beans.AXLCredentials;
import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.utils.AXLClient;
import com.cisco.ccbu.healthcheck.utils.AXLClientException;
import com.cisco.ccbu.healthcheck.utils.ClusterUtil;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class RmCmConfigPlugin extends JTAPIConfigPlugin {
	private final String LOCAL_NODE_ID_NOT_AVAILABLE_MSG = "Unable to get local node Id";
	private final String RMCM_PROVDER_NAME = "RmCm";
	private final String MISSING_RMCM_USER_ROLES_MSG = "The configured RmCm Provider is not assigned with the following roles in Unified CM: %s";
	private final String CCM_CONFIG_NOT_FOUND_ERR_MSG = "Unable to get RmCm Provider roles, Unified CM Configurations not found";
	private final String RMCM_USER_ROLES_NOT_AVAILABLE = "Unable to get RmCm Provider roles";

	/**
	 * All three roles must be present; roles are compared by exact name.
	 */
	private final Set<String> expectedRmCmUserRoles = Sets.newHashSet("Standard CTI Allow Call Monitoring",
																	  "Standard CTI Allow Call Recording",
																	  "Standard CTI Allow Control of Phones supporting Connected Xfer and conf");

	@Override
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		try {
			pluginResult = new PluginResult();
			pluginResult.setPluginName(plugin.getName());
			pluginResult.setCategoryName(categoryName);

			Optional<String> mayBeLocalNodeId = ClusterUtil.getLocalNodeId(true);
			if (!mayBeLocalNodeId.isPresent()) {
				pluginResult.populateExecFailedResult(LOCAL_NODE_ID_NOT_AVAILABLE_MSG);
				return pluginResult;
			}

			// Unlike the Telephony plugin, credentials are loaded before the subsystem check,
			// because the role lookup needs the provider user id even when the subsystem is up.
			jtapiProviderCredentials = fetchProviderCredentials(RMCM_PROVDER_NAME, mayBeLocalNodeId.get());
			// If the RmCm subsystem is in service, the || skips the per-host JTAPI login, so no
			// RmCm host metadata is added.
			boolean isJtapiProviderInService = isSubsystemUp("RmCm Subsystem", mayBeLocalNodeId.get()) ||
												verifyProviderConfiguration(RMCM_PROVDER_NAME);
			// When this is false, verifyProviderConfiguration has already set the failure result
			// and the roles are not checked.
			if (isJtapiProviderInService) {
				checkRmCmUserRoles();
			}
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
	 * Compares the provider's roles in Unified CM with the expected set. For example, a user
	 * holding only the monitoring and recording roles is missing the transfer and conference role,
	 * which gives NOT OK with that name in the message and in the metadata.
	 */
	private void checkRmCmUserRoles() {
		try {
			AXLCredentials axlCredentials = new AXLConfiguration().fetchAXLCredentials();
			Set<String> rmcmUserRolesInCCM = getRmCmUserRoles(axlCredentials);
			// An empty set covers both every AXL host failing and a user with no roles; both are
			// reported as unavailable.
			if (rmcmUserRolesInCCM.size() == 0) {
				pluginResult.populateExecFailedResult(RMCM_USER_ROLES_NOT_AVAILABLE);
				return;
			}

			Set<String> missingRmCmUserRolesSet = Sets.difference(expectedRmCmUserRoles, rmcmUserRolesInCCM);
			if (missingRmCmUserRolesSet.size() != 0) {
				// The set comes from hash sets, so the order of names in the joined string is not
				// fixed.
				String missingRmCmUserRoles = StringUtils.join(missingRmCmUserRolesSet, ",");
				pluginResult.populateNotOkResult(String.format(MISSING_RMCM_USER_ROLES_MSG, missingRmCmUserRoles),
						String.format(MISSING_RMCM_USER_ROLES_MSG, missingRmCmUserRoles));
				pluginResult.getMetadata().put("missingRmCmUserRoles", missingRmCmUserRoles);
				return;
			}

			pluginResult.populateOkResult();
		} catch (HealthCheckException e) {
			pluginResult.populateExecFailedResult(CCM_CONFIG_NOT_FOUND_ERR_MSG);
		}
	}

	/**
	 * Tries each AXL host in order and returns the roles from the first one that answers; each
	 * failure is logged and the next host is tried.
	 */
	private Set<String> getRmCmUserRoles(AXLCredentials axlCredentials) throws HealthCheckException {
		for (String axlHost : axlCredentials.getAxlHosts()) {
			try (AXLClient axlClient = new AXLClient(axlHost, axlCredentials.getAxlUsername(),
					axlCredentials.getAxlPassword())) {
				return axlClient.getAppUserRoles(jtapiProviderCredentials.getProviderName());
			} catch (HealthCheckException | AXLClientException e) {
				System.err.println(String.format("Exception occurred while fetching roles for rmcm user %s",
						jtapiProviderCredentials.getProviderName()));
				e.printStackTrace(System.err);
			}
		}
		return Sets.newHashSet();
	}
}
