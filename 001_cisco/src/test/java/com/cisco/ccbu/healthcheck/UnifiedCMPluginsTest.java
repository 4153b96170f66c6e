/*
 * Runs the Unified CM category: the AXL check inside this JVM and the two provider checks as
 * script plugins in a child JVM, against servers that answer from shared JSON sample data. Tests
 * change that data (users, passwords, roles, subsystem status) or stop a server, and check the
 * assertion message each outcome maps to.
 */
package com.cisco.ccbu.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.utils.ConfigAttributes;
import com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult;
import com.cisco.ccbu.healthcheck.utils.Constants.Status;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.StandInData;
import standin.UcmServer;

/**
 * The shipped "Unified CM" category on the Unified CM and UCCX Engine stand-ins: AXL Configuration in the CLI,
 * the provider checks as script plugins in their own JVM.
 */
class UnifiedCMPluginsTest extends StandInsTestBase {

  /**
   * Category file name; the three names below must match its plugin names exactly.
   */
  private static final String UCM = "ucm.json";
  private static final String AXL = "AXL Configuration";
  private static final String TELEPHONY = "Telephony Provider (JTAPI) Configuration";
  private static final String RMCM = "RmCm Provider Configuration";

  /**
   * Marks every subsystem of the first engine entry OUT OF SERVICE; the telephony check then
   * reports a JTAPI_Hosts list.
   */
  private static void subsystemsOutOfService() {
    for (JsonElement subsystem : StandInData.get().getAsJsonArray("engine").get(0).getAsJsonObject().getAsJsonArray("subsystems")) {
      subsystem.getAsJsonObject().addProperty("status", "OUT OF SERVICE");
    }
  }

  @Test
  void axlConfigurationIsOkWithTheConfiguredUser() throws Exception {
    assertEquals(AssertionResult.OK, run(UCM, AXL).getAssertionResult());
  }

  @Test
  void axlConfigurationLargerThanOneSocketReadIsReadWhole() throws Exception {
    // A one-million-character description makes the configuration response far larger than one
    // socket read, so OK shows the whole answer is read.
    configs(ConfigAttributes.CCM_AUTHENTICATION_CONFIG).get(0).getAsJsonObject().addProperty("description", "x".repeat(1_000_000));

    assertEquals(AssertionResult.OK, run(UCM, AXL).getAssertionResult());
  }

  @Test
  void aRuntimeErrorInAPluginFailsItWithAnError() throws Exception {
    // Without axlUid, the in-process check fails with the generic message.
    configs(ConfigAttributes.CCM_AUTHENTICATION_CONFIG).get(0).getAsJsonObject().remove("axlUid");
    PluginResult result = run(UCM, AXL);

    assertEquals(Status.FAILED, result.getExecStatus());
    assertEquals("Internal error", result.getErrorMsg());

    // Removing every status makes the child-JVM check fail; its message starts with the exception
    // class name, unlike the in-process case.
    for (JsonElement subsystem : StandInData.get().getAsJsonArray("engine").get(0).getAsJsonObject().getAsJsonArray("subsystems")) {
      subsystem.getAsJsonObject().remove("status");
    }
    result = run(UCM, TELEPHONY);

    assertEquals(Status.FAILED, result.getExecStatus());
    // The message is passed as the failure text so a mismatch shows it.
    assertTrue(result.getErrorMsg().startsWith("java.lang.NullPointerException"), result.getErrorMsg());
  }

  @Test
  void axlConfigurationWithAWrongPasswordIsNotOk() throws Exception {
    configs(ConfigAttributes.CCM_AUTHENTICATION_CONFIG).get(0).getAsJsonObject().addProperty("axlPwd", "wrong");

    PluginResult result = run(UCM, AXL);

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("The configured AXL user's Username or Password is incorrect.", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void axlConfigurationWithUnifiedCMDownIsNotOk() throws Exception {
    // With the server stopped, the connection failure becomes NOT_OK with a message, not FAILED.
    UcmServer.stop();

    PluginResult result = run(UCM, AXL);

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("Unable to connect to Unified CM. Verify the connectivity.", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void telephonyProviderIsOkThroughItsSubsystemOrItsProvider() throws Exception {
    PluginResult result = run(UCM, TELEPHONY);
    assertEquals(AssertionResult.OK, result.getAssertionResult());
    // While the subsystems are in service, no host list is reported.
    assertFalse(result.getMetadata().containsKey("JTAPI_Hosts"));

    subsystemsOutOfService();
    result = run(UCM, TELEPHONY);

    assertEquals(AssertionResult.OK, result.getAssertionResult());
    assertEquals(List.of(Map.of("hostname", "localhost", "status", "OK")), result.getMetadata().get("JTAPI_Hosts"));
  }

  @Test
  void telephonyProviderWithAWrongPasswordOrLockedIsNotOk() throws Exception {
    subsystemsOutOfService();
    ucmUser("uccx_jtapi_1").addProperty("password", "changed");
    assertEquals("The configured Telephony Provider's User Prefix or Password is incorrect.",
        run(UCM, TELEPHONY).getMetadata().get("assertionMsg"));

    // Puts back the sample password before locking, so the second run fails only because of the
    // lock.
    ucmUser("uccx_jtapi_1").addProperty("password", "Jtapi#123");
    ucmUser("uccx_jtapi_1").addProperty("locked", true);
    PluginResult result = run(UCM, TELEPHONY);

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("The configured Telephony Provider is locked in Unified CM.", result.getMetadata().get("assertionMsg"));
  }

  @Test
  void rmcmProviderNeedsItsThreeRoles() throws Exception {
    assertEquals(AssertionResult.OK, run(UCM, RMCM).getAssertionResult());

    // Removing one role leaves the others, and the message lists just the missing one.
    ucmUser("uccx_rmcm").getAsJsonArray("roles").remove(new JsonPrimitive("Standard CTI Allow Call Recording"));
    PluginResult result = run(UCM, RMCM);

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    assertEquals("The configured RmCm Provider is not assigned with the following roles in Unified CM: "
        + "Standard CTI Allow Call Recording", result.getMetadata().get("assertionMsg"));
  }
}
