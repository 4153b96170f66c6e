/*
 * Counts the sessions of the uccxhruser and uccxwallboard database users that come from hosts
 * other than the cluster's own nodes, and reports how a standalone CUIC server appears among them.
 * buildExternalClientsMetadata first reads the CUIC host names and address, then builds the list
 * of local and peer addresses to skip. It then runs the session query on the local sysmaster
 * database and matches each session's hostname against both lists. The count and the CUIC status
 * go into the metadata map kept on the instance; any failure surfaces as a HealthCheckException.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.utils.ClusterUtil;
import com.cisco.ccbu.healthcheck.utils.ConfigUtil;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.DatabaseUtility;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WallboardClientsCheckService {
	HealthCheckLogger log = HealthCheckLogger.getInstance(WallboardClientsCheckService.class.getName());

	/**
	 * Filled by buildExternalClientsMetadata and returned itself; entries from an earlier call on
	 * the same instance remain.
	 */
	Map<String, Object> metadata;
	/**
	 * Set by countExternalClients when any session comes from a CUIC host and never reset, so
	 * buildExternalClientsMetadata must read it only after the count.
	 */
	boolean CUICignored;

	public WallboardClientsCheckService() {
		metadata = new HashMap<String, Object>();
		CUICignored = false;
	}

	public Map<String, Object> buildExternalClientsMetadata(PluginExecProperties execProps)
			throws HealthCheckException {
		final String logMethodName = "buildExternalClientsMetadata - ";

		List<String> ignoreHosts = new ArrayList<String>();
		List<String> cuicHosts = new ArrayList<String>();
		try {
			cuicHosts = getStandaloneCUICHostnameAndIp();
			// Starts as "Not Configured" when no CUIC host was found, otherwise "Not Connected";
			// it becomes "Ignored" below once a CUIC session is seen.
			metadata.put("standaloneCUIC", cuicHosts.isEmpty() ? "Not Configured" : "Not Connected");

			ignoreHosts.addAll(getIgnoredHosts(execProps));

			metadata.put("externalClients", countExternalClients(ignoreHosts, cuicHosts));

			if (CUICignored) {
				metadata.put("standaloneCUIC", "Ignored");
			}
		} catch (HealthCheckException e) {
			throw new HealthCheckException(e, e.getConsoleMessage());
		} catch (Exception e) {
			log.error(String.format("%s Failed in getting wallboard/external client details", logMethodName), e);
			throw new HealthCheckException(e, "Error while getting wallboard/external client details");
		}
		return metadata;
	}

	private List<String> getIgnoredHosts(PluginExecProperties execProps) throws HealthCheckException {
		final String logMethodName = "getIgnoredHosts - ";
		List<String> ignoreHosts = new ArrayList<String>();

		try {
			ignoreHosts.add(ClusterUtil.getFQDN(Constants.UCCX_HOSTNAME).get());
			ignoreHosts.add(Constants.UCCX_HOSTNAME);
			ignoreHosts.add(Constants.UCCX_IP_ADDRESS);
			// With one node, only this node's names and address are skipped. With more nodes, the
			// peer's FQDN, hostname and IP from the node configuration are skipped too.
			if (execProps.getNumberOfNodes() > 1) {
				String remoteHostname = execProps.getRemoteHostname().get();
				ignoreHosts.add(ClusterUtil.getFQDN(remoteHostname).get());
				ignoreHosts.add(remoteHostname);
				ignoreHosts.add(ClusterUtil.getOtherNodeIPAddress(execProps.getNodeCfgJsonArrayString()).get());
			}

			// Sessions that report localhost or the loopback address are not counted either.
			ignoreHosts.add("localhost");
			ignoreHosts.add(InetAddress.getLoopbackAddress().getHostAddress());
		} catch (Exception e) {
			log.error(String.format("%sError in getting ignore host addresses", logMethodName), e);
			throw new HealthCheckException(e, "Error in getting ignore host addresses");
		}

		return ignoreHosts;
	}

	private List<String> getStandaloneCUICHostnameAndIp() throws HealthCheckException {
		final String logMethodName = "getStandaloneCUICHostnameAndIp - ";

		List<String> cuicHosts = new ArrayList<String>();
		Optional<String> cuicCfgJsonArrayString = Optional.absent();
		try {
			cuicCfgJsonArrayString = ConfigUtil
					.getAllConfigs("com.cisco.crs.standalonecuic.StandAloneCuicConfig");
			// This exception is caught by the catch below and rewrapped, so the caller sees the
			// generic fetching message.
			if (!cuicCfgJsonArrayString.isPresent()) {
				throw new HealthCheckException("Error in getting CUIC configuration");
			}

			if (log.isDebugEnabled()) {
				log.debug(String.format("%sStandalone CUIC configuration returned :%s", logMethodName,
						cuicCfgJsonArrayString.get()));
			}

			JsonArray cuicCfgJsonArray = new Gson().fromJson(cuicCfgJsonArrayString.get(), JsonArray.class);
			// An empty array, or a first entry without hostName, means no standalone CUIC and
			// returns an empty list; only the first entry is used.
			if (cuicCfgJsonArray.size() < 1 || !cuicCfgJsonArray.get(0).getAsJsonObject().has("hostName")) {
				return cuicHosts;
			}

			String cuicHostname = cuicCfgJsonArray.get(0).getAsJsonObject().get("hostName").getAsString();

			cuicHosts.add(cuicHostname);
			// The short name is the text before the first dot, so a.b.c gives a; a name without
			// dots is added twice.
			cuicHosts.add(cuicHostname.split("\\.")[0]);
			// A name that does not resolve throws here and also ends in the wrapped exception.
			cuicHosts.add(InetAddress.getByName(cuicHostname).getHostAddress());
		} catch (Exception e) {
			log.error(String.format("%sError in fetching standalone CUIC configuration details", logMethodName));
			throw new HealthCheckException(e, "Error in fetching standalone CUIC configuration details");
		}
		return cuicHosts;
	}

	private int countExternalClients(List<String> ignoreHosts, List<String> cuicHosts) throws HealthCheckException {
		final String logMethodName = "countExternalClients - ";

		// Joins locks on sysdatabases rows with their owning sessions, giving one row per such
		// lock held by a uccxhruser or uccxwallboard session, with that session's host.
		String externalClientsQuery = "SELECT sysdatabases.name AS database, "
				+ "syssessions.username AS username, syssessions.hostname AS hostname, " + "syslocks.owner AS session, "
				+ "syssessions.pid AS pid " + "FROM syslocks, sysdatabases," + "syssessions "
				+ "WHERE syslocks.tabname='sysdatabases' " + "AND syslocks.rowidlk=sysdatabases.rowid "
				+ "AND syslocks.owner=syssessions.sid " + "AND syssessions.username IN ('uccxhruser','uccxwallboard');";

		PreparedStatement pstmt = null;
		ResultSet sessionsSet = null;
		int numExternalClients = 0;

		if (log.isDebugEnabled()) {
			log.debug(String.format("%sThese host addresses will be ignored:%s", logMethodName,
					StringUtils.join(ignoreHosts, ",")));
			log.debug(String.format("%sCUIC host addresses will be ignored:%s", logMethodName,
					StringUtils.join(cuicHosts, ",")));
		}

		try (Connection conn = DatabaseUtility.getLocalDBConnection("sysmaster")) {
			pstmt = conn.prepareStatement(externalClientsQuery);
			sessionsSet = pstmt.executeQuery();

			while (sessionsSet.next()) {
				// Matching is exact and case-sensitive. Each row counts separately, so one host
				// locking two databases counts as 2.
				String resHostname = sessionsSet.getString("hostname").trim();

				// CUIC hosts are checked first and never counted, even if the same host is also in
				// the ignore list.
				if (cuicHosts.contains(resHostname)) {
					if (log.isInfoEnabled()) {
						log.info("Ignoring CUIC host connected:" + resHostname);
					}

					CUICignored = true;
					continue;
				}

				if (!ignoreHosts.contains(resHostname)) {
					if (log.isInfoEnabled()) {
						log.info(String.format("%sWallboard/external client connected from : %s", logMethodName,
								resHostname));
					}
					numExternalClients++;
				}
			}
		} catch (SQLException e) {
			log.error(
					String.format("%s SQLException in executing get wallboard/external clients query :%s", logMethodName,
							e.getSQLState()),
					e);
			throw new HealthCheckException(e, "Error while executing external clients query");
		} finally {
			DatabaseUtility.closeQueryObjects(pstmt, sessionsSet);
		}
		return numExternalClients;
	}

}
