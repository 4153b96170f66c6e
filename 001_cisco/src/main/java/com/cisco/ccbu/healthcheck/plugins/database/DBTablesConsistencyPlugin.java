/*
 * Checks that CCX database tables agree across the nodes of a cluster and reports the outcome as a
 * plugin result. execute first rules out single-node and broken node counts and requires both
 * local and remote CRA connections. executeConsistencyChecks then loads the table query list from
 * the db_tables.json resource and hands it, with the execution properties, to
 * DBTablesSyncCheckService. It turns the returned row counts and out-of-sync lists into OK, not-OK
 * or exec-failed. Any exception raised on this path is turned into an exec-failed result.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DBTablesConsistencyPlugin implements HealthCheckPlugin {

	HealthCheckLogger log = HealthCheckLogger.getInstance(DBTablesConsistencyPlugin.class.getName());

	/**
	 * Executes the plugin to get the health status of DB tables consistency
	 * 
	 * @param categoryName - not used
	 * @param plugin - the plugin
	 * @param execProps Plugin execution properties
	 * @return PluginResult - DB tables consistency status
	 */
	@Override
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		PluginResult pluginResult = new PluginResult();
		String logMethodName = "execute - ";

		try {
			int numOfNodes = execProps.getNumberOfNodes();
			if (log.isInfoEnabled()) {
				log.info(String.format("%s No. of nodes in the cluster: %d", logMethodName, numOfNodes));
			}

			// A one-node cluster has nothing to compare, so it returns NA before any connection is
			// checked.
			if (numOfNodes == 1) {
				pluginResult.populateNAResult("This is a single node setup");
				return pluginResult;
			}

			// After the single-node case, this only catches zero or negative counts, which are
			// treated as a failure to read the cluster configuration.
			if (numOfNodes <= 1) {
				log.error(String.format("%sError in number of nodes retrieved : %d", logMethodName, numOfNodes));
				throw new HealthCheckException("Failed to retrieve node configuration of the cluster");
			}

			// The comparison needs both the local and the remote connection, so either one being
			// absent fails the run before the sync service is created.
			if (!execProps.getLocalDB_CRAConnection().isPresent() || !execProps.getRemoteDB_CRAConnection().isPresent()) {
				throw new HealthCheckException("Error getting connection to CCX Database");
			}

			pluginResult = executeConsistencyChecks(pluginResult, execProps);

		} catch (HealthCheckException e) {
			log.error(String.format("%s Failed in getting table consistency details", logMethodName), e);
			pluginResult.populateExecFailedResult(e.getConsoleMessage());
		} catch (Exception e) {
			log.error(String.format("%s Failed executing plugin %s", logMethodName, plugin.getName()), e);
			// The generic failure path reports a fixed text, including the "execute - " label and
			// plugin name, instead of the exception's own message.
			pluginResult.populateExecFailedResult(String.format("%s Failed executing plugin %s", logMethodName, plugin.getName()));
		}

		return pluginResult;
	}

	/**
	 * Executes table consistency checks
	 * 
	 * @param pluginResult - the default plugin result
	 * @param execProps Plugin execution properties
	 * @return PluginResult with DB table consistency details
	 * @throws HealthCheckException
	 */
	private PluginResult executeConsistencyChecks(PluginResult pluginResult, PluginExecProperties execProps) throws HealthCheckException {
		String logMethodName = "executeConsistencyChecks - ";

		DBTablesSyncCheckService syncService = new DBTablesSyncCheckService();
		JsonArray cdsTableQueries = getCfgTablesRowCntQueries();
		TableConsistencyDetails consistencyDetails = syncService.executeTableConsistencyChecks(cdsTableQueries, execProps);
		List<TableInfo> tableRowCounts = consistencyDetails.getTableRowCountsDetails();
		List<String> tablesOutOfSync = consistencyDetails.getTableRowsOutOfSync();
		List<String> configIDsOutOfSync = consistencyDetails.getConfigSeedTableIDsOutOfSync();
		
		// Row counts are attached before the completeness check, so they remain in the result even
		// when it is marked exec-failed.
		pluginResult.addMetadata("tableRowCounts", tableRowCounts);

		// Completeness is judged only by the first TableInfo entry. With 20 queries in
		// db_tables.json and 19 details there, the run is marked exec-failed and no sync verdict
		// is given.
		if (tableRowCounts.get(0).getDetails().size() != cdsTableQueries.size()) {
			log.error(String.format("%s One or more table row counts are not found. Failed to execute queries.", logMethodName));
			pluginResult.populateExecFailedResult("Failed to get one or more table details");
			return pluginResult;
		}

		// OK requires both the table list and the configseed ID list to be empty. Otherwise the
		// not-OK message is built from whichever lists are non-empty.
		if ((tablesOutOfSync.size() == 0) && (configIDsOutOfSync.size() == 0)) {
			pluginResult.populateOkResult();
		} else {
			StringBuilder assertionMsg = new StringBuilder();

			if (tablesOutOfSync.size() > 0) {
				assertionMsg.append(String.format("DB table(s) out of sync: %s",
						StringUtils.join(tablesOutOfSync.toArray(), ", ")));
				pluginResult.addMetadata("tablesOutOfSync", tablesOutOfSync);
			}

			if (configIDsOutOfSync.size() > 0) {
				// The line break and indent are added only when the table message already exists,
				// so a configseed-only result starts without a separator.
				if ((assertionMsg.length()) > 0) {
					assertionMsg.append(String.format("%s\t\t\t ", System.lineSeparator()));
				}
				assertionMsg.append(String.format("ID in configseed table out of sync: %s",
						StringUtils.join(configIDsOutOfSync.toArray(), ", ")));
				pluginResult.addMetadata("configSeedIDsOutOfSync", configIDsOutOfSync);
				// Only configseed mismatches carry an extra detail object beyond the ID list.
				pluginResult.addMetadata("configSeedOutOfSyncDetails", consistencyDetails.getConfigSeedOutOfSyncDetails());
			}
			pluginResult.populateNotOkResult("Table details not in sync", assertionMsg.toString());
		}

		return pluginResult;
	}

	/**
	 * Builds the list of tables to execute the queries
	 * 
	 * @return Tables to check
	 * @throws HealthCheckException
	 */
	private JsonArray getCfgTablesRowCntQueries() throws HealthCheckException {
		String logMethodName = "getCfgTablesRowCntQueries - ";

		// The resource name is relative, so it is looked up in this class's package on the
		// classpath.
		try (InputStream in = getClass().getResourceAsStream("db_tables.json");
		     JsonReader reader = new JsonReader(new InputStreamReader(in))) {

			return new Gson().fromJson(reader, JsonArray.class);

		} catch (Exception e) {
			log.error(logMethodName + "Failed to retrieve database tables list", e);
			// Any failure opening or parsing the resource, including an absent one, is wrapped so
			// that execute reports it as an exec-failed result.
			throw new HealthCheckException(e, "Failed to retrieve database tables list");
		}
	}
}
