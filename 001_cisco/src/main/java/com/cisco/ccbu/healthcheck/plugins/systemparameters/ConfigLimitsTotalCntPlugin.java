/*
 * Runs a total-count configuration limit check. After the same precondition and profile-limit
 * steps as the per-item check, it runs the item's count query and compares the single count
 * against the limit. A count at or below the limit gives an OK result. A higher count gives a NOT
 * OK result, whose message may come from the item's violation template. Errors become an
 * exec-failed result.
 */
package com.cisco.ccbu.healthcheck.plugins.systemparameters;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

import java.util.HashMap;

public class ConfigLimitsTotalCntPlugin implements HealthCheckPlugin {
	HealthCheckLogger log = HealthCheckLogger.getInstance(ConfigLimitsTotalCntPlugin.class.getName());

	@Override
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		String logMethodName = "execute - ";
		PluginResult pluginResult = new PluginResult();
		try {
	        ConfigSizeComputeService cfgSizeComputeService = new ConfigSizeComputeService();
            HashMap<String, String> thresholdLimits = plugin.getAssertions();
            cfgSizeComputeService.validatePreConditions(thresholdLimits, execProps);
            ConfigLimitHolder configParam = new ConfigLimitHolder(thresholdLimits, execProps.getOvaProfileType());
             
            // getting configured count & validating it with thresholds
            int configuredSize = cfgSizeComputeService.getConfiguredSize(configParam.getConfigLimitParamName(), execProps.getLocalDB_CRAConnection().get());
			// Equality passes: with a limit of 300, a count of 300 is OK and 301 is not.
			if (configuredSize <= configParam.getConfigLimitParamValue()) {
				log.info(String.format("%sConfigured entities are with in limits for %s : Capacity:%s - Configured Size:%s",
				                logMethodName, configParam.getConfigLimitParamName(), configParam.getConfigLimitParamValue(), configuredSize));
				pluginResult.populateOkResult();
				
			} else {
			    
				String assertionMsg = String.format("%s configured(%d) is beyond limit(%d).",
		                plugin.getName(), configuredSize, configParam.getConfigLimitParamValue());
				log.error(logMethodName + assertionMsg);
				// A total count has no item names, so null is passed and the exceededItems filler
				// ends up null.
				assertionMsg = cfgSizeComputeService.decideAndGetAssertionMsg(assertionMsg, configParam, plugin.getName(), configuredSize, null);
		        pluginResult.populateNotOkResult(
		                String.format("Configuration limit violated: Capacity:%d - Configured Size:%d.",
                        configParam.getConfigLimitParamValue(), configuredSize), assertionMsg); 
			}
			// Set only when the count was obtained; an exception skips it.
			pluginResult.addMetadata("configuredSize", configuredSize);

		} catch (HealthCheckException e) {
            log.error("Failed in getting configured size", e);
            pluginResult.populateExecFailedResult(e.getConsoleMessage());
        } catch (Exception e) {
            log.error(String.format("Failed executing plugin %s", plugin.getName()), e);
            pluginResult.populateExecFailedResult(e.getMessage());
        }

		return pluginResult;
	}
}
