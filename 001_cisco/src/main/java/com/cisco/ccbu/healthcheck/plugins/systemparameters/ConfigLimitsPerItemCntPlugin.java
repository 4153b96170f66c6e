/*
 * Runs a per-item configuration limit check. It loads the sizing queries, checks that a database
 * connection and at least one assertion exist, resolves the limit for the current OVA profile, and
 * runs the item's query with that limit filled in. Each row the query returns counts as an item
 * over the limit. No rows gives an OK result; otherwise the result is NOT OK and names the items.
 * Failures become an exec-failed result instead of propagating.
 */
package com.cisco.ccbu.healthcheck.plugins.systemparameters;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ConfigLimitsPerItemCntPlugin implements HealthCheckPlugin {
    HealthCheckLogger log = HealthCheckLogger.getInstance(ConfigLimitsPerItemCntPlugin.class.getName());

    @Override
    public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
        String logMethodName = "execute - ";
        PluginResult pluginResult = new PluginResult();
        try {

            ConfigSizeComputeService cfgSizeComputeService = new ConfigSizeComputeService();
            HashMap<String, String> thresholdLimits = plugin.getAssertions();
            // Must run before the get() on the connection below, which relies on this presence
            // check.
            cfgSizeComputeService.validatePreConditions(thresholdLimits, execProps);
            ConfigLimitHolder configParam = new ConfigLimitHolder(thresholdLimits, execProps.getOvaProfileType());

            // getting the count of config entity whose count breaches the limit
            HashMap<String, Integer> nonCompliantItems = cfgSizeComputeService.getNonCompliantItems(configParam.getConfigLimitParamName(),
                    configParam.getConfigLimitParamValue(), execProps.getLocalDB_CRAConnection().get());
            // The query decides which rows come back, so the map's size is the count of over-limit
            // items; rows sharing a name collapse into one key.
            int countAboveThreshold = nonCompliantItems.size();

            if (countAboveThreshold < 1) {
                log.info(String.format("%sConfigured entities are with in limits of :%d", logMethodName, configParam.getConfigLimitParamValue()));
                pluginResult.populateOkResult();
            } else {
                // assertion error message
                String assertionMsg = String.format("Violated threshold limit(%d) : %s.", configParam.getConfigLimitParamValue(),
                        StringUtils.join(nonCompliantItems.keySet(), ", "));
                log.error(logMethodName + assertionMsg);
                // A non-blank violation template for this item replaces the default message, with
                // configuredSize bound to the number of offending items.
                assertionMsg = cfgSizeComputeService.decideAndGetAssertionMsg(assertionMsg, configParam, plugin.getName(),
                        nonCompliantItems.size(), nonCompliantItems.keySet());

                pluginResult.populateNotOkResult(String.format("%d configured beyond limit.", countAboveThreshold),
                        assertionMsg);
            }
            // Recorded in both branches, but skipped when an exception is caught.
            pluginResult.addMetadata("nonCompliantItemsCount", countAboveThreshold);

        } catch (HealthCheckException e) {
            log.error("Failed in getting configured size", e);
            // HealthCheckException carries its own console text; other exceptions fall back to
            // getMessage(), which can be null.
            pluginResult.populateExecFailedResult(e.getConsoleMessage());
        } catch (Exception e) {
            log.error(String.format("Failed executing plugin %s", plugin.getName()), e);
            pluginResult.populateExecFailedResult(e.getMessage());
        }

        return pluginResult;
    }

}
