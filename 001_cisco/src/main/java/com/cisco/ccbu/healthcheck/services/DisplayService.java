/*
 * Writes console output for a health check run through HealthCheckLogger. It prints a coloured
 * status line for each plugin and an optional reason line. After the report step it shows either
 * the command for downloading the report or a failure notice.
 */
package com.cisco.ccbu.healthcheck.services;

import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

import java.text.MessageFormat;

public class DisplayService
{
    HealthCheckLogger log = HealthCheckLogger.getInstance(DisplayService.class.getName());

    /**
     * Display result JSON to the screen in human readable format.
     * 
     * @param pluginResult
     */
    public void displayResult(PluginResult pluginResult)
    {
        String keyStr = "\tChecking " + pluginResult.getPluginName();
        String valStr = "";

        // Check the plugin execution status
        if(pluginResult.getExecStatus().equals(Constants.Status.FAILED))
        {
            // Error during Plugin execution
            valStr = Constants.AssertionResult.NOT_OK.getColor() + " Execution failed";
        }
        else
        {
            // Reached when execution did not fail; the assertion result supplies its own colour
            // prefix with its text.
            valStr = pluginResult.getAssertionResult().toColorString();
        }

        log.printf(keyStr, valStr);
        
        // ANSI reset sequence, so the colour set by the status value does not leak into later
        // output.
        log.print("\u001B[0m");
        
        // getMetadata must not be null here; the reason line is printed only when the plugin
        // stored an assertionMsg entry.
        if(pluginResult.getMetadata().containsKey("assertionMsg"))
            {
                log.println(MessageFormat.format("\t\t Reason: {0}",pluginResult.getMetadata().get("assertionMsg").toString()));
            }
    }


    public void displayReportDetails(String reportFileName)
    {
        final String logMethodName = "displayReportDetails - ";

        // handleReport only calls this with a non-empty name; an empty one goes to the error log
        // and is not shown to the user.
        if (!reportFileName.isEmpty())
        {
            log.println(String.format("%sUse 'file get activelog healthcheck/%s' command to download the health report.",
                    System.lineSeparator(), reportFileName));
        }
        else
        {
            log.error(logMethodName + "Report file name is empty.");
        }
    }


    public void displayReportFailure()
    {
        final String logMethodName = "displayReportFailure - ";
        log.error(logMethodName + "Report file failed to get generated");
        log.println("Failed to generate healthcheck report.");
    }
}
