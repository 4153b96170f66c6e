/*
 * Holds database space usage as display strings keyed by database name, plus the names of
 * databases whose usage is above a threshold.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUsage implements Serializable {

	private static final long serialVersionUID = 1186387139685636075L;
	private Map<String, String> dbSpaceUsages = new HashMap<String, String>();
	private List<String> aboveThresholdSpaces = new ArrayList<String>();

	public void addSpaceUsage(String dbName, String usedPercentage) {
		// The percent sign is appended here, so passing "85" stores "85%"; a repeated dbName
		// replaces its earlier value.
		dbSpaceUsages.put(dbName, usedPercentage + "%");
	}

	public void addAboveThreshold(String dbName) {
		// Names are appended without a duplicate check, so adding one twice lists it twice.
		aboveThresholdSpaces.add(dbName);
	}

	public Map<String, String> getDbSpaceUsages() {
		return dbSpaceUsages;
	}

	public List<String> getAboveThresholdSpaces() {
		return aboveThresholdSpaces;
	}

	public void setDbSpaceUsages(Map<String, String> dbSpaceUsages) {
		this.dbSpaceUsages = dbSpaceUsages;
	}

	public void setAboveThresholdSpaces(List<String> aboveThresholdSpaces) {
		this.aboveThresholdSpaces = aboveThresholdSpaces;
	}
}
