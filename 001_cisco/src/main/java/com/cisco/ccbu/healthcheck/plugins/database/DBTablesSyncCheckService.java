/*
 * Compares this node's database with the remote node's and collects the tables that differ into
 * one TableConsistencyDetails result. executeTableConsistencyChecks requires a remote hostname
 * first. It then runs two checks in order: row counts for each query in the supplied JSON array,
 * run on both CRA connections, and a comparison of configseed ids table by table. Both checks
 * write into the consistencyDetails field, which each call replaces before the checks start and
 * returns at the end. Any exception from either check is wrapped in a HealthCheckException, so a
 * caller gets the findings of both checks or none.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.DatabaseUtility;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.gson.JsonArray;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DBTablesSyncCheckService {
	HealthCheckLogger log = HealthCheckLogger.getInstance(DBTablesSyncCheckService.class.getName());

	/**
	 * Result being built by the current call; the private checks add to it instead of returning
	 * their findings.
	 */
	private TableConsistencyDetails consistencyDetails;

	/**
	 * Each element of cdsTableQueries must be an object with string members query and tableName.
	 * The query must yield a count in the first column of its first row, and tableName is the
	 * label reported for it.
	 */
	public TableConsistencyDetails executeTableConsistencyChecks(JsonArray cdsTableQueries, PluginExecProperties execProps)
			throws HealthCheckException {
		final String logMethodName = "executeTableConsistencyChecks - ";

		if (!execProps.getRemoteHostname().isPresent()) {
			log.error(String.format("%s Failed in getting remote hostname", logMethodName));
			throw new HealthCheckException("Error in getting remote hostname");
		}

		if (log.isInfoEnabled()) {
			log.info(String.format("%s Local Hostname: %s, Remote Hostname: %s", logMethodName,
					Constants.UCCX_HOSTNAME, execProps.getRemoteHostname().get()));
		}

		consistencyDetails = new TableConsistencyDetails();

		// Row counts run first; if the configseed query then fails, the row count findings are
		// dropped too, because nothing is returned.
		try {
			checkCDSTableRowCounts(execProps, cdsTableQueries);
			checkConfigSeedTableContents(execProps);
		} catch (Exception e) {
			log.error(String.format("%s Failed in getting table details", logMethodName));
			throw new HealthCheckException(e, "Error while getting CDS tables' details");
		}

		return consistencyDetails;
	}

	/**
	 * A SQLException on one table is logged, that table is left out of both host maps and the
	 * out-of-sync list, and the loop goes on. Other exceptions, such as a missing JSON member, end
	 * the whole check.
	 */
	private void checkCDSTableRowCounts(PluginExecProperties execProps, JsonArray cdsTablesQry) {
		final String logMethodName = "checkCDSTableRowCounts - ";

		TableInfo localRowCounts = new TableInfo(Constants.UCCX_HOSTNAME);
		TableInfo remoteRowCounts = new TableInfo(execProps.getRemoteHostname().get());

		int numTables = cdsTablesQry.size();
		if (log.isInfoEnabled()) {
			log.info(String.format("%s No. of tables being checked: %s ", logMethodName, numTables));
		}

		for (int i = 0; i < numTables; i++) {
			String countQuery = cdsTablesQry.get(i).getAsJsonObject().get("query").getAsString();
			String tableName = cdsTablesQry.get(i).getAsJsonObject().get("tableName").getAsString();
			int localRowCount = 0;
			int remoteRowCount = 0;

			try {
				localRowCount = getRowsCount(execProps.getLocalDB_CRAConnection().get(), countQuery);
				remoteRowCount = getRowsCount(execProps.getRemoteDB_CRAConnection().get(), countQuery);
				if (log.isDebugEnabled()) {
					log.debug(String.format("%sTable - %s, Result - %d : %d", logMethodName, tableName, localRowCount,
							remoteRowCount));
				}

				localRowCounts.addTableDetails(tableName, localRowCount);
				remoteRowCounts.addTableDetails(tableName, remoteRowCount);
				// Example: 120 local rows against 118 remote rows lists the table as out of sync;
				// both counts are kept in the host maps either way.
				if (localRowCount != remoteRowCount) {
					consistencyDetails.addTableRowsOutOfSync(tableName);
				}
			} catch (SQLException e) {
				log.error(String.format("%s SQLException in executing '%s':%s", logMethodName, countQuery,
						e.getSQLState()), e);
			}
		}

		// Local is added before remote, so entry 0 is this node and entry 1 the other node, even
		// when every query failed and both maps are empty.
		consistencyDetails.getTableRowCountsDetails().add(localRowCounts);
		consistencyDetails.getTableRowCountsDetails().add(remoteRowCounts);
	}

	private void checkConfigSeedTableContents(PluginExecProperties execProps) throws SQLException {
		final String logMethodName = "checkConfigSeedTableContents - ";
		final String configSeedQuery = "SELECT * FROM configseed where tablename != 'PurgeHistory'";

		TableInfo localIDsInfo = new TableInfo(Constants.UCCX_HOSTNAME);
		TableInfo remoteIDsInfo = new TableInfo(execProps.getRemoteHostname().get());

		Map<String, Integer> localConfigSeedDetails = new HashMap<String, Integer>();
		Map<String, Integer> remoteConfigSeedDetails = new HashMap<String, Integer>();

		try {
			localConfigSeedDetails = executeQuery(execProps.getLocalDB_CRAConnection().get(), configSeedQuery);
			remoteConfigSeedDetails = executeQuery(execProps.getRemoteDB_CRAConnection().get(), configSeedQuery);
		} catch (SQLException e) {
			log.error(String.format("%s SQLException in executing '%s':%s", logMethodName, configSeedQuery,
					e.getSQLState()), e);
			throw e;
		}

		// Maps.difference returns an immutable snapshot, so clearing the input maps below leaves
		// diff intact; the cleared maps are reused to hold only the ids that differ.
		MapDifference<String, Integer> diff = Maps.difference(localConfigSeedDetails, remoteConfigSeedDetails);

		if (diff.areEqual()) {
			return;
		} else {
			localConfigSeedDetails.clear();
			remoteConfigSeedDetails.clear();
		}

		// Example: local {A=5, B=7, C=2} and remote {A=5, B=9, D=4} give B differing, C only on
		// the left and D only on the right. Local details end as {B=7, C=2} and remote as {B=9,
		// D=4}, and B, C and D are each listed once as out of sync.
		Map<String, MapDifference.ValueDifference<Integer>> entriesDiffering = diff.entriesDiffering();
		for (Map.Entry<String, MapDifference.ValueDifference<Integer>> entry : entriesDiffering.entrySet()) {
			String tableName = entry.getKey();

			localConfigSeedDetails.put(tableName, entry.getValue().leftValue());
			remoteConfigSeedDetails.put(tableName, entry.getValue().rightValue());

			consistencyDetails.addConfigSeedTableIDsOutOfSync(tableName);
		}

		localIDsInfo.getDetails().putAll(addSingleNodeEntries(diff.entriesOnlyOnLeft(), localConfigSeedDetails));
		remoteIDsInfo.getDetails().putAll(addSingleNodeEntries(diff.entriesOnlyOnRight(), remoteConfigSeedDetails));

		// A side is reported only when its map has entries; if the only difference is tables found
		// on the remote node alone, just the remote TableInfo is added.
		if (localConfigSeedDetails.size() > 0) {
			consistencyDetails.getConfigSeedOutOfSyncDetails().add(localIDsInfo);
		}

		if (remoteConfigSeedDetails.size() > 0) {
			consistencyDetails.getConfigSeedOutOfSyncDetails().add(remoteIDsInfo);
		}
	}

	/**
	 * The passed map is changed in place and returned, so each side's differing ids and one-node
	 * ids end up in a single map.
	 */
	private Map<String, Integer> addSingleNodeEntries(Map<String, Integer> entriesOnlyOnOneNode,
			Map<String, Integer> localConfigSeedDetails) {
		final String logMethodName = "addSingleNodeEntries - ";

		for (Map.Entry<String, Integer> entry : entriesOnlyOnOneNode.entrySet()) {
			log.error(String.format("%s Table name only found in one node: '%s' ", logMethodName, entry.getKey()));
			localConfigSeedDetails.put(entry.getKey(), entry.getValue());

			consistencyDetails.addConfigSeedTableIDsOutOfSync(entry.getKey());
		}

		return localConfigSeedDetails;
	}

	/**
	 * Returns the integer in the first column of the first row, or 0 when the query returns no
	 * rows; the statement and result set are closed on every path.
	 */
	private int getRowsCount(Connection conn, String countQuery) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = conn.prepareStatement(countQuery);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		} finally {
			DatabaseUtility.closeQueryObjects(pstmt, rs);
		}
		return 0;
	}

	/**
	 * Maps each row's tablename to its id; if two rows share a tablename, the later row's id
	 * replaces the earlier one.
	 */
	private HashMap<String, Integer> executeQuery(Connection conn, String selectQuery) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		HashMap<String, Integer> tableIdMaps = new HashMap<String, Integer>();

		try {
			pstmt = conn.prepareStatement(selectQuery);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				tableIdMaps.put(rs.getString("tablename"), rs.getInt("id"));
			}

		} finally {
			DatabaseUtility.closeQueryObjects(pstmt, rs);
		}
		return tableIdMaps;
	}
}
