/*
 * Pairs one host's name with a map from table name to an integer: a row count or a configseed id,
 * depending on which check fills it.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import java.util.HashMap;
import java.util.Map;

public class TableInfo {
	
	private String hostname;
	private Map<String, Integer> details;
	
	public TableInfo(String hostname) {
		details = new HashMap<String, Integer>();
		this.hostname = hostname;
	}
	
	/**
	 * A repeated table name overwrites its earlier value.
	 */
	public void addTableDetails(String tableName, int value) {
		details.put(tableName, value);
	}

	public String getHostname() {
		return hostname;
	}

	public Map<String, Integer> getDetails() {
		return details;
	}
}
