/*
 * Builds a JSON health check report from per-category plugin results and writes it to a
 * timestamped file in the report directory. handleReport is the entry point. generateReport
 * creates the file, fills the HealthcheckReport with system details and results, and serialises it
 * with Gson. DisplayService then tells the user where the report is or that it failed.
 * createReportFile must run before writeReportJson, because the file path passes between them in
 * the static reportFilePath field. Report failures never escape handleReport; they show up as an
 * empty returned name.
 */
package com.cisco.ccbu.healthcheck.services;

import com.cisco.ccbu.healthcheck.beans.HealthcheckReport;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.beans.SystemDetails;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.cisco.platform.install.iproduct.Product;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ReportWriter
{
    static HealthCheckLogger log = HealthCheckLogger.getInstance(ReportWriter.class.getName());
    /**
     * Static, so it is shared by every ReportWriter instance; createReportFile sets it and
     * writeReportJson reads it.
     */
    static String reportFilePath = "";

    /**
     * Each handleReport call on the same writer fills and writes this same object rather than a
     * new one.
     */
    HealthcheckReport report = new HealthcheckReport();

    /**
     * Generate the report file from the category results
     * 
     * @param categoryResults
     * @param execProps
     * @return
     * @throws HealthCheckException
     */
    private String generateReport(Map<String, List<PluginResult>> categoryResults, PluginExecProperties execProps) throws HealthCheckException
    {
        String reportFileName = "";

        //If atleast one category result is present then file will be created.
        if (categoryResults.size() > 0)
        {
            // With an empty map no file is created and the empty name is returned, which
            // handleReport shows as a failure.
            reportFileName = createReportFile();

            // Header failures are recorded inside the report, so the results are still written
            // without system details.
            addReportHeaders(execProps);
            addCategoryResults(categoryResults);

            writeReportJson();
        }

        return reportFileName;
    }


    /**
     * Create an empty timestamped report file.
     * 
     * @throws HealthCheckException
     */
    private String createReportFile() throws HealthCheckException
    {
        final String logMethodName = "createReportFile - ";

        if (HealthCheckLogger.m_log.isInfoEnabled())
        {
            log.info(logMethodName + "Creating report file.");
        }

        String reportFileName = "";

        // Quoted parts are literal, so the name is report_ followed by year, month, day, hour,
        // minute and second joined by hyphens, then .json, in the default time zone; two reports
        // within one second get the same name.
        reportFileName = new SimpleDateFormat("'report_'yyyy-MM-dd-HH-mm-ss'.json'").format(new Date());

        reportFilePath = Paths.get(Constants.HEALTH_CHECK_REPORT_DIR, reportFileName).toString();

        try
        {

            File file = new File(reportFilePath);
            // Creates any missing parent directories before the file is created.
            file.getParentFile().mkdirs();
            // createNewFile returns false rather than throwing when the file already exists;
            // FileWriter truncates it later either way.
            file.createNewFile();

            if (HealthCheckLogger.m_log.isInfoEnabled())
            {
                log.info(logMethodName + "Report file created:" + reportFilePath);
            }

            return reportFileName;
        }
        catch (IOException e)
        {
            log.error(logMethodName + "Failed to generate healthcheck report.", e);
            throw new HealthCheckException(e, "Failed to generate healthcheck report.");
        }
    }


    /**
     * Fetch node information
     * 
     * @param execProps
     * @return
     * @throws HealthCheckException
     */
    private SystemDetails getSystemDetails(PluginExecProperties execProps) throws HealthCheckException
    {
        final String logMethodName = "getNodeDetails - ";
        SystemDetails systemDetails = new SystemDetails();

        String activeVersion = "";
        String inactiveVersion = "";

        try
        {
            String hostname = Constants.UCCX_HOSTNAME;

            log.debug(logMethodName + "Hostname :" + hostname);

            systemDetails.setHostname(hostname);

            Locale currentLocale = Locale.getDefault();
            // Joins language and country with a hyphen, so en and US give en-US; a locale with no
            // country gives a trailing hyphen, such as en-.
            String localeStr = String.format("%s-%s", currentLocale.getLanguage(), currentLocale.getCountry());

            log.debug(logMethodName + "Locale :" + localeStr);

            systemDetails.setLocale(localeStr);


            /* display name */
            TimeZone tz = TimeZone.getDefault();
            // Long zone name, in its daylight form when daylight time is in effect now, followed
            // by the zone ID in brackets, for example Central European Summer Time
            // (Europe/Berlin).
            String sCurrentZone = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.LONG);
            String sZoneName = tz.getID();
            log.debug(logMethodName + "TimeZone :" + sCurrentZone + " (" + sZoneName + ")");
            systemDetails.setTimezone(sCurrentZone + " (" + sZoneName + ")");

            Product product = new Product();
            activeVersion = product.getActiveProductVersion(("ContactCenterXpress"));
            inactiveVersion = product.getInactiveProductVersion(("ContactCenterXpress"));

            // A version starting with 0.0 is treated as no inactive version and stored as -.
            if (inactiveVersion.startsWith("0.0"))
            {
                log.debug(logMethodName + "No inactive version");
                inactiveVersion = "-";
            }

            if (HealthCheckLogger.m_log.isDebugEnabled())
            {
                log.debug(String.format("%s CCX Version Active:%s, Inactive:%s", logMethodName, activeVersion, inactiveVersion));
            }

            // An empty version is only logged; the header is still built with the empty value.
            if (StringUtils.isEmpty(activeVersion) || StringUtils.isEmpty(inactiveVersion))
            {
                log.error(logMethodName + "Failed to get CCX version");
            }

            JsonObject ccxVersions = new JsonObject();
            ccxVersions.addProperty("active", activeVersion);
            ccxVersions.addProperty("inactive", inactiveVersion);

            systemDetails.setCcxVersion(ccxVersions);

            // The remote node is recorded only when the run involves more than one node.
            if (execProps.getNumberOfNodes() > 1)
            {
                systemDetails.setRemoteNode(execProps.getRemoteHostname().get());
            }

            systemDetails.setTimestamp(new Timestamp(System.currentTimeMillis()));

            if (HealthCheckLogger.m_log.isDebugEnabled())
            {
                log.debug(logMethodName + "Report header:" + systemDetails.toString());
            }

            return systemDetails;
        }
        catch (Exception e)
        {
            // Any failure, including one from the version lookups, is rethrown so that
            // addReportHeaders can record it in the report.
            log.error(logMethodName + "Failed to fetch system details", e);
            throw new HealthCheckException(e, "Failed to fetch system details");
        }
    }


    private void addReportHeaders(PluginExecProperties execProps)
    {

        try
        {
            report.setSystemDetails(getSystemDetails(execProps));
        }
        catch (HealthCheckException e)
        {
            // The cause is dropped; only this fixed message is added to the report.
            report.addError("Failed to fetch system details");
        }

    }


    private void addCategoryResults(Map<String, List<PluginResult>> categoryResults)
    {
        report.addHealthcheckResults(categoryResults);
    }


    /**
     * Write the report as pretty printed JSON into the report file.
     * 
     * @throws HealthCheckException
     */
    private void writeReportJson() throws HealthCheckException
    {
        final String logMethodName = "writeReportJson - ";
        // FileWriter truncates the file created earlier and writes with the platform default
        // charset; try-with-resources closes it.
        try (Writer writer = new FileWriter(reportFilePath))
        {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(report, writer);
        }
        catch (Exception e)
        {
            log.error(logMethodName + "Failed to write into report file.", e);
            throw new HealthCheckException(e, "Failed to generate healthcheck report.");
        }
    }


    public String handleReport(Map<String, List<PluginResult>> categoryResults, PluginExecProperties execProps)
    {
        final String logMethodName = "handleReport - ";

        String reportFileName = "";

        try
        {
            // A failure leaves reportFileName empty, and the display step below turns that into
            // the failure notice.
            reportFileName = generateReport(categoryResults, execProps);
        }
        catch (HealthCheckException e)
        {
            log.error(logMethodName + "Failed to generate healthcheck report.", e);
        }

        try
        {

            DisplayService display = new DisplayService();

            if (reportFileName.length() > 0)
            {
                display.displayReportDetails(reportFileName);
            }
            else
            {
                display.displayReportFailure();
            }

        }
        catch (Exception e)
        {
            // Display errors are only logged, so the report name is still returned.
            log.error(logMethodName + "Failed to display report details.", e);
        }

        return reportFileName;
    }


    /*
     * Overloaded the function which allows single category result, converts and pass it on to generate report.
     */
    public String handleReport(String categoryName, List<PluginResult> pluginsResults, PluginExecProperties execProps)
    {
        // A single-entry map sends one category through the same path and file format as a full
        // run.
        Map<String, List<PluginResult>> results = new HashMap<String, List<PluginResult>>();
        results.put(categoryName, pluginsResults);

        return handleReport(results, execProps);
    }

}
