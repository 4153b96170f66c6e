/*
 * Gathers, during construction, the cluster facts a plugin run needs: the node config JSON, the
 * node count, the OVA profile type, and database connections to the local node and, in a
 * multi-node cluster, to the other node. The connections are held as Optionals and closed by
 * releaseResources once execution is done.
 */
package com.cisco.ccbu.healthcheck.beans;

import com.cisco.ccbu.healthcheck.utils.ClusterUtil;
import com.cisco.ccbu.healthcheck.utils.ConfigUtil;
import com.cisco.ccbu.healthcheck.utils.DatabaseUtility;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.common.base.Optional;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class PluginExecProperties {

  @Getter
  @Setter
  private Optional<String> nodeCfgJsonArrayString;

  @Getter
  @Setter
  private int numberOfNodes;

  @Getter
  @Setter
  private Optional<String> remoteHostname;

  @Getter
  @Setter
  private String ovaProfileType;

  /**
   * Starts absent so releaseResources can still run when a connection was never opened.
   */
  @Getter
  @Setter
  private Optional<Connection> localDB_CRAConnection = Optional.<Connection>absent();

  @Getter
  @Setter
  private Optional<Connection> remoteDB_CRAConnection = Optional.<Connection>absent();

  private static HealthCheckLogger log =
      HealthCheckLogger.getInstance(PluginExecProperties.class.getName());

  /**
   * A failed connection is only logged and leaves its Optional absent, while a
   * HealthCheckException from the config or cluster lookups is wrapped and rethrown.
   */
  public PluginExecProperties() throws HealthCheckException {

    try {
      nodeCfgJsonArrayString = ConfigUtil.getAllConfigs("com.cisco.crs.cluster.config.NodeConfig");
      JsonParser parser = new JsonParser();
      JsonArray nodeCfgJsonArray = parser.parse(nodeCfgJsonArrayString.get()).getAsJsonArray();
      // The node count is the size of the NodeConfig JSON array; for example, an array of two node
      // objects gives 2 and leads to the remote lookup below.
      numberOfNodes = nodeCfgJsonArray.size();
      ovaProfileType = ClusterUtil.getOVAProfileType();

      try {
        localDB_CRAConnection = Optional.of(DatabaseUtility.getLocalDBConnection("db_cra"));
      } catch (HealthCheckException e) {
        log.error("Error in setting local DB connection", e);
      }

      // remoteHostname is assigned only in this branch, so on a single-node system it stays null
      // rather than becoming an absent Optional.
      if ( numberOfNodes > 1) {
        remoteHostname = ClusterUtil.getOtherNodeHostname(nodeCfgJsonArrayString);

        try {
          remoteDB_CRAConnection =  Optional.of(DatabaseUtility.getRemoteDBConnection(remoteHostname,"db_cra"));
        } catch (HealthCheckException e) {
          log.error("Error in setting remote DB connection", e);
        }
      }
    } catch (HealthCheckException e) {
      log.error("Failed to set execution properties", e);
      throw new HealthCheckException(e, "Error in setting execution properties");
    }

  }

  /**
   * Closes whichever connections are present; an SQLException is logged and not thrown, so callers
   * need no exception handling.
   */
  public void releaseResources() {

    try {
      if (localDB_CRAConnection.isPresent()) {
        localDB_CRAConnection.get().close();
      }
      if (remoteDB_CRAConnection.isPresent()) {
        remoteDB_CRAConnection.get().close();
      }
    } catch (SQLException sqle) {
      log.error("Could not close connection objects", sqle);
    }
  }

}
