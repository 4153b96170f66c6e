/*
 * Runs database plugins through the executor, then edits the node databases with SQL or the node
 * configuration as JSON to move each plugin from its sample result to another one; the base class
 * reloads the sample before each test, so no edit reaches the next test.
 */
package com.cisco.ccbu.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.ccbu.healthcheck.beans.Category;
import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.services.DiscoveryService;
import com.cisco.ccbu.healthcheck.utils.ConfigAttributes;
import com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult;
import com.cisco.ccbu.healthcheck.utils.Constants.Status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The plugins of the shipped "Database" category, on the Informix stand-in of both nodes. */
class DatabasePluginsTest extends StandInsTestBase {

  private static final String DATABASE = "database.json";

  @Test
  void dbSpaceUsageIsOkUnderTheThresholdAndNotOkOverIt() throws Exception {
    PluginResult result = run(DATABASE, "DB Space Usage");
    assertEquals(AssertionResult.OK, result.getAssertionResult());
    // In the sample, db_cra is at 40%, under the 80% threshold.
    assertEquals("40%", ((Map<?, ?>) result.getMetadata().get("dbSpaceUsages")).get("db_cra"));

    // After this change to the local chunk table, the plugin names db_hist as over the limit.
    sql("sysmaster", null, "UPDATE syschunks SET nfree = 51200 WHERE dbsnum = 4");
    result = run(DATABASE, "DB Space Usage");

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("DB space usage has exceeded the threshold limit of 80% for : db_hist",
        result.getMetadata().get("assertionMsg"));
  }

  @Test
  void dbSpaceUsageWithoutItsThresholdFails() throws Exception {
    Category category = new DiscoveryService().getCategory(DATABASE);
    Plugin plugin = category.getPlugins().get(0);
    // Removing the key from the loaded plugin shows that a missing assertion parameter fails the
    // run rather than yielding NOT_OK.
    plugin.getAssertions().remove("threshold");

    PluginResult result = run(category.getName(), plugin);

    assertEquals(Status.FAILED, result.getExecStatus());
    assertEquals("Assertion parameter 'threshold' empty/not found.", result.getErrorMsg());
  }

  @Test
  void tablesConsistencyIsNotApplicableOnOneNode() throws Exception {
    // Drops the second NodeConfig entry, the remote node, so no other node is left.
    configs(ConfigAttributes.NODE_CONFIG).remove(1);

    PluginResult result = run(DATABASE, "DB Tables Consistency");

    assertEquals(AssertionResult.NA, result.getAssertionResult());
    assertEquals("This is a single node setup", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void tablesConsistencyFindsRowsAndIdsOutOfSyncBetweenTheNodes() throws Exception {
    // Both nodes begin in sync, so only the edits below cause NOT_OK.
    assertEquals(AssertionResult.OK, run(DATABASE, "DB Tables Consistency").getAssertionResult());

    sql("db_cra", "127.0.0.2", "DELETE FROM resource WHERE resourceid = 5");
    sql("db_cra", "127.0.0.2", "UPDATE configseed SET id = 7 WHERE tablename = 'skill'");
    PluginResult result = run(DATABASE, "DB Tables Consistency");

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals(List.of("resource"), result.getMetadata().get("tablesOutOfSync"));
    assertEquals(List.of("skill"), result.getMetadata().get("configSeedIDsOutOfSync"));
  }

  @Test
  void wallboardClientsOverTheLimitAreCountedWithoutTheCuicHost() throws Exception {
    // The lock row carries the new session's number 16; with this client the plugin counts 2
    // against the allowed 1.
    sql("sysmaster", null, "INSERT INTO syssessions VALUES (16, 'uccxwallboard', 'wallboard2.example.com', 5016)");
    sql("sysmaster", null, "INSERT INTO syslocks VALUES ('sysdatabases', 2, 16)");

    PluginResult result = run(DATABASE, "Wallboard Clients");

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("Found 2 (allowed: 1) wallboard/external clients", result.getMetadata().get("assertionMsg"));
    assertEquals("Ignored", result.getMetadata().get("standaloneCUIC"));
  }
}
