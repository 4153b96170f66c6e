/*
 * Collects the findings of DBTablesSyncCheckService: names of tables whose row counts or
 * configseed ids differ, and per-host TableInfo maps showing the values behind them.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import java.util.ArrayList;
import java.util.List;

public class TableConsistencyDetails {

	private List<String> tableRowsOutOfSync;
	private List<TableInfo> tableRowCountsDetails;
	private List<String> configSeedTableIDsOutOfSync;
	private List<TableInfo> configSeedOutOfSyncDetails;

	/**
	 * All four lists start empty, never null. The getters return these same lists, and the sync
	 * service appends to them directly.
	 */
	public TableConsistencyDetails() {
		tableRowsOutOfSync = new ArrayList<String>();
		tableRowCountsDetails = new ArrayList<TableInfo>();
		configSeedTableIDsOutOfSync = new ArrayList<String>();
		configSeedOutOfSyncDetails = new ArrayList<TableInfo>();
	}

	public void addTableRowsOutOfSync(String tableName) {
		tableRowsOutOfSync.add(tableName);
	}

	public void addConfigSeedTableIDsOutOfSync(String tableName) {
		configSeedTableIDsOutOfSync.add(tableName);
	}

	public List<String> getTableRowsOutOfSync() {
		return tableRowsOutOfSync;
	}

	public List<TableInfo> getTableRowCountsDetails() {
		return tableRowCountsDetails;
	}

	public List<String> getConfigSeedTableIDsOutOfSync() {
		return configSeedTableIDsOutOfSync;
	}

	public List<TableInfo> getConfigSeedOutOfSyncDetails() {
		return configSeedOutOfSyncDetails;
	}
}
