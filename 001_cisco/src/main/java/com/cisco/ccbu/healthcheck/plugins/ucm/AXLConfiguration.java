/*
 * Runs a health check that confirms the AXL settings held in configuration can reach at least one
 * Unified CM host. execute first has fetchAXLCredentials parse the stored configuration into a
 * username, password and host list, then has checkAXLConfigurations probe each host by asking it
 * for its version. Each probe appends a hostname/status entry to a shared list and records the
 * first error and the first user-facing assertion message it meets. These then decide whether the
 * result is OK, not OK or execution failed.
 */
package com.cisco.ccbu.healthcheck.plugins.ucm;

import com.cisco.ccbu.healthcheck.beans.AXLCredentials;
import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.AXLClient;
import com.cisco.ccbu.healthcheck.utils.AXLClientException;
import com.cisco.ccbu.healthcheck.utils.ConfigUtil;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.soap.SOAPException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AXLConfiguration implements HealthCheckPlugin {

    HealthCheckLogger log = HealthCheckLogger.getInstance(AXLConfiguration.class.getName());

    private final String AXL_CONFIG_NOT_FOUND_MSG = "Unable to get Unified CM AXL details. Verify the AXL configuration in Unified CCX.";
    private final String AXL_CONFIGURATION_DEFAULT_ERROR_MSG = "Invalid Unified CM AXL configuration in Unified CCX.";
    private final String CCM_NOT_REACHABLE_MSG = "Unable to connect to Unified CM. Verify the connectivity.";
    private final String CCM_CERTIFICATES_MISSING_MSG = "Unified CM certificates are either not available or incorrect.";
    private final String AXL_SERVICE_DOWN_MSG = "AXL service in Unified CM is down.";
    private final String USER_NOT_HAVING_AXL_ROLE_MSG = "The configured AXL user is not assigned with the AXL API Access role in Unified CM.";
    private final String UNAUTHORIZED_AXL_USER_MSG = "The configured AXL user's Username or Password is incorrect.";
    private final String CCM_CONFIG_NOT_FOUND_ERR_MSG = "Unified CM Configurations not found";
    private final String CCM_CONFIG_EMPTY_ERR_MSG = "Unified CM Configuration is empty";
    private final String CCM_CONFIG_NOT_FOUND_IN_HAOWAN_ERR_MSG = "Unable to fetch node specific Unified CM Configurations";

    private AXLCredentials axlCredentials;
    /**
     * Static, so every instance of this class shares one result, which execute replaces at the
     * start of each run.
     */
    private static PluginResult pluginResult;
    /**
     * Holds the first user-facing explanation from any host; later failures never overwrite it.
     */
    private Optional<String> mayBeFirstAssertionMsg = Optional.absent();
    /**
     * Holds the first raw error message seen across all hosts.
     */
    private Optional<String> mayBeFirstErrorMsg = Optional.absent();
    private List<Map<String, String>> ccmHostStatusList = Lists.newArrayList();

    @Override
    public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {

        pluginResult = new PluginResult();
        pluginResult.setPluginName(plugin.getName());
        pluginResult.setCategoryName(categoryName);

        // Any configuration problem raised while building credentials skips the probe and becomes
        // the result.
        try {

            axlCredentials = fetchAXLCredentials();
            pluginResult = checkAXLConfigurations();

        } catch (HealthCheckException e) {
            // An exception whose console text matches its message carries no separate user
            // explanation, so it is reported as an execution failure rather than a not-OK
            // assertion.
            if (e.getConsoleMessage().equals(e.getMessage())) {
                pluginResult.populateExecFailedResult(e.getMessage());
            } else {
                pluginResult.populateNotOkResult(e.getMessage(), e.getConsoleMessage());
            }
        }
        return pluginResult;
    }

    public AXLCredentials fetchAXLCredentials() throws HealthCheckException {

        // Fetch CCM Auth Config
        Optional<String> mayBeCCMConfig = ConfigUtil.getAllConfigs("com.cisco.crs.cluster.config.CCMAuthenticationConfig");

        if (!mayBeCCMConfig.isPresent()) {

            // A missing config is reported differently depending on whether the
            // initial app/admin configuration step has been completed.

            if (ConfigUtil.isInitialAppAdminConfigDone())
                throw new HealthCheckException(CCM_CONFIG_NOT_FOUND_ERR_MSG);
            else
                throw new HealthCheckException(CCM_CONFIG_NOT_FOUND_ERR_MSG, AXL_CONFIG_NOT_FOUND_MSG);

        }

        // The stored configuration is a JSON array; only its first element is used below.
        JsonArray ccmConfigs = new Gson().fromJson(mayBeCCMConfig.get(), JsonElement.class).getAsJsonArray();

        if (ccmConfigs.size() == 0)
            throw new HealthCheckException(CCM_CONFIG_EMPTY_ERR_MSG);

        JsonObject ccmConfigObj = ccmConfigs.get(0).getAsJsonObject();
        String[] axlHosts = ConfigUtil.getCCMHosts(ccmConfigObj, "nodeSpecificData", "ccmHost", false);

        // Without at least one host there is nothing to probe, so the check stops here.
        if (axlHosts.length == 0)
            throw new HealthCheckException(CCM_CONFIG_NOT_FOUND_IN_HAOWAN_ERR_MSG);

        String axlUsername = ccmConfigObj.get("axlUid").getAsString();
        String axlPassword = ccmConfigObj.get("axlPwd").getAsString();

        return new AXLCredentials(axlUsername, axlPassword, axlHosts);
    }

    private PluginResult checkAXLConfigurations() {

        boolean axlConnectivityOkResult = false;
        // The probe call comes before the OR so that every host is tried and listed, even after
        // one has already succeeded.
        for (String axlHost : axlCredentials.getAxlHosts()) {
            axlConnectivityOkResult = isAXLConnectivityOk(axlHost) || axlConnectivityOkResult;
        }

        // For example, if host A rejects the login with a 401 and host B answers, the result is
        // OK, yet the metadata still lists A with its error.
        if (axlConnectivityOkResult) {
            pluginResult.populateOkResult();
        } else if (!mayBeFirstAssertionMsg.isPresent()) {
            pluginResult.populateExecFailedResult(mayBeFirstErrorMsg.get());
        } else {
            pluginResult.populateNotOkResult(mayBeFirstErrorMsg.get(), mayBeFirstAssertionMsg.get());
        }

        pluginResult.addMetadata("AXL_Hosts", ccmHostStatusList);
        return pluginResult;
    }

    private boolean isAXLConnectivityOk(String axlHost) {

        // The client is opened per host and closed by try-with-resources whatever the outcome.
        try (AXLClient axlClient = new AXLClient(axlHost, axlCredentials.getAxlUsername(), axlCredentials.getAxlPassword())){

            // Fetching the version acts only as a connectivity and authorization probe; its value
            // is discarded.
            axlClient.getCCMVersion();

            ccmHostStatusList.add(getCCMHostStatus(axlHost, Constants.AssertionResult.OK.getValue()));
            return true;

        } catch (SOAPException se) {
            log.error(String.format("Exception occurred while checking AXL connectivity to axl host %s", axlHost), se);
            populateKnownExceptionMsgs(axlHost, se.getMessage(), getAssertionMsg(se));
        } catch (AXLClientException axle) {
            log.error(String.format("Exception occurred while checking AXL connectivity to axl host %s", axlHost), axle);
            populateKnownExceptionMsgs(axlHost, axle.getMessage(),
                    AXL_CONFIGURATION_DEFAULT_ERROR_MSG);
        } catch (Exception e) {
            log.error(String.format("Exception occurred while checking AXL connectivity to axl host %s", axlHost), e);
            if(!mayBeFirstErrorMsg.isPresent())
                mayBeFirstErrorMsg = Optional.fromNullable(e.getMessage());
            ccmHostStatusList.add(getCCMHostStatus(axlHost, e.getMessage()));
        }
        return false;
    }

    private String getAssertionMsg(SOAPException se) {
        String assertionMsg = AXL_CONFIGURATION_DEFAULT_ERROR_MSG;
        // indexOfType searches the whole cause chain for the type or its subclasses;
        // SocketTimeoutException is checked separately because it does not extend SocketException.
        if(ExceptionUtils.indexOfType(se, SocketException.class) != -1 ||
                ExceptionUtils.indexOfType(se ,SocketTimeoutException.class) != -1){
            assertionMsg = CCM_NOT_REACHABLE_MSG;
        } else {
            // Reached only when no socket error is present, so reachability problems take
            // precedence over certificate problems.
            if (ExceptionUtils.indexOfType(se, SSLHandshakeException.class) != -1)
                assertionMsg = CCM_CERTIFICATES_MISSING_MSG;
            else {
                // The HTTP status is recognised only by these substrings of the message; any other
                // text keeps the default invalid-configuration message.
                String exceptionMsg = se.getMessage();
                if (exceptionMsg.contains("401Unauthorized"))
                    assertionMsg = UNAUTHORIZED_AXL_USER_MSG;
                else if (exceptionMsg.contains("403Forbidden"))
                    assertionMsg = USER_NOT_HAVING_AXL_ROLE_MSG;
                else if (exceptionMsg.contains("404Not Found"))
                    assertionMsg = AXL_SERVICE_DOWN_MSG;
            }
        }
        return assertionMsg;
    }

    private void populateKnownExceptionMsgs(String axlHost, String errMsg, String assertionMsg) {
        // Keeping only the first message of each kind makes the earliest failing host decide the
        // text of a failed result.
        if(!mayBeFirstErrorMsg.isPresent())
            mayBeFirstErrorMsg = Optional.of(errMsg);
        if(!mayBeFirstAssertionMsg.isPresent())
            mayBeFirstAssertionMsg = Optional.of(assertionMsg);
        ccmHostStatusList.add(getCCMHostStatus(axlHost, errMsg));
    }

    /**
     * A new map is built per host so that each entry in the metadata list stays independent.
     */
    private Map<String, String> getCCMHostStatus(String hostname, String status) {
        Map<String, String> ccmHostStatusMap = Maps.newHashMap();
        ccmHostStatusMap.put("hostname", hostname);
        ccmHostStatusMap.put("status", status);
        return ccmHostStatusMap;
    }
}
