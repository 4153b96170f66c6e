/*
 * Resolves, from a plugin's assertion map, the one threshold that applies to the current OVA
 * profile. It keeps the entry's key, with the profile suffix removed, as the item name and parses
 * the entry's value as an int limit. Both plugins in this package build it after validating
 * preconditions and pass its name and limit to the query service.
 */
package com.cisco.ccbu.healthcheck.plugins.systemparameters;

import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

import java.util.HashMap;
import java.util.Map;

public class ConfigLimitHolder {
    HealthCheckLogger log = HealthCheckLogger.getInstance(ConfigLimitHolder.class.getName());
    //Limit configurations
    private String configLimitParamName;
    private int configLimitParamValue;

    /**
     * Any failure, including no key matching the profile or a value that is not a number, surfaces
     * as one generic HealthCheckException.
     */
    ConfigLimitHolder(HashMap<String, String> thresholdLimits, String ovaType) throws HealthCheckException {
        try {
            Map.Entry<String, String> configLimitParamMap = getOVABasedLimit(thresholdLimits, ovaType);
            // split treats its argument as a regex, so for key "agents_small" and profile "small"
            // the first piece, "agents", becomes the item name.
            this.configLimitParamName = configLimitParamMap.getKey().split("_" + ovaType)[0];
            this.configLimitParamValue = Integer.parseInt(configLimitParamMap.getValue());
        } catch (Exception e) {
            log.error("Failed in getting threshold parameters for the configuration item", e);
            throw new HealthCheckException("Found invalid configuration threshold parameter");
        }
    }

    private Map.Entry<String, String> getOVABasedLimit(HashMap<String, String> thresholdLimits, String ovaSuffix) throws HealthCheckException {
        String logMethodName = "getOVABasedLimit - ";
        for (Map.Entry<String, String> eachLimit : thresholdLimits.entrySet()) {
            // Only the suffix is matched; when several keys end with it, the one returned follows
            // HashMap iteration order.
            if (eachLimit.getKey().endsWith(ovaSuffix)) {
                return eachLimit;
            }
        }
        log.error(logMethodName + "No matching threshold item found for the OVA type");
        throw new HealthCheckException("No matching threshold item found for the OVA type");
    }

    public HealthCheckLogger getLog() {
        return log;
    }

    public String getConfigLimitParamName() {
        return configLimitParamName;
    }

    public int getConfigLimitParamValue() {
        return configLimitParamValue;
    }
}
