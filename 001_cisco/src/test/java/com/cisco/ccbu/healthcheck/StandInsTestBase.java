package com.cisco.ccbu.healthcheck;

import com.cisco.ccbu.healthcheck.beans.Category;
import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.services.DiscoveryService;
import com.cisco.ccbu.healthcheck.services.PluginExecutorService;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.DatabaseUtility;
import com.google.common.base.Optional;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIns;
import standin.StandInData;

/** Starts the stand-ins afresh from the sample data before each test, and runs plugins as the CLI does. */
public abstract class StandInsTestBase {

  @TempDir
  protected Path reportDir;

  @BeforeEach
  void startStandIns() throws Exception {
    StandIns.start();
    // The report directory is a static. Each test points it at its own temp dir, so a run's report
    // is the only file there.
    Constants.HEALTH_CHECK_REPORT_DIR = reportDir.toString();
  }

  /** Runs a plugin of a shipped category file through the executor, as a category run does. */
  protected static PluginResult run(String categoryFile, String pluginName) throws Exception {
    Category category = new DiscoveryService().getCategory(categoryFile);
    for (Plugin plugin : category.getPlugins()) {
      if (plugin.getName().equals(pluginName)) {
        return run(category.getName(), plugin);
      }
    }
    // An unknown plugin name throws rather than returning null, so a misspelt name fails the test
    // loudly.
    throw new IllegalArgumentException(pluginName);
  }

  protected static PluginResult run(String categoryName, Plugin plugin) throws Exception {
    // The properties are released in finally, so a plugin run that throws still frees what it held
    // before the next test.
    PluginExecProperties execProps = new PluginExecProperties();
    try {
      return new PluginExecutorService().executePlugin(categoryName, plugin, execProps);
    } finally {
      execProps.releaseResources();
    }
  }

  /** The entries of a configuration that the CVD stand-in serves. */
  protected static JsonArray configs(String configName) {
    // Tests change the served configuration by editing this returned array in place. Each
    // @BeforeEach start reloads the sample.
    return StandInData.get().getAsJsonObject("configs").getAsJsonArray(configName);
  }

  protected static JsonObject ucmUser(String userid) {
    for (JsonElement user : StandInData.get().getAsJsonObject("ucm").getAsJsonArray("appUsers")) {
      if (user.getAsJsonObject().get("userid").getAsString().equals(userid)) {
        return user.getAsJsonObject();
      }
    }
    // An unknown userid throws instead of returning null.
    throw new IllegalArgumentException(userid);
  }

  /** Runs SQL on a node's database: the local node, or the remote one where remoteHostname is given. */
  protected static void sql(String database, String remoteHostname, String statement) throws Exception {
    // Optional here is Guava's, as the remote lookup takes it. Both the connection and the
    // statement are closed by try-with-resources.
    try (Connection conn = remoteHostname == null ? DatabaseUtility.getLocalDBConnection(database)
            : DatabaseUtility.getRemoteDBConnection(Optional.of(remoteHostname), database);
         Statement stmt = conn.createStatement()) {
      stmt.executeUpdate(statement);
    }
  }
}
