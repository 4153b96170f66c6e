/*
 * Writes a small executable plugin into a temporary directory, points the executor's plugin
 * directory at it, and checks how the executor turns the program's output or exit into a
 * PluginResult.
 */
package com.cisco.ccbu.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.Constants.AssertionResult;
import com.cisco.ccbu.healthcheck.utils.Constants.Status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The executor's python and script runtimes, whose standard output is the plugin result, and a wrong runtime. */
class PluginRuntimesTest extends StandInsTestBase {

  @TempDir
  Path scripts;

  /**
   * Captured when JUnit creates the test instance, before plugin() changes the static directory,
   * so the after-each hook can put back the shipped one.
   */
  private final String shippedScripts = Constants.HEALTH_CHECK_PLUGINS_DIR;

  @AfterEach
  void restoreScripts() {
    Constants.HEALTH_CHECK_PLUGINS_DIR = shippedScripts;
  }

  /**
   * The file is written under the command's name in the redirected plugin directory, where the
   * executor is expected to find it; the redirect lasts until restoreScripts runs.
   */
  private Plugin plugin(String runtime, String command, String script) throws Exception {
    Constants.HEALTH_CHECK_PLUGINS_DIR = scripts.toString();
    Path file = Files.writeString(scripts.resolve(command), script);
    // Makes the file executable for both runtimes; on a file system without POSIX attributes this
    // call throws UnsupportedOperationException.
    Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rwxr-xr-x"));
    Plugin plugin = new Plugin();
    plugin.setName("Custom check");
    plugin.setRuntime(runtime);
    plugin.setCommand(command);
    return plugin;
  }

  @Test
  void pythonPluginGetsTheNodesAndOvaProfile() throws Exception {
    Plugin plugin = plugin("python", "check.py", "import json, sys\n"
        + "print(json.dumps({'execStatus': 'SUCCESS', 'assertionResult': 'OK', 'metadata': {'args': sys.argv[1:]}}))\n");

    PluginResult result = run("Custom", plugin);

    assertEquals(AssertionResult.OK, result.getAssertionResult());
    // The program echoes its arguments: the plugin name, then "2" and the OVA profile 400Agent
    // from the sample data.
    assertEquals(List.of("Custom check", "2", "400Agent"), result.getMetadata().get("args"));
    assertEquals("Custom check", result.getPluginName());
  }

  @Test
  void scriptPluginGetsThePluginAndCategory() throws Exception {
    Plugin plugin = plugin("script", "check.sh", "#!/bin/sh\n"
        + "echo \"{\\\"execStatus\\\": \\\"SUCCESS\\\", \\\"assertionResult\\\": \\\"NOT_OK\\\", \\\"errorMsg\\\": \\\"$1 in $2\\\"}\"\n");

    PluginResult result = run("Custom", plugin);

    assertEquals(AssertionResult.NOT_OK, result.getAssertionResult());
    // $1 is the plugin name and $2 the category, giving "Custom check in Custom".
    assertEquals("Custom check in Custom", result.getErrorMsg());
  }

  @Test
  void aScriptThatExitsWithAnErrorFailsThePlugin() throws Exception {
    // A non-zero exit with no JSON output yields FAILED and the generic message, not the exit
    // code.
    PluginResult result = run("Custom", plugin("script", "check.sh", "#!/bin/sh\nexit 3\n"));

    assertEquals(Status.FAILED, result.getExecStatus());
    assertEquals("Internal error", result.getErrorMsg());
  }

  @Test
  void anUnknownRuntimeFailsThePlugin() throws Exception {
    PluginResult result = run("Custom", plugin("perl", "check.pl", "print 1;"));

    assertEquals(Status.FAILED, result.getExecStatus());
    assertEquals("Invalid runtime", result.getErrorMsg());
  }
}
