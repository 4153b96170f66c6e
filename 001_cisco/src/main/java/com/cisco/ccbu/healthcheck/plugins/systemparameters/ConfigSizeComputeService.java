/*
 * Loads a JSON table of named SQL queries from the classpath when constructed, then runs them over
 * a caller-owned JDBC connection to count configured entities. Plugins first call
 * validatePreConditions. They then call either getConfiguredSize for a single total or
 * getNonCompliantItems for per-item counts, and on a violation call decideAndGetAssertionMsg to
 * pick the message. Every lookup keys the table by the item name from ConfigLimitHolder, so that
 * name must exist in the JSON.
 */
package com.cisco.ccbu.healthcheck.plugins.systemparameters;

import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

public class ConfigSizeComputeService {
    /**
     * Maps each item name to its query and optional template; filled once in the constructor and
     * only read afterwards.
     */
    Map<String, ConfigQuery> sizingQueries;
    private HealthCheckLogger log = HealthCheckLogger.getInstance(ConfigSizeComputeService.class.getName());
    /**
     * A relative name, so getResourceAsStream resolves it inside this class's package.
     */
    private String CONFIG_LIMITS_JSON = "config_queries.json";

    public ConfigSizeComputeService() throws HealthCheckException {
        sizingQueries = buildSizingQueries();
    }

    public int getConfiguredSize(String configName, Connection connection) throws HealthCheckException {
        int configuredCount = -1;
        String queryEntry = sizingQueries.get(configName).getQuery();
        // Expects a one-column result, stored under configName. A negative count is rejected
        // below. If no row comes back, the map lacks the key and unboxing throws
        // NullPointerException.
        configuredCount = executeQuery(connection, configName, queryEntry).get(configName);
        if (configuredCount < 0) {
            throw new HealthCheckException("Item count not retrieved for :" + configName);
        }
        return configuredCount;
    }

    public HashMap<String, Integer> getNonCompliantItems(String configName, int maxLimit, Connection connection)
            throws HealthCheckException {
        String queryEntry = sizingQueries.get(configName).getQuery();
        // String.format fills the query's format specifiers with the limit, so a literal percent
        // sign in the SQL must be written as %%.
        return executeQuery(connection, configName, String.format(queryEntry, maxLimit));
    }

    /**
     * Closes the statement and result set but never the connection, which stays with the caller.
     * Both accepted shapes read a column labeled count. One column maps that count to the entity
     * name; two columns map the first column's text to it. Repeated keys keep the last row, and
     * zero rows give an empty map.
     */
    private HashMap<String, Integer> executeQuery(Connection connection, 
        String configEntityName, String configEntityQuery) throws HealthCheckException {
        HashMap<String, Integer> itemCountMaps = new HashMap<>();
        int columnsRetrieved;
        try (Statement stmt = connection.createStatement();
            ResultSet resultSet = stmt.executeQuery(configEntityQuery)) {
            columnsRetrieved = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                if (columnsRetrieved == 1) {
                    itemCountMaps.put(configEntityName, resultSet.getInt("count"));
                } else if (columnsRetrieved == 2) {
                    itemCountMaps.put(resultSet.getString(1), resultSet.getInt("count"));
                } else {
                    // Thrown inside the try, this is not an SQLException, so it propagates
                    // unchanged past the catch below.
                    throw new HealthCheckException(String.format(
                            "Limit check failed for %s as unexpected columns returned for query %s",
                            configEntityName, configEntityQuery));
                }

            }
            
            return itemCountMaps;
        } catch (SQLException e) {
            log.error(String.format("SQLException executing %s", configEntityName), e);
            throw new HealthCheckException(e, "Limit check failed for " + configEntityName);
        }
         
    }

    private Map<String, ConfigQuery> buildSizingQueries() throws HealthCheckException {
        Map<String, ConfigQuery> queries;
        // A missing resource gives a null stream; the resulting failure is caught below and
        // rethrown as HealthCheckException.
        try (InputStream in = getClass().getResourceAsStream(CONFIG_LIMITS_JSON);
                JsonReader reader = new JsonReader(new InputStreamReader(in));) {

            Type pluginQueryMap = new TypeToken<Map<String, ConfigQuery>>() {
            }.getType();
            queries = new Gson().fromJson(reader, pluginQueryMap);
        } catch (Exception e) {
            log.error("Unable to fetch SQL Queries from " + CONFIG_LIMITS_JSON + " ", e);
            throw new HealthCheckException(e, "Failed in getting the limit check queries");
        }

        return queries;
    }

    public void validatePreConditions(HashMap<String, String> thresholdLimits, PluginExecProperties execProps)
            throws HealthCheckException {
        if (!execProps.getLocalDB_CRAConnection().isPresent()) {
            throw new HealthCheckException("Error getting connection to CCX Database");
        }
        // Only emptiness is checked here; whether any key fits the OVA profile is checked later in
        // ConfigLimitHolder.
        if (thresholdLimits.size() < 1) {
            throw new HealthCheckException("Found no assertion items");
        }
    }

    public String decideAndGetAssertionMsg(String assertionMsg, ConfigLimitHolder configParam, String pluginName,
            int configuredSize, Set<String> exceededItems) {
        String violationMsg = sizingQueries.get(configParam.getConfigLimitParamName()).getViolationMessage();
        // Templates use ${name} placeholders. For example, "${pluginName} has ${configuredSize}
        // over ${thresholdLimit}" with plugin Teams, size 12 and limit 10 gives "Teams has 12 over
        // 10". A blank or absent template keeps the default message.
        if (StringUtils.isNotBlank(violationMsg)) {
            Map<String, String> fillerData = new HashMap<>();
            fillerData.put("pluginName", pluginName);
            fillerData.put("thresholdLimit", String.valueOf(configParam.getConfigLimitParamValue()));
            fillerData.put("configuredSize", String.valueOf(configuredSize));
            fillerData.put("exceededItems", StringUtils.join(exceededItems, ", "));
            assertionMsg = StrSubstitutor.replace(violationMsg, fillerData);
        }
        return assertionMsg;
    }
}
