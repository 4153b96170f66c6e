/*
 * Holds one entry of the sizing-query JSON, filled by Gson: the SQL text and an optional
 * violation-message template.
 */
package com.cisco.ccbu.healthcheck.plugins.systemparameters;

public class ConfigQuery {
	private String query;
	private String violationMessage;
	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}
	/**
	 * @return the violationMessage
	 */
	public String getViolationMessage() {
		return violationMessage;
	}
}
