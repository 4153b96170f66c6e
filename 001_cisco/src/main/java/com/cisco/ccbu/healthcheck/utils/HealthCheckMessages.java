/*
 * Holds fixed console and log texts as public static final strings. Many are java.util.Formatter
 * patterns: the caller fills their %s and %d slots with String.format. A %d slot needs an integer
 * argument, or formatting throws IllegalFormatConversionException.
 */
package com.cisco.ccbu.healthcheck.utils;

/**
 * 
 * 
 * This class contains the messages used across healthcheck infra.
 */
public class HealthCheckMessages {

    /**
     * The three outcome texts start with a space. CLIRunner.executeCmd returns one of them and
     * prints it after a line separator.
     */
    public static final String CMD_SUCCESSFUL = " Command successful.";
    public static final String CMD_FAILED = " Command failed.";
    public static final String CMD_CANCELLED = " Command cancelled.";
    /**
     * The one %s slot takes the rejected option text. CLIRunner puts "Command failed: " in front
     * of the result.
     */
    public static final String INVALID_PARAM = "Invalid parameter %s. Use 'help utils uccx healthcheck' command";
    public static final String PLUGIN_FAILED = " Execution failed";
    /**
     * Ends with a colon and a space so that a detail can be appended. CLIRunner prints it alone.
     */
    public static final String INTERNAL_CLI_ERROR = "Internal CLI Error: ";
    public static final String LIST_ERROR = "Listing categories/plugins failed.";
    public static final String PLUGIN_EXECUTE_ERROR = "Failed to execute plugin - %s";
    public static final String CATEGORY_EXECUTE_ERROR = "Failed to execute category - %s";
    public static final String EXECUTE_ALL_ERROR = "Failed to execute all categories.";
    public static final String WRITE_ERROR = "Report generation failed for plugin: %s";
    public static final String RESPONSE_GET_ERROR = "Failed to get response from the plugin";
    public static final String REPORT_GENERATION_ERR = "Failed to generate healthcheck report.";
    public static final String REPORT_DETAILS_DISPLAY_ERR = "Failed to display report details.";
    /**
     * Has two %s slots: a leading prefix, then the report name inside the path. For example, ("",
     * "r.txt") gives "Use 'file get activelog healthcheck/r.txt' command ...".
     */
    public static final String REPORT_DOWNLOAD_INFO =
            "%sUse 'file get activelog healthcheck/%s' command to download the health report.";

    public static final String NODE_DETAILS_GET_ERROR = "Failed to fetch system details";

    public static final String NO_INACTIVE_VERSION_MSG = "No inactive version";

    public static final String ASSERT_NOT_FOUND = "Assertion parameter '%s' empty/not found.";
    /**
     * %% prints a literal percent sign, so the arguments (80, "db1") give "...threshold limit of
     * 80% for : db1".
     */
    public static final String DB_SPACE_USAGE_ABV_THRESHOLD = "DB space usage has exceeded the threshold limit of %s%% for : %s";
    public static final String DB_SPACE_USAGE_GET_ERROR = "Failed to retrieve required DB space usage status";
    public static final String CLUSTER_NODE_GET_ERROR = "Failed to retrieve node configuration of the cluster";
    public static final String SINGLE_NODE_SETUP = "This is a single node setup";
    public static final String DB_TABLES_GET_ERROR = "Failed to retrieve database tables list";
    public static final String DB_TABLES_OUT_OF_SYNC = "DB table(s) out of sync: %s";
    public static final String TABLE_CONFIGID_OUT_OF_SYNC = "ID in configseed table out of sync: %s";
    public static final String FAILED_GETTING_TABLE_DETAILS = "Failed to get one or more table details";

    /**
     * Both slots are %d, so both arguments must be integers. For example, (5, 3) gives "Found 5
     * (allowed: 3) ...".
     */
    public static final String MORE_EXTERNAL_CLIENTS = "Found %d (allowed: %d) wallboard/external clients";

    public static final String HOSTNAME_FETCH_ERROR = "%s Failed to get standalone CUIC IP address";

    /**
     * The arguments go in the order name, configured count, limit. For example, ("Teams", 12, 10)
     * gives "Teams configured(12) is beyond limit(10).".
     */
    public static final String TOTAL_COUNT_EXCEEDED_MSG = "%s configured(%d) is beyond limit(%d).";
    public static final String PER_ITEM_EXCEEDED_MSG = "Violated threshold limit(%d) : %s.";
    
    public static final String CONFIG_BEYOND_LIMIT="Configuration limit violated: Capacity:%d - Configured Size:%d.";
    public static final String ITEMS_BEYOND_LIMIT="%d configured beyond limit.";
    
}
