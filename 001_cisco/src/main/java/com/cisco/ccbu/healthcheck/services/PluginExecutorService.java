/*
 * Runs health check plugins, turns their output into PluginResult objects and hands the results to
 * ReportWriter. Both entry points create one PluginExecProperties shared by every plugin of the
 * run and pass it through executeCategory to executePlugin. They release its resources in a
 * finally block before the report is written. executePlugin chooses a launch path from the
 * plugin's runtime: python and script plugins run as child processes through execute, whose stdout
 * is parsed as PluginResult JSON, while java plugins are loaded by class name and run in-process.
 * Each result is printed as soon as it is known.
 */
package com.cisco.ccbu.healthcheck.services;

import com.cisco.ccbu.healthcheck.beans.Category;
import com.cisco.ccbu.healthcheck.beans.CategoryConfigFile;
import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.plugins.PluginExecutor;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.cisco.ccbu.healthcheck.utils.ThreadUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class PluginExecutorService
{
    /**
     * Static so that the static nested ResponseReader can log without an outer instance.
     */
    static HealthCheckLogger log = HealthCheckLogger.getInstance(PluginExecutorService.class.getName());
    /**
     * One ReportWriter per service instance, reused by every report this instance writes.
     */
    private ReportWriter rw = new ReportWriter();
    /**
     * Two daemon threads, one for each output stream of a child process, shared by all instances;
     * daemon threads do not keep the JVM alive on their own.
     */
    private static final ExecutorService threadpool = Executors.newFixedThreadPool(2, ThreadUtil.daemonThreadFactoryWithName("PluginResponseReader"));


    /**
     * Execute all the plugins of a single category and write the report.
     * 
     * @param category
     * @return
     * @throws HealthCheckException
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<PluginResult> executeSingleCategory(Category category) throws HealthCheckException
    {
        // Execution properties shared across the plugins.
        PluginExecProperties execProps = new PluginExecProperties();

        if (log.isDebugEnabled())
        {
            log.debug("Execution properties:" + execProps.toString());
        }

        List<PluginResult> pluginsResults = new ArrayList<>();
        try
        {
            // If executeCategory throws, the exception propagates after the finally block and no
            // report is written.
            pluginsResults = executeCategory(category, execProps);
        }
        finally
        {
            // Release the resources held by the execution properties.
            execProps.releaseResources();
        }

        // Write the result to the Report.
        rw.handleReport(category.getName(), pluginsResults, execProps);

        // Results are returned even when the report could not be written, because handleReport
        // reports that failure itself instead of throwing.
        return pluginsResults;
    }


    /**
     * Execute all the plugins and combine the result of category.
     * 
     * @param categories
     * @return
     * @throws HealthCheckException
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, List<PluginResult>> executeAllCategories(List<CategoryConfigFile> categories) throws HealthCheckException
    {
        final String logMethodName = "executeAllCategories - ";

        // Execution properties shared across the plugins.
        PluginExecProperties execProps = new PluginExecProperties();

        if (log.isDebugEnabled())
        {
            log.debug("Execution properties:" + execProps.toString());
            log.debug(logMethodName + "Executing all categories.");
        }

        // Keyed by category name; a HashMap keeps no insertion order, and two categories with the
        // same name leave only the later results.
        Map<String, List<PluginResult>> allCategoryResults = new HashMap<>(categories.size());

        try
        {

            // loop through all categories
            DiscoveryService ds = new DiscoveryService();

            // Categories run in list order, and each category header is printed before its plugin
            // lines.
            for (CategoryConfigFile categoryConfigFile : categories)
            {
                // Each category file is read here, so a missing or malformed file stops the whole
                // run through the catch below.
                Category categoryBean = ds.getCategory(categoryConfigFile.getConfigFileName());

                log.print(MessageFormat.format("{0}Checking {1}: {2}", System.lineSeparator(), categoryBean.getName(),
                        System.lineSeparator()));

                List<PluginResult> categoryResult = executeCategory(categoryBean, execProps);

                allCategoryResults.put(categoryBean.getName(), categoryResult);
            }

        }
        catch (Exception e)
        {
            // Any failure discards the results gathered so far, so no report is written for a
            // partial run.
            log.error(logMethodName + "Failed to execute all categories.", e);
            throw new HealthCheckException(e, "Failed to execute all categories.");
        }
        finally
        {
            execProps.releaseResources();
        }

        if (log.isInfoEnabled())
        {
            log.info(logMethodName + "Executed all categories ");
        }

        // Write the result to the Report.
        rw.handleReport(allCategoryResults, execProps);

        return allCategoryResults;
    }


    /**
     * Execute list of plugins and return the combined result.
     * 
     * @param category
     * @param execProps
     * @throws HealthCheckException
     */
    public List<PluginResult> executeCategory(Category category, PluginExecProperties execProps) throws HealthCheckException
    {
        final String logMethodName = "executeCategory - ";

        if (log.isDebugEnabled())
        {
            log.debug(logMethodName + "Executing category: " + category.getName());
        }

        List<PluginResult> pluginsResults = new ArrayList<>();

        try
        {
            for (Plugin plugin : category.getPlugins())
            {
                // executePlugin catches its own failures and marks the result FAILED, so one bad
                // plugin normally does not stop the category.
                PluginResult pluginResult = executePlugin(category.getName(), plugin, execProps);

                pluginsResults.add(pluginResult);
            }
        }
        catch (Exception e)
        {
            log.error(String.format("Failed to execute category - %s", category.getName()), e);
            throw new HealthCheckException(e, String.format("Failed to execute category - %s", category.getName()));
        }

        if (log.isInfoEnabled())
        {
            log.info(logMethodName + "Executed category :" + category.getName() + " with output " + pluginsResults.toString());
        }

        return pluginsResults;
    }

    /**
     * Execute the plugin and store the results
     * 
     * @param categoryName
     * @param pluginBean
     * @param execProps
     * @return
     */
    public PluginResult executePlugin(String categoryName, Plugin pluginBean, PluginExecProperties execProps)
    {
        final String logMethodName = "executePlugin - ";

        PluginResult pluginResult = new PluginResult();

        try
        {
            String runtime = pluginBean.getRuntime();

            // StringUtils.equals is null-safe, so a plugin with no runtime falls through to the
            // invalid-runtime branch.
            if (StringUtils.equals(runtime, "python"))
            {
                Path scriptPath = Paths.get(Constants.HEALTH_CHECK_PLUGINS_DIR , pluginBean.getCommand());

                // Checked before launch so that a missing or non-executable file fails with a
                // clear message, which the catch below turns into an Internal error result.
                if (!Files.isExecutable(scriptPath))
                {
                    throw new HealthCheckException("File not found/not executable:" + scriptPath.toString());
                }

                // The interpreter receives the script path, the plugin name, the node count and
                // the profile type as positional arguments.
                String[] cmd = {"python", scriptPath.toString(), pluginBean.getName(), String.valueOf(execProps.getNumberOfNodes()),
                        execProps.getOvaProfileType()};

                // The child's entire stdout must be one PluginResult JSON document; a non-zero
                // exit throws before any parsing.
                pluginResult = new Gson().fromJson(execute(cmd).toString(), PluginResult.class);
            }
            else if (StringUtils.equals(runtime, "java"))
            {
                // The plugin class name is the java plugins package followed by the plugin command
                String pluginScript = Constants.HEALTH_CHECK_JAVAPLUGINS_PACKAGE + pluginBean.getCommand();

                // An unknown class throws ClassNotFoundException, and a class without an
                // accessible no-argument constructor fails in newInstance; both end in the catch
                // below.
                Class<?> pluginClass = Class.forName(pluginScript);

                // All java plugins are sub classes of HealthCheckPlugin
                PluginExecutor plugin = new PluginExecutor((HealthCheckPlugin) pluginClass.newInstance());

                pluginResult = plugin.execute(categoryName, pluginBean, execProps);
            }
            else if (StringUtils.equals(runtime, "script"))
            {
                Path scriptPath = Paths.get(Constants.HEALTH_CHECK_PLUGINS_DIR, pluginBean.getCommand());

                if (!Files.isExecutable(scriptPath))
                {
                    throw new HealthCheckException("File not found/not executable:" + scriptPath.toString());
                }

                // Script plugins are launched directly, so the file itself must be executable;
                // they receive the plugin name and the category name instead of the node count and
                // profile.
                String[] cmd = {scriptPath.toString(), pluginBean.getName(), categoryName};

                pluginResult = new Gson().fromJson(execute(cmd).toString(), PluginResult.class);
            }
            else
            {
                if (log.isInfoEnabled())
                {
                    log.info(logMethodName + String.format("Invalid runtime defined for the plugin %s", pluginBean.getName()));
                }
                // An unsupported runtime yields a FAILED result rather than an exception, so the
                // category keeps going.
                markFailed(pluginResult, categoryName, pluginBean.getName(), "Invalid runtime");
            }
        }
        catch (Exception e)
        {
            log.error(String.format("Failed to execute plugin - %s", pluginBean.getName()), e);
            // Process failures, non-zero exits and JSON parse errors all become a FAILED result
            // with the message Internal error; the detail stays in the log.
            markFailed(pluginResult, categoryName, pluginBean.getName(), "Internal error");
        }
        finally
        {
            // Add to the plugin result.
            pluginResult.setPluginName(pluginBean.getName());

            // Display runs in the finally block, so a line is printed for successes and failures
            // alike, after the name from the plugin definition has replaced any name in the plugin
            // output.
            DisplayService ds = new DisplayService();
            ds.displayResult(pluginResult);
        }

        return pluginResult;
    }


    /**
     * Fills the fields that display and report need for a failed plugin: status FAILED, the given
     * message, the category and the plugin name.
     */
    private void markFailed(PluginResult pluginResult, String categoryName, String pluginName, String message)
    {
        pluginResult.setExecStatus(Constants.Status.FAILED);
        pluginResult.setErrorMsg(message);
        pluginResult.setCategoryName(categoryName);
        pluginResult.setPluginName(pluginName);
    }


    /**
     * @param command
     * @return
     * @throws HealthCheckException
     */
    public String execute(String[] command) throws HealthCheckException
    {
        final String logMethodName = "execute - ";
        // Needs a program plus at least one argument; the commands built in executePlugin have
        // three or five entries.
        if (command.length < 2)
        {
            throw new HealthCheckException("Not enough parameters in execution command");
        }
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(command);
        String output = "";
        try
        {
            Process process = processBuilder.start();

            // Run in thread, errors may be ignored, check the return value instead of the log
            ResponseReader outputReaderTask = new ResponseReader(process.getInputStream());
            ResponseReader errReaderTask = new ResponseReader(process.getErrorStream());

            // Both streams are drained at the same time, because reading only one could leave the
            // child blocked on a full pipe buffer of the other, so it would never exit.
            Future<String> resFuture = threadpool.submit(outputReaderTask);
            Future<String> errFuture = threadpool.submit(errReaderTask);

            // Logs are treated as errors
            String errors = errFuture.get();
            // errFuture.get blocks until the child closes stderr; text written there is logged as
            // an error but does not by itself fail the run.
            if (!errors.isEmpty())
            {
                log.error(String.format("%s %s %s %s", logMethodName, "Errors from plugins", System.lineSeparator(), errors));
            }
            output = resFuture.get();
            // waitFor is called only after both streams reach EOF, so the exit code is read once
            // all output has been collected.
            int exitVal = process.waitFor();
            if (log.isDebugEnabled())
            {
                log.debug(logMethodName + "Command exit with return value " + exitVal);
            }
            // Only the exit status decides success; a non-zero value throws, and the catch below
            // wraps that exception again.
            if (exitVal != 0)
            {
                log.error(logMethodName + "Error in executing command: %s", Arrays.toString(command));

                if (log.isDebugEnabled())
                {
                    log.debug(logMethodName + "Plugin returned: " + output.toString());
                }

                throw new HealthCheckException("Plugin execution failed");
            }
            else
            {
                if (log.isInfoEnabled())
                {
                    log.info(logMethodName + "Command output: " + output);
                }
            }
        }
        catch (Exception e)
        {
            // Covers start failures, interrupted waits, failed reads (reported by Future.get as
            // ExecutionException) and the non-zero exit above.
            log.error(String.format("Failed executing command: %s", Arrays.toString(command)), e);
            throw new HealthCheckException(e, "Plugin execution failed");
        }

        return output;
    }


    /**
     * Callable that reads one child stream to the end and returns it as a string, so it can run on
     * the shared pool.
     */
    private static class ResponseReader implements Callable<String>
    {
        private final InputStream stream;

        public ResponseReader(InputStream stream)
        {
            this.stream = stream;
        }


        @Override

        public String call() throws HealthCheckException
        {
            String output = "";

            final String logMethodName = "ResponseReader.call - ";

            if (log.isDebugEnabled())
            {
                log.debug(logMethodName + "Thread running - " + Thread.currentThread().getName());
            }

            try
            {
                // IOUtils.toString without a charset decodes with the platform default charset and
                // blocks until the process closes the stream.
                output = IOUtils.toString(stream);
            }
            catch (Exception e)
            {
                log.error(logMethodName + "Failed to get response from the plugin", e);
                // Thrown on the pool thread; the caller sees it as an ExecutionException from
                // Future.get.
                throw new HealthCheckException(e, "Failed to get response from the plugin");
            }

            if (log.isDebugEnabled())
            {
                log.debug(logMethodName + "Exit reading process output");
            }
            // The above will block till EOF, process will terminate
            return output;
        }
    }
}
