/*
 * Drives CLIRunner.executeCmd with typed input fed through System.in and output captured from
 * System.out, then checks the returned status, the printed text and the single JSON report in the
 * base class's temporary report directory. One test starts the platform CLI in a child JVM
 * instead, to check how the base directory is resolved.
 */
package com.cisco.iptplatform.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ccbu.healthcheck.StandInsTestBase;
import com.cisco.ccbu.healthcheck.utils.HealthCheckMessages;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.CvdServer;

/** utils uccx healthcheck [option], as the platform CLI runs it. */
class CLIRunnerTest extends StandInsTestBase {

  /**
   * Saved when the instance is created so restoreConsole can put the real stream back after each
   * test.
   */
  private final PrintStream console = System.out;
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  /**
   * Replaces the standard streams before the runner reads them; each line of typed answers one
   * prompt.
   */
  private String runCommand(String option, String typed) {
    System.setIn(new ByteArrayInputStream(typed.getBytes(StandardCharsets.UTF_8)));
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    return new CLIRunner().executeCmd(option);
  }

  private JsonObject report() throws Exception {
    File[] reports = reportDir.toFile().listFiles();
    // Exactly one report file is expected per run.
    assertEquals(1, reports.length);
    return JsonParser.parseString(Files.readString(reports[0].toPath())).getAsJsonObject();
  }

  @AfterEach
  void restoreConsole() {
    System.setOut(console);
  }

  @Test
  void interactiveRunAsksAgainAfterAnInvalidEntryAndRunsTheChosenCategory() throws Exception {
    // An empty option opens the menu; 7 is rejected, then 2 selects System Parameters.
    String status = runCommand("", "7\n2\n");

    assertEquals(HealthCheckMessages.CMD_SUCCESSFUL, status);
    String output = printed.toString(StandardCharsets.UTF_8);
    assertTrue(output.contains("2) System Parameters"), output);
    assertTrue(output.contains("Not a valid input!"), output);
    assertTrue(output.contains("Checking Skills per Agent"), output);
    assertEquals("[System Parameters]", report().getAsJsonObject("healthcheckResults").keySet().toString());
  }

  @Test
  void allRunsEveryCategoryIntoOneReport() throws Exception {
    assertEquals(HealthCheckMessages.CMD_SUCCESSFUL, runCommand("all", ""));

    JsonObject report = report();
    assertEquals("12.5.1.11001-348",
        report.getAsJsonObject("systemDetails").getAsJsonObject("ccxVersion").get("active").getAsString());
    assertEquals("127.0.0.2", report.getAsJsonObject("systemDetails").get("remoteNode").getAsString());
    JsonObject results = report.getAsJsonObject("healthcheckResults");
    // Each of the three categories holds three plugins, and all of them run.
    assertEquals(3, results.getAsJsonArray("Database").size());
    assertEquals(3, results.getAsJsonArray("System Parameters").size());
    JsonArray ucm = results.getAsJsonArray("Unified CM");
    assertEquals(3, ucm.size());
    for (int i = 0; i < ucm.size(); i++) {
      assertEquals("OK", ucm.get(i).getAsJsonObject().get("assertionResult").getAsString(), ucm.get(i).toString());
    }
  }

  @Test
  void anInvalidOptionFailsTheCommand() {
    assertEquals(HealthCheckMessages.CMD_FAILED, runCommand("foo", ""));

    assertTrue(printed.toString(StandardCharsets.UTF_8)
        .contains("Command failed: Invalid parameter foo. Use 'help utils uccx healthcheck' command"));
  }

  @Test
  void theBaseDirectorySettingOverridesTheHomesConfiguration(@TempDir Path emptyHome) throws Exception {
    // The system property points at the real healthcheck directory under the parent's UCCX_HOME,
    // which must be set, or Path.of throws NullPointerException.
    ProcessBuilder cli = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-DHEALTH_CHECK_BASE_DIR=" + Path.of(System.getenv("UCCX_HOME"), "healthcheck"),
        PlatformCli.class.getName(), "utils", "uccx", "healthcheck").redirectErrorStream(true);
    // Only the child sees an empty UCCX_HOME, so a menu listing Database shows the property wins
    // over the environment.
    cli.environment().put("UCCX_HOME", emptyHome.toString());
    Process process = cli.start();
    // Answering q and closing the stream lets the menu exit instead of waiting for input.
    process.getOutputStream().write("q\n".getBytes(StandardCharsets.UTF_8));
    process.getOutputStream().close();
    // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr is
    // merged into it.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

    assertEquals(0, process.waitFor());
    assertTrue(output.contains("1) Database") && output.contains(HealthCheckMessages.CMD_SUCCESSFUL), output);
  }

  @Test
  void withoutTheConfigurationProcessorTheCommandFails() throws Exception {
    // Stopping the configuration server makes the run fail before any report file is created.
    CvdServer.stop();

    assertEquals(HealthCheckMessages.CMD_FAILED, runCommand("all", ""));
    String output = printed.toString(StandardCharsets.UTF_8);
    assertTrue(output.contains(HealthCheckMessages.INTERNAL_CLI_ERROR), output);
    assertEquals(0, reportDir.toFile().listFiles().length);
  }
}
