/*
 * Opens JDBC connections to the CCX Informix databases on the local node or a named remote node,
 * as a fixed database user, and closes query objects. Both open methods fill the same URL
 * template, with the server name derived from the host name through normalHost. The caller owns
 * the returned Connection and must close it.
 */
package com.cisco.ccbu.healthcheck.utils;

import com.cisco.security.ShadowAccessor;
import com.google.common.base.Optional;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class DatabaseUtility {

	private static final String UCCX_DB_USER = "uccxhruser";
	/**
	 * The three placeholders are host, database and server name. For example, host name "10-ccx"
	 * with db_cra gives the host's address, db_cra and INFORMIXSERVER=i10_ccx_uccx.
	 */
	private static final String JDBC_URL = "jdbc:informix-sqli://%s:1504/%s:INFORMIXSERVER=%s_uccx";

	static HealthCheckLogger log = HealthCheckLogger.getInstance(DatabaseUtility.class.getName());

	/**
	 * Opens a connection to the local CCX database; the password is read through ShadowAccessor.
	 *
	 * @return the database connection
	 * @throws HealthCheckException
	 */
	public static Connection getLocalDBConnection(String databaseName) throws HealthCheckException {
		Connection conn = null;
		try {
			String hostName = Constants.UCCX_HOSTNAME.replace('-', '_').toLowerCase();
      hostName= normalHost(hostName);
			String formatted_JDBC_URL = String.format(JDBC_URL, Constants.UCCX_IP_ADDRESS, databaseName, hostName);

			// Loads the Informix driver class so that DriverManager can resolve the informix-sqli
			// URL.
			Class.forName("com.informix.jdbc.IfxDriver");

			ShadowAccessor sa = new ShadowAccessor();
			conn = DriverManager.getConnection(formatted_JDBC_URL, UCCX_DB_USER, sa.getPassword(UCCX_DB_USER));
		} catch (Exception e) {
			log.error("Error fetching Database Connection object ", e);
			// Any failure, such as a null UCCX_HOSTNAME, a missing driver or a refused login, is
			// wrapped with this console text.
			throw new HealthCheckException(e, "Error connecting to CCX Database");
		}

		return conn;
	}

  // Informix server names must not start with a digit
  private static String normalHost(String hostName) {
    if (!StringUtils.isEmpty(hostName) && Character.isDigit(hostName.charAt(0))) {
      hostName = "i" + hostName;
      log.info("hostname starting with number, added i in prefix: " + hostName);
    }
    return hostName;
  }

	public static Connection getRemoteDBConnection(Optional<String> remoteHostname, String databaseName) throws HealthCheckException {
		Connection conn = null;
		try {
			// An absent Optional makes get() throw, and that is wrapped like any other failure.
			// Unlike the local case, the raw name goes into the URL host part.
			String hostName = remoteHostname.get().replace('-', '_').toLowerCase();
      hostName= normalHost(hostName);
			String formatted_JDBC_URL = String.format(JDBC_URL, remoteHostname.get(), databaseName, hostName);

			Class.forName("com.informix.jdbc.IfxDriver");

			ShadowAccessor sa = new ShadowAccessor();
			conn = DriverManager.getConnection(formatted_JDBC_URL, UCCX_DB_USER, sa.getPassword(UCCX_DB_USER));
		} catch (Exception e) {
			log.error("Error fetching remote Database Connection object ", e);
			throw new HealthCheckException(e, "Error connecting to remote CCX Database");
		}

		return conn;
	}

	/**
	 * Closes the result set before the statement; either argument may be null.
	 */
	public static void closeQueryObjects(PreparedStatement pstmt, ResultSet rs) {
		try {
			if (null != rs) {
				rs.close();
			}
			if (null != pstmt) {
				pstmt.close();
			}
		} catch (SQLException sqle) {
			log.error("Could not close query objects", sqle);
		}
	}
}
