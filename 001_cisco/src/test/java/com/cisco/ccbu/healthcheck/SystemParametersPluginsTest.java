/*
 * Checks the configuration limit plugins, which read a limit from their assertions under a key
 * made of a name and the local node's OVA profile and compare it with the configured count.
 * Lowering a limit on the loaded plugin turns an OK run into NOT_OK without editing the sample
 * data, and a profile with no matching key makes the run fail.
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

import org.junit.jupiter.api.Test;

/** The configuration limits of the shipped "System Parameters" category, for the node's OVA profile. */
class SystemParametersPluginsTest extends StandInsTestBase {

  /** Runs a plugin of the category with the limit of the 400Agent profile (the sample's) set to the given value. */
  private PluginResult runWithLimit(String pluginName, String limitKey, String limit) throws Exception {
    // Loaded fresh on each call, so the changed limit affects only this run.
    Category category = new DiscoveryService().getCategory("systemparameters.json");
    for (Plugin plugin : category.getPlugins()) {
      if (plugin.getName().equals(pluginName)) {
        // Overwrites or adds the key; a name not in the file falls through to the exception below.
        plugin.getAssertions().put(limitKey, limit);
        return run(category.getName(), plugin);
      }
    }
    throw new IllegalArgumentException(pluginName);
  }

  @Test
  void totalCountWithinAndBeyondTheLimit() throws Exception {
    PluginResult result = run("systemparameters.json", "Agents");
    assertEquals(AssertionResult.OK, result.getAssertionResult());
    // The sample has 4 active agents, within the 400Agent limit.
    assertEquals(4, result.getMetadata().get("configuredSize"));

    result = runWithLimit("Agents", "agents_400Agent", "3");

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    // With limit 3 and 4 agents, errorMsg gives the numbers and assertionMsg the sentence.
    assertEquals("Configuration limit violated: Capacity:3 - Configured Size:4.", result.getErrorMsg());
    assertEquals("Agents: 4 active agents configured, beyond the limit of 3.", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void totalCountWithoutViolationMessageReportsTheCount() throws Exception {
    PluginResult result = runWithLimit("CSQs", "csqs_400Agent", "1");

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("CSQs configured(2) is beyond limit(1).", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void perItemCountWithinAndBeyondTheLimit() throws Exception {
    assertEquals(AssertionResult.OK, run("systemparameters.json", "Skills per Agent").getAssertionResult());

    PluginResult result = runWithLimit("Skills per Agent", "skillsPerAgent_400Agent", "2");

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("1 configured beyond limit.", result.getErrorMsg());
    // Only agent3 has more than 2 skills, so one item is over the limit.
    assertEquals("Agents with more than 2 skills: agent3.", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void anOvaProfileWithoutLimitFails() throws Exception {
    // The first entry is the local node here; 200Agent has no limit keys, so the run fails instead
    // of asserting.
    configs(ConfigAttributes.NODE_CONFIG).get(0).getAsJsonObject().addProperty("ovaProfile", "200Agent");

    PluginResult result = run("systemparameters.json", "Agents");

    assertEquals(Status.FAILED, result.getExecStatus());
    assertEquals("Found invalid configuration threshold parameter", result.getErrorMsg());
  }
}
