/*
 * Reads the configured usage threshold, queries the size and used share of three named dbspaces
 * from the local "sysmaster" database, and maps the outcome to a plugin result. execute validates
 * the threshold, calls checkDBSpaceUsage, then chooses OK, not OK or exec-failed;
 * checkDBSpaceUsage fills a DBUsage with each dbspace's percentage and the names that exceed the
 * threshold. Every failure, whether a missing threshold, an SQL error, too few rows or a
 * non-numeric value, ends as an exec-failed result rather than an exception thrown to the caller.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.DatabaseUtility;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class DBSpaceUsagePlugin implements HealthCheckPlugin {

	HealthCheckLogger log = HealthCheckLogger.getInstance(DBSpaceUsagePlugin.class.getName());

	/**
	 * Executes the plugin to Get database space usage.
	 * 
	 * @param categoryName - not used
	 * @param plugin - the DBSpaceUsage plugin
	 * @param execProps Plugin execution properties
	 * @return Plugin result
	 */
	@Override
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		String logMethodName = "execute - ";
		PluginResult pluginResult = new PluginResult();

		try {
			// The threshold is taken as a string from the plugin's assertions map and parsed only
			// later, per row, in checkDBSpaceUsage.
			String dbSpaceUsageLimit = plugin.getAssertions().get("threshold");

			if (dbSpaceUsageLimit == null || dbSpaceUsageLimit.length() < 1) {
				log.error(logMethodName + String.format("Assertion parameter '%s' empty/not found.", "threshold"));
				throw new HealthCheckException(String.format("Assertion parameter '%s' empty/not found.", "threshold"));
			}

			if (log.isDebugEnabled()) {
				log.debug(logMethodName + "DB Space Usage threshold limit - " + dbSpaceUsageLimit);
			}

			DBUsage usage = checkDBSpaceUsage(dbSpaceUsageLimit);

			// The query names three dbspaces, so fewer than three rows means at least one was not
			// reported; two rows here gives "2 of 3 retrieved".
			if (usage.getDbSpaceUsages().size() < 3) {
				log.error(String.format("%s Failed to retrive DB space usage status: %s of 3 retrieved", logMethodName, usage.getDbSpaceUsages().size()));
				// The partial list is attached before the throw, because the throw skips the usual
				// attach of the same list further down.
				pluginResult.addMetadata("dbSpaceUsages", usage.getDbSpaceUsages());
				throw new HealthCheckException("Failed to retrieve required DB space usage status");
			}

			// Any dbspace strictly above the threshold makes the whole result not OK, and the
			// message lists every such name joined by ", ".
			if (usage.getAboveThresholdSpaces().size() > 0) {
				pluginResult.addMetadata("aboveThresholdSpaces", usage.getAboveThresholdSpaces());
				pluginResult.populateNotOkResult("Database space usage is above configured threshold",
						String.format("DB space usage has exceeded the threshold limit of %s%% for : %s", dbSpaceUsageLimit.toString(),
								StringUtils.join(usage.getAboveThresholdSpaces().toArray(), ", ")));
			} else {
				pluginResult.populateOkResult();
			}
			// Reached on both the OK and not-OK paths, so per-dbspace percentages are always
			// attached when all three rows were read.
			pluginResult.addMetadata("dbSpaceUsages", usage.getDbSpaceUsages());
		} catch (HealthCheckException e) {
			log.error("Failed in db usage details", e);
			pluginResult.populateExecFailedResult(e.getConsoleMessage());
		} catch (Exception e) {
			log.error(String.format("%s Failed executing plugin %s", logMethodName, plugin.getName()), e);
			// Non-HealthCheckException failures, such as a NumberFormatException from a
			// non-integer threshold or percentage, report the raw exception message.
			pluginResult.populateExecFailedResult(e.getMessage());
		}

		return pluginResult;
	}

	/**
	 * Gets database space usage details
	 * 
	 * @param dbSpaceUsageLimit - the configured limit for DB space usage
	 * @return DB space usage details
	 * @throws HealthCheckException
	 */
	private DBUsage checkDBSpaceUsage(String dbSpaceUsageLimit) throws HealthCheckException {
		String logMethodName = "checkDBSpaceUsage - ";

		// Sizes are chunk counts times page size, divided by 1048576 to give MB. percent_used is
		// used over total chunks times 100 with the fraction dropped, so chksize 1000 with nfree
		// 250 gives 75.
		final String SQL_DB_SPACES = "SELECT d.dbsnum, name, ROUND((SUM(c.chksize * d.pagesize)/1048576), 1) mb_size, " +
		"ROUND(((SUM(c.chksize * d.pagesize) - (SUM(c.nfree * d.pagesize)))/1048576), 1) mb_used, " +
		"TRUNC((SUM(c.chksize)-SUM(c.nfree))/(SUM(c.chksize))*100,0) percent_used " +
		"FROM sysdbspaces d, syschunks c " +
		"WHERE d.dbsnum=c.dbsnum AND name IN('db_cra', 'db_cra_repository', 'db_hist') " +
		"GROUP BY 1,2;";

		if (log.isDebugEnabled()) {
			log.debug(logMethodName + String.format("Running DB spaces SQL - '%s'", SQL_DB_SPACES));
		}

		DBUsage usage = new DBUsage();

		// Try-with-resources closes the statement and then the connection even when the query or
		// parsing throws.
		try (Connection connection = (DatabaseUtility.getLocalDBConnection("sysmaster"));
		     PreparedStatement ps = connection.prepareStatement(SQL_DB_SPACES)) {

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String dbName = rs.getString("name").trim();
					String totalSize = rs.getString("mb_size").trim();
					String usedSize = rs.getString("mb_used").trim();
					String percentUsed = rs.getString("percent_used").trim();

					if (log.isDebugEnabled()) {
						log.debug(String.format("%s %s - Total Size(MB): %s , Used Size(MB): %s", logMethodName, dbName, totalSize, usedSize));
					}

					usage.addSpaceUsage(dbName, percentUsed);

					// The comparison is strictly greater. With threshold "80", 80 percent is not
					// flagged and 81 percent is. Both strings are parsed for every row.
					if (Integer.valueOf(percentUsed) > Integer.valueOf(dbSpaceUsageLimit)) {
						log.warn(String.format("%s %s - Usage(%s%%) is above the threshold(%s%%)", logMethodName, dbName, percentUsed, dbSpaceUsageLimit));
						usage.addAboveThreshold(dbName);
					}
				}
			}

		} catch (SQLException e) {
			log.error(String.format("%s SQLException executing %s", logMethodName, SQL_DB_SPACES), e);
			// The SQLException is wrapped so that execute handles it through its
			// HealthCheckException branch with the console message given here.
			throw new HealthCheckException(e, "Error while getting DB space usage details");
		}

		return usage;
	}
}
